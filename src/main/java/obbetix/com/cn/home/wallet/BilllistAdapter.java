/*
 * Fills one row of a wallet bill list for each TradeRecordInfo in the adapter's data list. The
 * superclass gets the row layout from getItemResource and hands getItemView a holder for looking
 * up that row's views. getItemView then turns the record's numeric codes into Chinese text and an
 * icon. The record type, payment method and operation type codes are kept here as public
 * constants, so the integers in the records must match them.
 */
package obbetix.com.cn.home.wallet;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import obbetix.base.SimpleBaseAdapter;
import obbetix.com.cn.obbetix.R;
import obbetix.model.TradeRecordInfo;
import obbetix.util.AppUtils;

public class BilllistAdapter extends SimpleBaseAdapter<TradeRecordInfo> {

    /**
     * Set in the constructor; getItemView never reads it.
     */
    private Context mContext;

    // 支付方式
    public static final int PaymentMethod_AliPay = 1;
    public static final int PaymentMethod_WeiXinPay = 2;
    public static final int PaymentMethod_PiPay = 3;

    // 记录类别
    public static final int RecordType_Recharge = 1;
    public static final int RecordType_Transfer = 2;
    public static final int RecordType_Draw = 3;
    public static final int RecordType_ashDeposit = 4;

    // 收支类别
    public static final int OperationType_Income = 1;
    public static final int OperationType_Outgo = 2;
    public static final int OperationType_Freeze = 3;
    public static final int OperationType_Thaw = 4;




    public BilllistAdapter(Context context, List<TradeRecordInfo> data) {
        super(context, data);
        mContext = context;
    }

    @Override
    public int getItemResource() {
        return R.layout.billlist_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {

        TextView name = (TextView) holder.getView(R.id.billlist_item_title);
        TextView date = (TextView) holder.getView(R.id.billlist_item_date);
        TextView money = (TextView) holder.getView(R.id.billlist_item_money);
        TextView state = (TextView) holder.getView(R.id.billlist_item_state);
        ImageView poster = (ImageView) holder.getView(R.id.billlist_item_poster);
        // data is the list passed to the constructor and held by the superclass, and position
        // indexes it directly.
        TradeRecordInfo trade = data.get(position);

        // 记录类别
        String recordt = "";
        switch (trade.getRecordType()){
            case RecordType_Recharge:
                recordt = "充值";
                break;
            case RecordType_Transfer:
                recordt = "交易";
                break;
            case RecordType_Draw:
                recordt = "提现";
                break;
            case RecordType_ashDeposit:
                recordt = "保证金";
                break;
        }
        // 支付方式
        String deliverway = "";
        switch (trade.getPaymentMethod()){
            case PaymentMethod_AliPay:
                deliverway = "支付宝";
                break;
            case PaymentMethod_WeiXinPay:
                deliverway = "微信";
                break;
            case PaymentMethod_PiPay:
                deliverway = "车付宝";
                break;
        }

        // 金额
        String amounts;
        switch (trade.getOperationType()){
            case OperationType_Outgo:
            case OperationType_Freeze:
                amounts = String.format("-%.2f",trade.getAmount());
                break;
            case OperationType_Income:
            case OperationType_Thaw:
                amounts = String.format("+%.2f",trade.getAmount());
                break;
            default:
                amounts = String.format("%.2f",trade.getAmount());

        }

        // Joins the two labels with a dash, so record type 1 with payment method 2 gives "充值-微信".
        name.setText(recordt + "-" + deliverway);
        // AppUtils.getCarUpdateDate turns the raw creation time into the shown text.
        date.setText(AppUtils.getCarUpdateDate(trade.getCreateTime()));
        money.setText(amounts);

        // A status code not listed here sets no text, so the view keeps whatever text it already
        // had.
        switch(trade.getStatus()) {
            case -2: // 正在审核
                state.setText("正在审核");
                break;
            case -1: // 交易关闭
                state.setText("交易关闭");
                break;
            case 0: // 等待确认
                state.setText("等待确认");
                break;
            case 1: // 等待付款
                state.setText("等待付款");
                break;
            case 2: // 等待签到
                state.setText("等待签到");
                break;
            case 3://已经签到
                state.setText("已签到");
                break;
            case 4: // 申请退款
                state.setText("申请退款");
                break;
            case 5: // 拒绝退款
                state.setText("拒绝退款");
                break;
            case 6: // 争议处理
                state.setText("争议处理");
                break;
            case 99: // 交易成功
                state.setText("交易成功");
                break;
        }

        // Chooses the row icon from the same record type as the title; an unlisted type leaves the
        // image unchanged.
        switch (trade.getRecordType()) {
            case RecordType_Recharge: // 充值
                poster.setImageResource(R.drawable.icon_pay_detail_pay);
                break;
            case RecordType_Transfer: // 交易
                poster.setImageResource(R.drawable.icon_pay_detail_deal);
                break;
            case RecordType_Draw: // 取现
                poster.setImageResource(R.drawable.icon_pay_detail_bank);
                break;
            case RecordType_ashDeposit: // 保证金
                poster.setImageResource(R.drawable.icon_pay_detail_protection);
                break;
        }

        // Returns the convertView it was given; all text and images were set through views fetched
        // from the holder.
        return convertView;
    }
}
