package obbetix.com.cn.center;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import obbetix.base.SimpleBaseAdapter;
import obbetix.com.cn.obbetix.R;
import obbetix.model.CarSimpleData;
import obbetix.util.AppUtils;
import obbetix.util.UserTool;

/**
 * Binds CarSimpleData items into car list rows for a SimpleBaseAdapter, which supplies the row
 * layout id from getItemResource and a ViewHolder of its views. getItemView sets each text field,
 * loads the poster with Glide and toggles two badges. The wholesale price depends on registration
 * status, which is read on each bind through UserTool.
 */
public class CarCenterAdapter extends SimpleBaseAdapter<CarSimpleData> {
    private Context mContext;

    public CarCenterAdapter(Context context, List<CarSimpleData> datas) {
        super(context, datas);
        mContext = context;
    }

    @Override
    public int getItemResource() {
        return R.layout.car_center_list_item;
    }

    @Override
    public View getItemView(int i, View view, final ViewHolder holder) {
        // These views come from a holder that may belong to a recycled row. Every field and badge
        // below is therefore set in both branches, so no value from an earlier item remains.
        TextView carcenter_item_cartitle = (TextView) holder.getView(R.id.carcenter_item_cartitle);
        TextView carcenter_item_price1 = (TextView) holder.getView(R.id.carcenter_item_price1);
        TextView carcenter_item_price2 = (TextView) holder.getView(R.id.carcenter_item_price2);
        TextView carcenter_item_info = (TextView) holder.getView(R.id.carcenter_item_info);
        TextView carcenter_item_text1 = (TextView) holder.getView(R.id.carcenter_item_text1);
        TextView carcenter_item_text2 = (TextView) holder.getView(R.id.carcenter_item_text2);
        TextView carcenter_item_time = (TextView) holder.getView(R.id.carcenter_item_time);
        ImageView carcenter_item_poster = (ImageView) holder.getView(R.id.carcenter_item_poster);
        carcenter_item_cartitle.setTextSize(12);
        carcenter_item_price1.setTextSize(12);
        carcenter_item_price2.setTextSize(12);
        carcenter_item_info.setTextSize(12);
        carcenter_item_text1.setTextSize(12);
        carcenter_item_text2.setTextSize(12);
        carcenter_item_time.setTextSize(12);

        CarSimpleData carData = data.get(i);
        carcenter_item_cartitle.setText(carData.getCarTitle());
        // Prices are shown in units of ten thousand yuan. For example, a sale price of 12.5 is
        // shown as "￥12.5万".
        carcenter_item_price1.setText(String.format("￥%s万", carData.getSalePrice()));
        // Unregistered users see a gray placeholder instead of the wholesale price. Registered
        // users see the wholesale price in blue.
        if (!UserTool.isRegisted(mContext)) {
            carcenter_item_price2.setText(" 注册用户可见");
            carcenter_item_price2.setTextColor(mContext.getResources().getColor(R.color.middle_gray));
        } else {
            carcenter_item_price2.setText(String.format("￥%s万", carData.getWholesalePrice()));
            carcenter_item_price2.setTextColor(mContext.getResources().getColor(R.color.blue));
        }
        // For example, year 2015 and mileage 3 give "2015年/ 3万公里".
        carcenter_item_info.setText(String.format("%s年/ %s万公里", carData.getCarYear(), carData.getDrivingMileage()));
        String updateTime = carData.getUpdateTime();
        carcenter_item_time.setText(AppUtils.getCarUpdateDate(updateTime));
        String url = carData.getDefaultPhoto();
        // The placeholder image appears while the poster URL loads.
        Glide.with(mContext).load(url).centerCrop().placeholder(R.drawable.bg_none_car_img).crossFade().into(carcenter_item_poster);

        // The certificate badge shows only when authStatus is exactly 1. Any other value hides it.
        if (carData.getAuthStatus() == 1) {//皮车认证
            holder.getView(R.id.carcenter_certificate).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.carcenter_certificate).setVisibility(View.GONE);
        }
        // The guarantee badge shows for any positive isAssure value. Zero or a negative value
        // hides it.
        if (carData.getIsAssure() > 0) {//是否有担保
            holder.getView(R.id.carcenter_ensure).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.carcenter_ensure).setVisibility(View.GONE);
        }
        return view;
    }
}
