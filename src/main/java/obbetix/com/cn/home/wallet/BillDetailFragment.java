/*
 * Shows one trade record passed in the fragment arguments under "tradeinfo" and, while that record
 * is awaiting payment, lets the user pay it through Alipay or WeChat. onCreateView binds the views
 * and calls updateUI, which turns the record's numeric type, payment method, operation type and
 * status codes into labels, icons and a signed amount. updateUI reveals the pay button only for
 * status 1. A click sends payment method 1 down the Alipay path: build and RSA-sign an order
 * string, run PayTask on a worker thread, and post the result to mHandler. Every other method asks
 * the server for a prepay order, then signs a PayReq and hands it to the WeChat API; that outcome
 * comes back as a "pay_by_wx" broadcast. payBegin and payEnd bracket each attempt, and the
 * broadcast receiver lives from onAttach to onDetach.
 */
package obbetix.com.cn.home.wallet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.sourceforge.simcpux.Constants;
import net.sourceforge.simcpux.MD5;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.BaseFragment;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.model.TradeRecordInfo;
import obbetix.util.DialogUtil;
import obbetix.util.HttpUtil;
import obbetix.util.PayResult;
import obbetix.util.SharePreferenceUtils;
import obbetix.util.SignUtils;
import com.android.volley.VolleyError;

public class BillDetailFragment extends BaseFragment implements View.OnClickListener{

    private TextView title, money, name, operationType, paymentM, createTime, num, status;
    private ImageView poster, ivStatus;
    private Button btnPay;
    /**
     * Both are filled by updateUI; operaType keeps its previous text, initially empty, when the
     * operation type matches no case.
     */
    private String payMethod = "", operaType = "";
    private TradeRecordInfo tradeRecordInfo;
    /**
     * Shared WeChat request: genPayReq fills and signs it, and sendPayReq then sends the same
     * object, so the two must run in that order.
     */
    PayReq req = new PayReq();

    public BillDetailFragment(){

        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bill_detail,container,false);
        setNavTitle(view,"账单详情",true);

        // Requires arguments carrying a "tradeinfo" parcelable; updateUI dereferences
        // tradeRecordInfo without a null check.
        tradeRecordInfo = getArguments().getParcelable("tradeinfo");

        poster = (ImageView) view.findViewById(R.id.bill_detail_poster);
        title = (TextView) view.findViewById(R.id.bill_detail_title);
        money = (TextView) view.findViewById(R.id.bill_detail_money);
        name = (TextView) view.findViewById(R.id.bill_detail_name);
        operationType = (TextView) view.findViewById(R.id.bill_detail_operationtype);
        paymentM = (TextView) view.findViewById(R.id.bill_detail_paymentmethod);
        createTime = (TextView) view.findViewById(R.id.bill_detail_createtime);
        num = (TextView) view.findViewById(R.id.bill_detail_num);
        status = (TextView) view.findViewById(R.id.bill_detail_status);
        ivStatus = (ImageView) view.findViewById(R.id.bill_detail_ivstatus);

        btnPay = (Button) view.findViewById(R.id.bill_detail_btn_pay);
        btnPay.setOnClickListener(this);

        getRootLayout(view);

        updateUI();

        return view;
    }

    /**
     * Each switch reads one code from the record; a code outside the listed cases leaves that
     * label empty, or falls to its default text.
     */
    private void updateUI(){

        //设置图标
        switch (tradeRecordInfo.getRecordType()){
            case 1:
                poster.setImageResource(R.drawable.icon_pay_detail_pay);
                break;
            case 2:
                poster.setImageResource(R.drawable.icon_pay_detail_deal);
                break;
            case 3:
                poster.setImageResource(R.drawable.icon_pay_detail_bank);
                break;
            case 4:
                poster.setImageResource(R.drawable.icon_pay_detail_protection);
                break;
        }

        // A record type outside 1 to 4 leaves recordType empty and the poster unchanged, so the
        // title reads like "-支付宝".
        String recordType = "",amount = "";

        //交易类型
        switch (tradeRecordInfo.getRecordType()){
            case 1:
                recordType = "充值";
                break;
            case 2:
                recordType = "交易";
                break;
            case 3:
                recordType = "提现";
                break;
            case 4:
                recordType = "保证金";
                break;
        }

        //支付方式
        String paymentMethod = "";
        // paymentMethod feeds the title while payMethod feeds the payment-method row; for an
        // unknown code only payMethod gets text. Example: record type 2 with method 2 gives the
        // title "交易-微信".
        switch (tradeRecordInfo.getPaymentMethod()){
            case 1:
                paymentMethod = "支付宝";
                payMethod = "支付宝支付";
                break;
            case 2:
                paymentMethod = "微信";
                payMethod = "微信支付";
                break;
            case 3:
                paymentMethod = "车付宝";
                payMethod = "车付宝支付";
                break;
            default:
                payMethod = "未知支付";
                break;
        }

        title.setText(recordType + "-" + paymentMethod);
        name.setText(recordType + "-" + paymentMethod);

        //收支类型
        switch (tradeRecordInfo.getOperationType()){
            case 1:
                operaType = "(收入)";
                amount = String.format("+%.2f",tradeRecordInfo.getAmount());
                break;
            case 2:
                operaType = "(支出)";
                amount = String.format("-%.2f",tradeRecordInfo.getAmount());
                break;
            case 3:
                operaType = "(冻结)";
                amount = String.format("-%.2f",tradeRecordInfo.getAmount());
                break;
            case 4:
                operaType = "(解冻)";
                amount = String.format("+%.2f",tradeRecordInfo.getAmount());
                break;
            default:
                amount = String.format("%.2f",tradeRecordInfo.getAmount());
                break;
        }

        money.setText(amount);

        operationType.setText(recordType + "  " + operaType);
        paymentM.setText(payMethod);
        createTime.setText(tradeRecordInfo.getCreateTime());
        num.setText(tradeRecordInfo.getRecordId());
        // Hidden first so that only status 1 below makes it visible again.
        btnPay.setVisibility(View.GONE);

        //添加交易状态
        switch (tradeRecordInfo.getStatus()){
            case -1:
                status.setText("交易关闭");
                ivStatus.setImageResource(R.drawable.icon_wallet_error);
                break;
            case 99:
                status.setText("交易成功");
                ivStatus.setImageResource(R.drawable.icon_wallet_success);
                break;
            case -2:
                status.setText("正在审核");
                ivStatus.setImageResource(R.drawable.icon_wallet_wait);
                break;
            case 0:
                status.setText("等待确认");
                ivStatus.setImageResource(R.drawable.icon_wallet_wait);
                break;
            case 3:
                status.setText("已签到");
                ivStatus.setImageResource(R.drawable.icon_wallet_success);
                break;
            case 2:
                status.setText("等待签到");
                ivStatus.setImageResource(R.drawable.icon_wallet_wait);
                break;
            case 1:
                status.setText("等待付款");
                btnPay.setVisibility(View.VISIBLE);
                ivStatus.setImageResource(R.drawable.icon_wallet_wait);
                break;
            case 4:
                status.setText("申请退款");
                ivStatus.setImageResource(R.drawable.icon_wallet_wait);
                break;
            case 5:
                status.setText("拒绝退款");
                ivStatus.setImageResource(R.drawable.icon_wallet_info);
                break;
            case 6:
                status.setText("争议处理");
                ivStatus.setImageResource(R.drawable.icon_wallet_info);
                break;
            default:
                status.setText("未知状态");
                ivStatus.setImageResource(R.drawable.icon_wallet_info);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the pay button is handled; a null record makes the click do nothing.
        switch (v.getId()){
            case R.id.bill_detail_btn_pay:
                if (tradeRecordInfo != null){
                    // 1 为支付宝，其余走微信支付
                    if (tradeRecordInfo.getPaymentMethod()==1){
                        Log.i("pay","支付宝");
                        // Disables the button before the request starts, so repeated taps cannot
                        // start a second payment until payEnd runs.
                        payBegin();
                        aliPay(tradeRecordInfo);
                    }else{
                        Log.i("pay","微信");
                        payBegin();
                        wechatPay(tradeRecordInfo);
                    }
                }

                break;
        }
    }

    private void aliPay(TradeRecordInfo info) {
        pay(info);
    }

    /**
     * call alipay sdk pay. 调用SDK支付
     *
     */
    public void pay(final TradeRecordInfo info) {
        // 订单
        String orderInfo = getOrderInfo(info.getTitle(), String.format("Android %s", info.getRemarks()), String.format("%.2f", info.getAmount()), info.getRecordId());

        // 对订单做RSA 签名
        String sign = sign(orderInfo);
        // Only the signature is URL-encoded, and the order string stays raw; if encoding throws,
        // the unencoded signature is used.
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

        // PayTask.pay blocks until the Alipay flow returns, so it runs off the UI thread; the
        // result string is handed back through mHandler.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(getActivity());
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);

                // SDK_PAY_FLAG tags the message so the handler's switch can recognise the Alipay
                // result.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * create the order info. 创建订单信息
     *
     */
    public String getOrderInfo(String subject, String body, String price, String tradeNO) {

        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + "seller@merchant.example" + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + tradeNO + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + API.BashUrl+Constants.AliPayNotifyURL+"\"";

        // 服务接口名称
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型
        orderInfo += "&payment_type=\"1\"";

        // 参数编码
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间：30分钟
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";

        // Produces key="value" pairs joined by '&', for example
        // out_trade_no="R1"&total_fee="12.50"; pay then appends the sign and sign type.
        return orderInfo;
    }

    /**
     * get the out_trade_no for an order. 获取外部订单号
     *
     */
    public String getOutTradeNo() {
        // Ten date digits plus the text of a random int, cut to 15 characters. Example: 0315142530
        // with -123456789 gives "0315142530-1234".
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content
     *            待签名订单信息
     */
    public String sign(String content) {
        // 私钥从本地保存的配置中读取
        Constants.RSA_PRIVATE = SharePreferenceUtils.getStringByKey(getActivity(),"private_key","");
        // The private key is read from shared preferences under "private_key" on every call and
        // written into the static Constants.RSA_PRIVATE before signing.
        return SignUtils.sign(content, Constants.RSA_PRIVATE);
    }

    /**
     * get the sign type we use. 获取签名方式
     *
     */
    public String getSignType() {
        // Appended after the sign parameter in pay, not included in the signed content.
        return "sign_type=\"RSA\"";
    }

    private void wechatPay(TradeRecordInfo info) {

        // 向服务器请求微信统一下单
        Gson gson = new Gson();
        // The whole record is serialized by Gson as the request body.
        String paramsStr = gson.toJson(info);
        // onFinal is empty, so each response branch calls payEnd itself to hide the HUD and
        // re-enable the button.
        HttpUtil.post(getActivity(), API.PM_Value_PostWXPayUnifiedOrder, paramsStr, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                Log.i("HttpUtil",responseString);
                try{
                    JSONObject res = new JSONObject(responseString);
                    int retCode = res.getInt("ret");
                    // Only ret 1 carries a "data" object with the prepay id; any other code shows
                    // the server's "msg" in a dialog.
                    if (retCode==1) {
                        JSONObject obj = res.getJSONObject("data");
                        Log.i("getWXPayUnifiedOrder", obj.toString());

                        // payEnd runs right after the request is handed to WeChat; the payment
                        // result itself arrives later through PayResultReceiver.
                        genPayReq(obj);
                        sendPayReq();
                        payEnd();
                    } else {
                        DialogUtil.showDialog(getActivity(), res.getString("msg"),
                                "我知道了", null);
                        payEnd();
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                    payEnd();
                }
            }

            @Override
            public void onErrors(VolleyError volleyError) {
                DialogUtil.showDialog(getActivity(), "网络连接失败。",
                        "我知道了", null);
                payEnd();
            }

            @Override
            public void onFinal() {

            }
        });
    }

    /**
     * If "prepay_id" is missing, the JSONException is caught and prepayId keeps its earlier value,
     * initially null, while signing still goes ahead.
     */
    private void genPayReq(JSONObject obj) {
        try{
            req.appId = "YOUR_WECHAT_APP_ID";
            req.partnerId = "YOUR_WECHAT_PARTNER_ID";
            req.prepayId = obj.getString("prepay_id");
            req.packageValue = "Sign=WXPay";
            req.nonceStr = genNonceStr();
            req.timeStamp = String.valueOf(genTimeStamp());
        }catch (JSONException e){
            e.printStackTrace();
        }

        // List order sets the order of the signed string; the keys are added in ascending
        // alphabetical order.
        List<org.apache.http.NameValuePair> signParams = new LinkedList<org.apache.http.NameValuePair>();
        signParams.add(new BasicNameValuePair("appid", req.appId));
        signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
        signParams.add(new BasicNameValuePair("package", req.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

        // The signature covers the six fields just set, so changing any of them afterwards would
        // leave req.sign stale.
        req.sign = genAppSign(signParams);

        Log.e("orion", signParams.toString());
    }

    private void sendPayReq() {
        // The result of sendReq is only logged; a false return gets no user feedback, and the
        // button was already re-enabled by payEnd.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(getActivity(), null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        boolean sent =msgApi.sendReq(req);
        Log.i("pay",sent?"true":"false");
    }

    /**
     * Nonce is the MD5 digest of a random integer from 0 to 9999, written as decimal text.
     */
    private String genNonceStr() {
        Random random = new Random();
        return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
    }

    private long genTimeStamp() {
        // Unix time in whole seconds, e.g. 1700000000123 ms becomes 1700000000.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Builds "name=value&" for each pair in list order, then appends "key=" and the API key. The
     * MD5 digest of that text, upper-cased, is the signature. Example: pairs a=1, b=2 yield
     * "a=1&b=2&key=…".
     */
    private String genAppSign(List<org.apache.http.NameValuePair> params) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append("YOUR_WECHAT_API_KEY");


        String appSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();

        Log.e("orion",appSign);
        return appSign;
    }

    PayResultReceiver payResultReceiver;

    /**
     * Registered on the host activity, so unRegistReceiver must use that same activity.
     */
    private void registerReceiver() {
        payResultReceiver = new PayResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("pay_by_wx");
        getActivity().registerReceiver(payResultReceiver, filter);
    }

    private void unRegistReceiver() {
        getActivity().unregisterReceiver(payResultReceiver);
    }

    /**
     * Registering on attach and unregistering on detach keeps the receiver's lifetime matched to
     * the fragment's attachment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        registerReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unRegistReceiver();
    }

    private class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("pay_by_wx")) {
                // The code comments below list 0, -2 and -1; any other errCode produces no
                // feedback.
                int errCode = intent.getExtras().getInt("errCode");

                // 0 成功，-2 用户取消，-1 出错
                if (errCode == 0) {
                    // Success calls back(), the same step the Alipay success path takes.
                    back();
                } else if (errCode == -2) {
                    Toast.makeText(getActivity(),"用户取消支付",Toast.LENGTH_SHORT).show();
                } else if (errCode == -1) {
                    Toast.makeText(getActivity(),"支付出错",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Message tag for Alipay results sent from pay's worker thread.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Created when the fragment is constructed, so handleMessage runs on the looper of that
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw Alipay result string; the return value of getResult
                    // is not used.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    // Called before branching so the HUD is dismissed and the button re-enabled
                    // for every result.
                    payEnd();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        back();
                    } else {
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(getActivity(), "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Paired with payEnd; each payment path must end in payEnd, or the button stays disabled.
     */
    private void payBegin(){
        showProgressHUD("加载中");
        btnPay.setEnabled(false);
    }

    private void payEnd(){
        dismissProgressHUD();
        btnPay.setEnabled(true);
    }
}
