/*
 * Renders each subscription as one text line of city, brand and series names, separated by spaces,
 * by resolving its ids against CarListTool's static brand and series lists; the constructor loads
 * those lists if they are still null.
 */
package obbetix.com.cn.home.subscribe;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import obbetix.base.SimpleBaseAdapter;
import obbetix.com.cn.obbetix.R;
import obbetix.model.BrandInfo;
import obbetix.model.SerialInfo;
import obbetix.model.SubscribeInfo;
import obbetix.util.AppUtils;
import obbetix.util.CarListTool;

public class SubscribeAdapter extends SimpleBaseAdapter<SubscribeInfo> {

    private Context mContext;
    /**
     * The lists are loaded only when null, and SubscribeDetailFragment.setTitle fills the same
     * static fields the same way, so whichever runs first loads them for both.
     */
    public SubscribeAdapter(Context context, List<SubscribeInfo> data) {
        super(context, data);
        mContext = context;
        if(CarListTool.brandList==null){
            CarListTool.brandList = CarListTool.getBrandList(mContext);
        }

        if(CarListTool.serialList==null){
            CarListTool.serialList = CarListTool.getSerialList(mContext);
        }
    }

    @Override
    public int getItemResource() {
        return R.layout.subscribe_list_item;
    }

    @Override
    public View getItemView(int position, View convertView, final ViewHolder holder) {
        TextView title =(TextView) holder.getView(R.id.subscribe_item_title);
        SubscribeInfo subscribeInfo = data.get(position);
        String tips = "";
        String cityName="";
        String brandName="";
        String serialName="";
        // A city id of 0 or less is shown as nationwide.
        if(subscribeInfo.getCityId()>0){
            cityName = AppUtils.getCityNameByCityid(subscribeInfo.getCityId());
        }else{
            cityName = "全国";
        }
        tips+=cityName;
        // A name is appended only for a positive id; when no entry matches, the name stays empty
        // and the line ends in a bare space. Example: city "广州", a brand named "X", series 0 gives
        // "广州 X".
        if(subscribeInfo.getBrandId()>0){
            for(BrandInfo brandInfo:CarListTool.brandList){
                if(brandInfo.getBrandId()==subscribeInfo.getBrandId()){
                    brandName=brandInfo.getBrandName();
                    break;
                }
            }
            tips+=" "+brandName;
        }
        if(subscribeInfo.getSerialId()>0){
            for(SerialInfo serialInfo:CarListTool.serialList){
                if(serialInfo.getSerialId()==subscribeInfo.getSerialId()){
                    serialName=serialInfo.getSerialName();
                    break;
                }
            }
            tips+=" "+serialName;
        }
        title.setText(tips);
        return convertView;
    }
}
