/*
 * Binds each approved car-source row. SimpleBaseAdapter supplies the row layout from
 * getItemResource and a ViewHolder, and getItemView fills that holder's views from the
 * CarSimpleData at the given position. Titles and prices come straight from the model, with prices
 * wrapped as "￥…万". The update time is formatted by AppUtils, the photo is loaded in the
 * background by Glide, and two badges are shown or hidden from status fields.
 */
package obbetix.com.cn.home.carsold;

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

/**
 * 已批车源 适配器
 */
public class CarSoldAdapter extends SimpleBaseAdapter<CarSimpleData> {
	/**
	 * Kept so Glide can tie each image load to this context.
	 */
	private Context mContext;

	public CarSoldAdapter(Context context, List<CarSimpleData> data) {
		super(context, data);
		mContext = context;
	}

	public int getItemResource() {
		return R.layout.car_sold_list_item;
	}

	public View getItemView(int position, View convertView, ViewHolder holder) {
		// 获取控件
		TextView carTitle = (TextView)holder.getView(R.id.carsold_item_cartitle);
		TextView price1 = (TextView)holder.getView(R.id.carsold_item_price1);
		TextView price2 = (TextView)holder.getView(R.id.carsold_item_price2);
		TextView info = (TextView)holder.getView(R.id.carsold_item_info);
		TextView t1 = (TextView)holder.getView(R.id.carsold_item_text1);
		TextView t2 = (TextView)holder.getView(R.id.carsold_item_text2);
		TextView time = (TextView)holder.getView(R.id.carsold_item_time);
		ImageView poster = (ImageView)holder.getView(R.id.carsold_item_poster);


		// Sizes are set again on every bind, so a recycled row always ends at 12sp whatever it
		// held before.
		carTitle.setTextSize(12);
		price1.setTextSize(12);
		price2.setTextSize(12);
		info.setTextSize(12);
		t1.setTextSize(12);
		t2.setTextSize(12);
		time.setTextSize(12);

		// 一个一个配置
		CarSimpleData carData = data.get(position);
		carTitle.setText(carData.getCarTitle());
		// Sale price comes first and wholesale price second; a value of 12.5 shows as ￥12.5万.
		price1.setText(String.format("￥%s万", carData.getSalePrice()));
		price2.setText(String.format("￥%s万", carData.getWholesalePrice()));

		info.setText(String.format("%s年/ %s万公里", carData.getCarYear(),carData.getDrivingMileage()));

		// 更新的时间
		String updateTime = carData.getUpdateTime();
		time.setText(AppUtils.getCarUpdateDate(updateTime));



		// 加载车辆的图片
		String url = carData.getDefaultPhoto();
		// The placeholder shows while the download is pending, and centerCrop fills the poster,
		// cropping whatever overflows.
		Glide.with(mContext).load(url).centerCrop().placeholder(R.drawable.bg_none_car_img)
				.crossFade().into(poster);


		// 认证状态
		if (carData.getAuthStatus() == 1)
		{
			// Only status 1 shows the certificate badge and any other value hides it. Both
			// branches set visibility explicitly so a recycled row never keeps the previous car's
			// badge.
			holder.getView(R.id.carsold_certificate).setVisibility(View.VISIBLE);
		}
		else
		{
			holder.getView(R.id.carsold_certificate).setVisibility(View.GONE);
		}

		// 保
		if (carData.getIsAssure() > 0)
		{
			// Any positive IsAssure shows the ensure badge; zero or a negative value hides it.
			holder.getView(R.id.carsold_ensure).setVisibility(View.VISIBLE);
		}
		else
		{
			holder.getView(R.id.carsold_ensure).setVisibility(View.GONE);
		}


		return convertView;
	}
}
