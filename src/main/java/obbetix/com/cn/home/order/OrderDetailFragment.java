/*
 * Shows one order's details from the OrderInfo passed in the fragment arguments under "orderinfo".
 * The screen covers seller contact, order number, car title, deposit period and amount, and a
 * status label, icon and progress step. Nothing is fetched; the screen reflects only the parcel it
 * was given. Tapping the car title row opens CarCenterActivity in car-detail mode for the order's
 * car.
 */
package obbetix.com.cn.home.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obbetix.base.BaseFragment;
import obbetix.com.cn.activity.CarCenterActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.Constant;
import obbetix.customview.ProgressView;
import obbetix.model.OrderInfo;

public class OrderDetailFragment extends BaseFragment implements View.OnClickListener {
    TextView labelStatus, labelSeller, labelCompany, labelTel, labelOrderNum, carTitle, ensureDate, ensureAmount;
    ImageView ivStatus;
    RelativeLayout carTitleView;
    ProgressView progressView;
    /**
     * Set once from the arguments in onCreateView, then read by updateUI and the click handler.
     */
    OrderInfo orderInfo;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_detail, container, false);
        setNavTitle(view, "订单详情", true);

        labelStatus = (TextView) view.findViewById(R.id.order_detail_status);
        ivStatus = (ImageView) view.findViewById(R.id.order_detail_status_icon);
        labelSeller = (TextView) view.findViewById(R.id.order_detail_seller);
        labelCompany = (TextView) view.findViewById(R.id.order_detail_company);
        labelTel = (TextView) view.findViewById(R.id.order_detail_tel);
        labelOrderNum = (TextView) view.findViewById(R.id.order_detail_ordernum);
        carTitle = (TextView) view.findViewById(R.id.order_detail_cartitle);
        ensureDate = (TextView) view.findViewById(R.id.order_detail_ensure_date);
        ensureAmount = (TextView) view.findViewById(R.id.order_detail_ensure_amount);
        progressView = (ProgressView) view.findViewById(R.id.order_detail_progressview);
        carTitleView = (RelativeLayout) view.findViewById(R.id.order_detail_cartitle_view);
        carTitleView.setOnClickListener(this);

        // getArguments() must be non-null here. A missing "orderinfo" entry leaves orderInfo null,
        // and updateUI then fills nothing.
        orderInfo = getArguments().getParcelable("orderinfo");
        updateUI();

        return view;
    }

    private void updateUI() {
        // With no order, every view keeps its layout default.
        if (orderInfo != null) {
            // Uses the sold* getters for the seller, whereas the list row shows the buyer.
            labelSeller.setText(orderInfo.getSoldName());
            labelCompany.setText(orderInfo.getSoldDealerShortName());
            labelTel.setText(orderInfo.getSoldPhone());

            labelOrderNum.setText(String.format("订单号: %s", orderInfo.getOrderId()));
            carTitle.setText(orderInfo.getCarTitle());
            String start = orderInfo.getStartDate();
            String end = orderInfo.getEndDate();
            // Drops the last three characters of each value, so a time ending in :ss such as
            // 10:30:00 becomes 10:30. Both strings must be non-null and at least three characters
            // long.
            start = start.substring(0, start.length() - 3);
            end = end.substring(0, end.length() - 3);
            ensureDate.setText(String.format("%s 至 %s", start, end));
            // Two decimals in yuan without the ￥ sign the list uses, e.g. 500 becomes 500.00元.
            ensureAmount.setText(String.format("%.2f元", orderInfo.getAmount()));

            // Progress step 0 is for closed (-1) or unknown codes, and step 1 for -2, 0 and 1.
            // Step 2 covers 2, 4, 5 and 6, step 3 is check-in done (3), and step 4 is success
            // (99). The labels match the list adapter's.
            switch (orderInfo.getStatus()) {
                case -2:
                    labelStatus.setText("审核中");
                    ivStatus.setImageResource(R.drawable.icon_wallet_wait);
                    progressView.setStep(1);
                    break;
                case -1:
                    labelStatus.setText("交易关闭");
                    ivStatus.setImageResource(R.drawable.icon_wallet_error);
                    progressView.setStep(0);
                    break;
                case 0:
                    labelStatus.setText("等待确认");
                    ivStatus.setImageResource(R.drawable.icon_wallet_wait);
                    progressView.setStep(1);
                    break;
                case 1:
                    labelStatus.setText("等待付款");
                    ivStatus.setImageResource(R.drawable.icon_wallet_wait);
                    progressView.setStep(1);
                    break;
                case 2:
                    labelStatus.setText("等待签到");
                    ivStatus.setImageResource(R.drawable.icon_wallet_wait);
                    progressView.setStep(2);
                    break;
                case 3:
                    labelStatus.setText("已签到");
                    ivStatus.setImageResource(R.drawable.icon_wallet_success);
                    progressView.setStep(3);
                    break;
                case 4:
                    labelStatus.setText("申请退款");
                    ivStatus.setImageResource(R.drawable.icon_wallet_wait);
                    progressView.setStep(2);
                    break;
                case 5:
                    labelStatus.setText("拒绝退款");
                    ivStatus.setImageResource(R.drawable.icon_wallet_info);
                    progressView.setStep(2);
                    break;
                case 6:
                    labelStatus.setText("争议处理");
                    ivStatus.setImageResource(R.drawable.icon_wallet_info);
                    progressView.setStep(2);
                    break;
                case 99:
                    labelStatus.setText("交易成功");
                    ivStatus.setImageResource(R.drawable.icon_wallet_success);
                    progressView.setStep(4);
                    break;
                default:
                    // No icon is set here, so the status image keeps the one from the layout or
                    // from earlier.
                    labelStatus.setText("未知状态");
                    progressView.setStep(0);
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Only the car title row is registered with this listener.
        switch (v.getId()) {
            case R.id.order_detail_cartitle_view:
                Intent intent = new Intent();
                intent.setClass(getActivity(), CarCenterActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", Constant.FRAGMENTTYPE_CARDETAIL);
                // Only the car id and screen type are passed; the car screen gets no other order
                // data.
                bundle.putInt("carId", orderInfo.getCarId());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }
}
