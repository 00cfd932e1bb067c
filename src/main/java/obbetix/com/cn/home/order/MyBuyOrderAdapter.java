/*
 * Binds one purchase order per row of buy_order_list_item. Each row shows the order number, car
 * title, year and mileage, success time, photo, sale and wholesale prices, amount and remark, plus
 * a status label and an action button chosen by the order's status code. The button opens
 * HomeActivity in order-detail mode with the row's OrderInfo as a Parcelable extra. Inflation and
 * view lookup go through SimpleBaseAdapter's ViewHolder; this class only fills the views.
 */
package obbetix.com.cn.home.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import obbetix.base.SimpleBaseAdapter;
import obbetix.com.cn.activity.HomeActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.Constant;
import obbetix.model.OrderInfo;
import obbetix.util.AppUtils;

/**
 * Description:    买车订单适配器类
 */
public class MyBuyOrderAdapter extends SimpleBaseAdapter<OrderInfo> {

    /**
     * Used only for Glide; the context used below for colors and for the click comes from the base
     * class.
     */
    private Context mContext;

    public MyBuyOrderAdapter(Context context, List<OrderInfo> data) {
        super(context, data);
        mContext = context;
    }

    @Override
    public int getItemResource() {
        return R.layout.buy_order_list_item;
    }

    @Override
    public View getItemView(final int position, View convertView, ViewHolder holder) {
        // 获取控件
        TextView order_order_num = (TextView) holder.getView(R.id.order_order_num);
        ImageView imageView = (ImageView) holder.getView(R.id.order_logo);
        TextView order_title = (TextView) holder.getView(R.id.order_title);
        TextView order_info = (TextView) holder.getView(R.id.order_info);
        TextView order_date = (TextView) holder.getView(R.id.order_date);
        TextView order_sale_price = (TextView) holder.getView(R.id.order_sale_price);
        TextView order_express_price = (TextView) holder.getView(R.id.order_express_price);
        TextView order_status = (TextView) holder.getView(R.id.order_status);
        TextView order_ensure_price = (TextView) holder.getView(R.id.order_ensure_price);
        TextView order_remark = (TextView) holder.getView(R.id.order_remark);
        final Button order_btn_check = (Button) holder.getView(R.id.order_btn_check);

        // 获取和填充数据
        final OrderInfo orderInfo = data.get(position);
        order_order_num.setText(String.format("订单号: %s", orderInfo.getOrderId()));
        order_title.setText(orderInfo.getCarTitle());
        // Year and mileage are formatted with %s, so each prints as its own toString; a year of
        // 2015 with mileage 3.2 gives "2015年/3.2万公里".
        String carInfoString = String.format("%s年/%s万公里", orderInfo.getCarYear(), orderInfo.getDrivingMileage());

        order_info.setText(carInfoString);
        order_date.setText(AppUtils.getCarUpdateDate(orderInfo.getSuccessTime()));
        // Glide shows the placeholder until the photo loads, then center-crops it into the view
        // with a cross-fade.
        Glide.with(mContext)
                .load(orderInfo.getDefaultPhoto())
                .centerCrop()
                .placeholder(R.drawable.bg_none_car_img)
                .crossFade()
                .into(imageView);
        // Prices use %.2f with a 万 suffix, so 12.5 shows as ￥12.50万; the amount further down uses
        // 元 instead, so 500 shows as ￥500.00元.
        order_sale_price.setText(String.format("￥%.2f万", orderInfo.getSalePrice()));
        order_express_price.setText(String.format("￥%.2f万", orderInfo.getWholesalePrice()));
        // 订单状态： -2->审核中 -1->交易关闭 0->等待确认 1->等待付款 2->等待签到 3->已签到 4->申请退款 5->拒绝退款 6->争议处理 99->交易成功
        switch (orderInfo.getStatus()) {
            case -2:
                order_status.setText("审核中");
                order_status.setTextColor(context.getResources().getColor(R.color.middle_gray));
                order_btn_check.setVisibility(View.GONE);
                break;
            case -1:
                order_status.setText("交易关闭");
                order_status.setTextColor(context.getResources().getColor(R.color.middle_gray));
                order_btn_check.setVisibility(View.GONE);
                break;
            case 0:
                order_status.setText("等待确认");
                order_status.setTextColor(context.getResources().getColor(R.color.orange));
                order_btn_check.setVisibility(View.VISIBLE);
                order_btn_check.setText("查看");
                break;
            case 1:
                order_status.setText("等待付款");
                order_status.setTextColor(context.getResources().getColor(R.color.blue));
                order_btn_check.setVisibility(View.VISIBLE);
                order_btn_check.setText("查看");
                break;
            case 2:
                order_status.setText("等待签到");
                order_status.setTextColor(context.getResources().getColor(R.color.blue));
                order_btn_check.setVisibility(View.VISIBLE);
                order_btn_check.setText("签到");
                break;
            case 3:
                order_status.setText("已签到");
                order_status.setTextColor(context.getResources().getColor(R.color.middle_gray));
                order_btn_check.setVisibility(View.VISIBLE);
                order_btn_check.setText("查看");
                break;
            case 4:
                order_status.setText("申请退款");
                order_status.setTextColor(context.getResources().getColor(R.color.blue));
                order_btn_check.setVisibility(View.VISIBLE);
                order_btn_check.setText("查看");
                break;
            case 5:
                order_status.setText("拒绝退款");
                order_status.setTextColor(context.getResources().getColor(R.color.blue));
                order_btn_check.setVisibility(View.VISIBLE);
                order_btn_check.setText("查看");
                break;
            case 6:
                order_status.setText("争议处理");
                order_status.setTextColor(context.getResources().getColor(R.color.blue));
                order_btn_check.setVisibility(View.VISIBLE);
                order_btn_check.setText("查看");
                break;
            case 99:
                order_status.setText("交易成功");
                order_status.setTextColor(context.getResources().getColor(R.color.blue));
                order_btn_check.setVisibility(View.VISIBLE);
                order_btn_check.setText("查看");
                break;
            default:
                order_status.setText("未知状态");
                order_status.setTextColor(context.getResources().getColor(R.color.middle_gray));
                order_btn_check.setVisibility(View.GONE);
                break;
        }

        order_ensure_price.setText(String.format("￥%.2f元", orderInfo.getAmount()));
        order_remark.setText(orderInfo.getRemark());

        // 按钮点击事件
        order_btn_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到订单详情界面
                Intent intent = new Intent();
                intent.setClass(context, HomeActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen is opened with these two extras: the screen type and the whole
                // order passed as a Parcelable.
                bundle.putInt("type", Constant.FRAGMENTTYPE_ORDER_DETAIL);
                bundle.putParcelable("orderinfo", orderInfo);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // convertView is returned exactly as it was passed in; this method only fills its child
        // views.
        return convertView;
    }
}
