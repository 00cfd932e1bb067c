/*
 * Binds each sold-car order to one row of the sale order layout. Each row shows the order number,
 * car title, year and mileage, completion date, photo, prices, deposit amount, remark and buyer,
 * plus a status label, a colour and an optional action button chosen from the numeric status. The
 * list and context come from SimpleBaseAdapter; MySaleOrderFragment builds this adapter on its
 * dataSource and pushes new lists through replaceAll. The button opens HomeActivity in
 * order-detail mode with the whole order attached.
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

public class MySaleOrderAdapter extends SimpleBaseAdapter<OrderInfo> {
    /**
     * Kept for Glide only; the status colours and the click handler use the inherited context
     * field instead.
     */
    private Context mContext;

    public MySaleOrderAdapter(Context context, List<OrderInfo> data) {
        super(context, data);
        mContext = context;
    }

    @Override
    public int getItemResource() {
        // Row layout for every item; each id looked up in getItemView must exist in it.
        return R.layout.sale_order_list_item;

    }

    /**
     * Every view is set on every bind because a recycled row still holds the previous order's
     * values, and any field left untouched would show stale data.
     */
    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        TextView orderNum = (TextView) holder.getView(R.id.order_order_num);
        ImageView logo = (ImageView) holder.getView(R.id.order_logo);
        TextView title = (TextView) holder.getView(R.id.order_title);
        TextView infos = (TextView) holder.getView(R.id.order_info);
        TextView date = (TextView) holder.getView(R.id.order_date);
        TextView salePrice = (TextView) holder.getView(R.id.order_sale_price);
        TextView expressPrice = (TextView) holder.getView(R.id.order_express_price);
        TextView status = (TextView) holder.getView(R.id.order_status);
        TextView ensurePrice = (TextView) holder.getView(R.id.order_ensure_price);
        TextView remark = (TextView) holder.getView(R.id.order_remark);
        Button check = (Button) holder.getView(R.id.order_btn_check);
        TextView saler = (TextView) holder.getView(R.id.order_saler);
        // Declared final so the click listener below captures this row's order.
        final OrderInfo orderInfo = data.get(position);
        orderNum.setText(String.format("订单号: %s", orderInfo.getOrderId()));

        title.setText(orderInfo.getCarTitle());
        // Year and mileage are inserted as-is with %s, so mileage is labelled in ten-thousand
        // kilometres; e.g. a mileage of 3.2 shows as 3.2万公里.
        String info = String.format("%s年/%s万公里",
                orderInfo.getCarYear(),
                orderInfo.getDrivingMileage()
        );
        infos.setText(info);
        date.setText(AppUtils.getCarUpdateDate(orderInfo.getSuccessTime()));

        // centerCrop fills the fixed logo area, and the placeholder drawable stands in until the
        // photo is loaded.
        Glide
                .with(mContext)
                .load(orderInfo.getDefaultPhoto())
                .centerCrop()
                .placeholder(R.drawable.bg_none_car_img)
                .crossFade()
                .into(logo);

        // Both prices get two decimals in units of 万, e.g. 12.5 becomes ￥12.50万; the second one,
        // in the view named expressPrice, holds the wholesale price.
        salePrice.setText(String.format("￥%.2f万", orderInfo.getSalePrice()));
        expressPrice.setText(String.format("￥%.2f万", orderInfo.getWholesalePrice()));

        // Status 2 shows the button as 签到, while 0, 1, 3–6 and 99 show it as 查看. -2, -1 and any
        // unknown code hide it. Each branch sets the visibility explicitly so a hidden button from
        // a recycled row does not stay hidden.
        switch (orderInfo.getStatus()) {
            case -2:
                status.setText("审核中");
                status.setTextColor(context.getResources().getColor(R.color.middle_gray));
                check.setVisibility(View.GONE);
                break;
            case -1:
                status.setText("交易关闭");
                status.setTextColor(context.getResources().getColor(R.color.middle_gray));
                check.setVisibility(View.GONE);
                break;
            case 0:
                status.setText("等待确认");
                status.setTextColor(context.getResources().getColor(R.color.orange));
                check.setVisibility(View.VISIBLE);
                check.setText("查看");
                break;
            case 1:
                status.setText("等待付款");
                status.setTextColor(context.getResources().getColor(R.color.blue));
                check.setVisibility(View.VISIBLE);
                check.setText("查看");
                break;
            case 2:
                status.setText("等待签到");
                status.setTextColor(context.getResources().getColor(R.color.blue));
                check.setVisibility(View.VISIBLE);
                check.setText("签到");
                break;
            case 3:
                status.setText("已签到");
                status.setTextColor(context.getResources().getColor(R.color.middle_gray));
                check.setVisibility(View.VISIBLE);
                check.setText("查看");
                break;
            case 4:
                status.setText("申请退款");
                status.setTextColor(context.getResources().getColor(R.color.blue));
                check.setVisibility(View.VISIBLE);
                check.setText("查看");
                break;
            case 5:
                status.setText("拒绝退款");
                status.setTextColor(context.getResources().getColor(R.color.blue));
                check.setVisibility(View.VISIBLE);
                check.setText("查看");
                break;
            case 6:
                status.setText("争议处理");
                status.setTextColor(context.getResources().getColor(R.color.blue));
                check.setVisibility(View.VISIBLE);
                check.setText("查看");
                break;
            case 99:
                status.setText("交易成功");
                status.setTextColor(context.getResources().getColor(R.color.blue));
                check.setVisibility(View.VISIBLE);
                check.setText("查看");
                break;
            default:
                status.setText("未知状态");
                status.setTextColor(context.getResources().getColor(R.color.middle_gray));
                check.setVisibility(View.GONE);
                break;
        }
        // The amount is shown in yuan rather than 万, e.g. 3000 becomes ￥3000.00元.
        ensurePrice.setText(String.format("￥%.2f元", orderInfo.getAmount()));

        remark.setText(orderInfo.getRemark());
        // Shows the buyer as name(dealer short name).
        saler.setText(String.format("%s(%s)", orderInfo.getBuyName(), orderInfo.getBuyDealerShortName()));


        // A new listener is attached on each bind so a recycled button opens the order now in this
        // row, not the one the row first showed.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, HomeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", Constant.FRAGMENTTYPE_ORDER_DETAIL);
                // The key "orderinfo" is the same one OrderDetailFragment reads from its
                // arguments.
                bundle.putParcelable("orderinfo", orderInfo);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        // convertView is returned as given; its holder views were filled in place above.
        return convertView;
    }
}
