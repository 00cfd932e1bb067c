/*
 * Fills a car_center_list_item row for each CarSimpleData. It shows the title, the sale and
 * wholesale prices in 万, the year and mileage, the update date formatted by AppUtils, and the
 * default photo loaded through Glide. Two badges, certified and guaranteed, are shown or hidden
 * per car. All text sizes are forced to 12 on every bind.
 */
package obbetix.com.cn.home.storecenter;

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

public class StoreIndexAdapter extends SimpleBaseAdapter<CarSimpleData> {

    private Context mContext;

    public StoreIndexAdapter(Context context, List<CarSimpleData> data) {
        super(context, data);
        mContext = context;
    }

    @Override
    public int getItemResource() {
        return R.layout.car_center_list_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {

        TextView carTitle = (TextView) holder.getView(R.id.carcenter_item_cartitle);
        TextView price1 = (TextView) holder.getView(R.id.carcenter_item_price1);
        TextView price2 = (TextView) holder.getView(R.id.carcenter_item_price2);
        TextView info = (TextView) holder.getView(R.id.carcenter_item_info);
        TextView text1 = (TextView) holder.getView(R.id.carcenter_item_text1);
        TextView text2 = (TextView) holder.getView(R.id.carcenter_item_text2);
        TextView time = (TextView) holder.getView(R.id.carcenter_item_time);
        ImageView poster = (ImageView) holder.getView(R.id.carcenter_item_poster);

        // setTextSize(float) uses scaled pixels, so these follow the user's font scale. They are
        // reset on every bind, whatever size the layout sets.
        carTitle.setTextSize(12);
        price1.setTextSize(12);
        price2.setTextSize(12);
        info.setTextSize(12);
        text1.setTextSize(12);
        text2.setTextSize(12);
        time.setTextSize(12);

        CarSimpleData carData = data.get(position);

        carTitle.setText(carData.getCarTitle());//车型
        // For example, a sale price of 12.5 is shown as ￥12.5万, and the wholesale price uses the
        // same pattern.
        price1.setText(String.format("￥%s万", carData.getSalePrice()));//售价
        price2.setText(String.format("￥%s万", carData.getWholesalePrice()));//批发价
        info.setText(String.format("%s年/ %s万公里", carData.getCarYear(), carData.getDrivingMileage()));

        String updateTime = carData.getUpdateTime();
        // The raw update time string is passed through AppUtils.getCarUpdateDate before display.
        time.setText(AppUtils.getCarUpdateDate(updateTime));//日期
        String url = carData.getDefaultPhoto();

        Glide.with(mContext)
                .load(url)
                .centerCrop()
                .placeholder(R.drawable.bg_none_car_img)
                .crossFade()
                .into(poster);

        // Only an authStatus of exactly 1 shows the certified badge. Both branches set visibility
        // because recycled rows would otherwise keep the previous car's badge.
        if (carData.getAuthStatus() == 1) {
            holder.getView(R.id.carcenter_certificate).setVisibility(View.VISIBLE);//认证车
        } else {
            holder.getView(R.id.carcenter_certificate).setVisibility(View.GONE);
        }

        // Unlike authStatus, any positive isAssure value shows the guarantee badge, for example 1
        // or 2.
        if (carData.getIsAssure() > 0) {
            holder.getView(R.id.carcenter_ensure).setVisibility(View.VISIBLE);//担保车
        } else {
            holder.getView(R.id.carcenter_ensure).setVisibility(View.GONE);
        }


        return convertView;
    }

}
