/*
 * Binds each CarSimpleData in the adapter's list to one row of car_center_list_item. The base
 * adapter supplies the row's ViewHolder, and getItemView fills its text fields, poster image and
 * two badges from the item at the given position.
 */
package obbetix.com.cn.home.collect;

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

public class CollectionAdapter extends SimpleBaseAdapter<CarSimpleData> {
    /**
     * Kept so Glide is started with the same context the adapter was built with.
     */
    private Context mContext;

    public CollectionAdapter(Context context, List<CarSimpleData> dataList) {
        super(context, dataList);
        mContext = context;
    }
    @Override
    public int getItemResource() {
        return R.layout.car_center_list_item;
    }
    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        TextView carTitle = (TextView)holder.getView(R.id.carcenter_item_cartitle);
        TextView price1 = (TextView)holder.getView(R.id.carcenter_item_price1);
        TextView price2 = (TextView)holder.getView(R.id.carcenter_item_price2);
        TextView info = (TextView)holder.getView(R.id.carcenter_item_info);
        TextView t1 = (TextView)holder.getView(R.id.carcenter_item_text1);
        TextView t2 = (TextView)holder.getView(R.id.carcenter_item_text2);
        TextView time = (TextView)holder.getView(R.id.carcenter_item_time);
        ImageView poster = (ImageView) holder.getView(R.id.carcenter_item_poster);

        // All seven text views are forced to size 12 on every bind, whatever size the layout
        // declares.
        carTitle.setTextSize(12);
        price1.setTextSize(12);
        price2.setTextSize(12);
        info.setTextSize(12);
        t1.setTextSize(12);
        t2.setTextSize(12);
        time.setTextSize(12);

        CarSimpleData carData = this.data.get(position);
        carTitle.setText(carData.getCarTitle());
        // Prices are shown in units of ten thousand yuan, so a sale price of "12.5" renders as
        // "￥12.5万".
        price1.setText(String.format("￥%s万", carData.getSalePrice()));
        price2.setText(String.format("￥%s万", carData.getWholesalePrice()));
        // Joins year and mileage, so 2015 and 3.2 become "2015年/ 3.2万公里".
        info.setText(String.format("%s年/ %s万公里", carData.getCarYear(), carData.getDrivingMileage()));
        String updateTime = carData.getUpdateTime();
        String updateTimeStr =  AppUtils.getCarUpdateDate(updateTime);
        time.setText(updateTimeStr);
        String url = carData.getDefaultPhoto();

        // A placeholder shows while the default photo loads, and the photo is cropped to fill the
        // poster view.
        Glide.with(mContext)
                .load(url)
                .centerCrop()
                .placeholder(R.drawable.bg_none_car_img)
                .crossFade()
                .into(poster);
        // Each branch sets the badge explicitly, because a recycled row keeps the visibility set
        // by its previous item. GONE also removes the badge's space.
        if(carData.getAuthStatus() == 1){
            holder.getView(R.id.carcenter_certificate).setVisibility(View.VISIBLE);
        }else {
            holder.getView(R.id.carcenter_certificate).setVisibility(View.GONE);
        }
        if(carData.getIsAssure()>0){
            holder.getView(R.id.carcenter_ensure).setVisibility(View.VISIBLE);
        }else {
            holder.getView(R.id.carcenter_ensure).setVisibility(View.GONE);
        }
        // Returns convertView as given, since the views were filled through holder.
        return convertView;
    }
}
