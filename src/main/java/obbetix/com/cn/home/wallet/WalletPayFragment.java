/*
 * Lets the user top up a wallet with Alipay or WeChat. onClick checks the entered amount and the
 * chosen method, then posts a recharge request. The trade record the server returns decides which
 * path runs. The Alipay path builds a quoted order string, RSA-signs it with a key read from
 * shared preferences, runs PayTask on a worker thread and passes the raw result to mHandler. The
 * WeChat path asks the server for a prepay id, builds and MD5-signs a PayReq and sends it; its
 * outcome arrives later as a "pay_by_wx" broadcast to PayResultReceiver. payBegin and payEnd
 * bracket each attempt by showing a progress HUD and disabling the confirm button.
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
import android.widget.EditText;
import android.widget.ImageView;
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
import obbetix.customview.WarningHint;
import obbetix.model.EmployeeInfo;
import obbetix.model.TradeRecordInfo;
import obbetix.util.DialogUtil;
import obbetix.util.HttpUtil;
import obbetix.util.PayResult;
import obbetix.util.SharePreferenceUtils;
import obbetix.util.SignUtils;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

public class WalletPayFragment extends BaseFragment implements View.OnClickListener {

    private ImageView checkBoxWeChat;
    private ImageView checkBoxAlipay;
    private EditText etAmount;
    private Button confirmBtn;
    /**
     * checkAvailable sets this on each confirm and pay reads it for total_fee, so the Alipay order
     * carries the locally validated value, formatted to two decimals (12.5 becomes "12.50").
     */
    private float amount = 0.0f;
    /**
     * 0 means no choice yet, and checkAvailable rejects it; the checkbox clicks set 1 for Alipay
     * and 2 for WeChat, and the value is sent to the server as PaymentMethod.
     */
    private int paymentMethod = 0;

    /**
     * call alipay sdk pay. 调用SDK支付
     */
    public void pay(TradeRecordInfo info) {
        // The fee comes from the locally entered amount, the trade number from the server's record
        // id and the subject from its title; the body gets an "Android " prefix.
        String orderInfo = getOrderInfo(info.getTitle(), String.format("Android %s", info.getRemarks()), String.format("%.2f", amount), info.getRecordId());

        /**
         * 特别注意，这里的签名逻辑需要放在服务端，切勿将私钥泄露在代码中！
         */
        String sign = sign(orderInfo);
        try {
            /**
             * 仅需对sign 做URL编码
             */
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        /**
         * 完整的符合支付宝参数规范的订单信息
         */
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

        // PayTask.pay blocks until the Alipay flow finishes, so it runs on its own thread and
        // reports back through mHandler, where views and toasts can be touched.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(getActivity());
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);

                // The raw result string travels as msg.obj tagged with SDK_PAY_FLAG; handleMessage
                // ignores any other what value.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_walletpay, container, false);
        setNavTitle(view, "钱包充值", true);
        getRootLayout(view);

        checkBoxWeChat = (ImageView) view.findViewById(R.id.checkbox_wechat);
        checkBoxAlipay = (ImageView) view.findViewById(R.id.checkbox_alipay);
        etAmount = (EditText) view.findViewById(R.id.pay_amount);

        // The two image views act as a radio pair: a click selects one, clears the other and
        // records the method.
        checkBoxWeChat.setOnClickListener(this);
        checkBoxAlipay.setOnClickListener(this);

        confirmBtn = (Button) view.findViewById(R.id.pay_confirm);
        confirmBtn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.checkbox_wechat: {
                checkBoxWeChat.setSelected(true);
                checkBoxAlipay.setSelected(false);
                paymentMethod = 2;
            }
            break;
            case R.id.checkbox_alipay: {
                checkBoxWeChat.setSelected(false);
                checkBoxAlipay.setSelected(true);
                paymentMethod = 1;
            }
            break;
            case R.id.pay_confirm: {
                // payBegin disables the confirm button so another tap cannot start a second
                // recharge while this one is in flight; each failure branch of the callback below
                // calls payEnd to enable it again.
                if (checkAvailable()) {
                    payBegin();
                    EmployeeInfo employeeInfo = UserTool.getUserInfo(getActivity());
                    JSONObject requestObject = new JSONObject();
                    try {
                        requestObject.put("UserId", employeeInfo.getUserId());
                        // Sent as a two-decimal string, so input 7 becomes "7.00".
                        requestObject.put("Amount", String.format("%.2f", amount));
                        requestObject.put("PaymentMethod", paymentMethod);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String paramsStr = requestObject.toString();

                    HttpUtil.post(getActivity(), API.PM_Value_PostRecharge, paramsStr, new HttpUtil.HttpInterface() {

                        @Override
                        public void onResponsed(String responseString) {
                            Log.i("HttpUtil", responseString);
                            try {
                                JSONObject res = new JSONObject(responseString);

                                // A ret of 1 marks success, and data is a trade record. Its
                                // PaymentMethod picks the channel, not the local selection, and
                                // any value other than 1 goes to WeChat.
                                if (res.getInt("ret") == 1) {
                                    JSONObject obj = res.getJSONObject("data");
                                    Gson gson = new Gson();
                                    TradeRecordInfo info = gson.fromJson(obj.toString(), TradeRecordInfo.class);
                                    if (info.getPaymentMethod() == 1) {
                                        Log.i("pay", "支付宝");
                                        aliPay(info);
                                    } else {
                                        Log.i("pay", "微信");
                                        wechatPay(info);
                                    }

                                } else {
                                    DialogUtil.showDialog(getActivity(), res.getString("msg"), "我知道了", null);
                                    payEnd();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                payEnd();
                            }
                        }

                        @Override
                        public void onErrors(VolleyError volleyError) {
                            DialogUtil.showDialog(getActivity(), "网络连接失败。", "我知道了", null);
                            payEnd();
                        }

                        @Override
                        public void onFinal() {
                        }
                    });
                }
            }
            break;
        }
    }

    /**
     * Posts the whole trade record back as JSON to get a WeChat order; on ret 1 the reply's data
     * supplies prepay_id for genPayReq. payEnd runs right after sendPayReq, so the button is
     * enabled again before WeChat reports back through PayResultReceiver.
     */
    private void wechatPay(TradeRecordInfo info) {
        Gson gson = new Gson();
        String paramsStr = gson.toJson(info);
        HttpUtil.post(getActivity(), API.PM_Value_PostWXPayUnifiedOrder, paramsStr, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                Log.i("HttpUtil", responseString);
                try {
                    JSONObject res = new JSONObject(responseString);

                    if (res.getInt("ret") == 1) {
                        JSONObject obj = res.getJSONObject("data");

                        Log.i("getWXPayUnifiedOrder", obj.toString());
                        //do pay
                        genPayReq(obj);

                        sendPayReq();
                        payEnd();
                    } else {
                        DialogUtil.showDialog(getActivity(), res.getString("msg"), "我知道了", null);
                        payEnd();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    payEnd();
                }
            }

            @Override
            public void onErrors(VolleyError volleyError) {
                DialogUtil.showDialog(getActivity(), "网络连接失败。", "我知道了", null);
                payEnd();
            }

            @Override
            public void onFinal() {
            }
        });
    }

    private void aliPay(TradeRecordInfo info) {
        pay(info);
    }

    /**
     * Parses the field into amount as a side effect, so pay later uses this value. Text that is
     * empty or not a number shows a hint and returns false. After that, an amount of zero or less
     * is rejected, then an unchosen method; only the first failing check shows a hint.
     */
    private boolean checkAvailable() {
        boolean b = false;

        String s = etAmount.getText().toString();
        try {
            amount = Float.parseFloat(s);
        } catch (Exception e) {
            WarningHint.showInLayout(rootLayout, getActivity(), "请输入正确的金额");
            return b;
        }
        if (amount <= 0) {
            WarningHint.showInLayout(rootLayout, getActivity(), "金额必须大于0");
        } else if (paymentMethod <= 0) {
            WarningHint.showInLayout(rootLayout, getActivity(), "请选择支付方式");
        } else {
            b = true;
        }

        return b;
    }

    /**
     * payEnd undoes both steps: it dismisses the HUD and enables the confirm button again.
     */
    private void payBegin() {
        showProgressHUD("加载中");
        confirmBtn.setEnabled(false);
    }

    private void payEnd() {
        dismissProgressHUD();
        confirmBtn.setEnabled(true);
    }

    private static final int SDK_PAY_FLAG = 1;

    /**
     * The Handler binds to the looper of the thread that builds the fragment, so the Alipay result
     * is handled there rather than on the pay thread. Only status 9000 leaves the page through
     * back(); 8000 and any other status keep the page and show a toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // payEnd runs before the status is checked, so the button is enabled again on
                    // success, pending and failure alike.
                    payEnd();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        back();
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(getActivity(), "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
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
     * Created in onAttach and unregistered in onDetach through this same reference.
     */
    PayResultReceiver payResultReceiver;

    /**
     * Handles the WeChat outcome sent as a "pay_by_wx" broadcast with an int errCode extra: 0
     * leaves through back(), -2 and -1 each show a toast, and any other code is ignored.
     */
    private class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("pay_by_wx")) {
                int errCode = intent.getExtras().getInt("errCode");

                if (errCode == 0) {
                    back();
                } else if (errCode == -2) {
                    Toast.makeText(getActivity(), "用户取消支付", Toast.LENGTH_SHORT).show();
                } else if (errCode == -1) {
                    Toast.makeText(getActivity(), "支付出错", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * Shared state between genPayReq, which fills and signs it, and sendPayReq, which sends it, so
     * genPayReq must run first.
     */
    PayReq req = new PayReq();

    /**
     * 生成微信支付请求：按固定顺序拼接参数，拼接API密钥后进行MD5计算得到签名
     */
    private void genPayReq(JSONObject obj) {
        // If prepay_id is missing, the exception skips the assignments after it, so prepayId,
        // nonceStr and timeStamp keep their earlier values while signing still runs below.
        try {
            req.appId = "YOUR_WECHAT_APP_ID";
            req.partnerId = "YOUR_WECHAT_PARTNER_ID";
            req.prepayId = obj.getString("prepay_id");
            req.packageValue = "Sign=WXPay";
            req.nonceStr = genNonceStr();
            req.timeStamp = String.valueOf(genTimeStamp());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The six pairs are added in alphabetical key order, and genAppSign joins them in list
        // order; reordering them changes the signature.
        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
        signParams.add(new BasicNameValuePair("appid", req.appId));
        signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
        signParams.add(new BasicNameValuePair("package", req.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

        req.sign = genAppSign(signParams);

        Log.e("orion", signParams.toString());
    }

    private void sendPayReq() {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(getActivity(), null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");

        // sendReq reports only whether the request was handed to WeChat; the payment result comes
        // later through PayResultReceiver.
        boolean flag = msgApi.sendReq(req);
        Log.i("pay", flag ? "true" : "false");
    }

    /**
     * The nonce is the MD5 digest of the text of a random number from 0 to 9999.
     */
    private String genNonceStr() {
        Random random = new Random();
        return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
    }

    private long genTimeStamp() {
        // Whole seconds since the epoch: 1700000000123 ms becomes 1700000000.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Joins each pair as name=value& in list order, then appends key= and the API key, and returns
     * the digest upper-cased. For example, the pairs a=1 and b=2 give the input "a=1&b=2&key="
     * followed by the key.
     */
    private String genAppSign(List<NameValuePair> params) {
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
        Log.e("orion", appSign);
        return appSign;
    }

    /**
     * Called from onAttach, so the receiver listens the whole time the fragment is attached, not
     * only while a WeChat payment is pending.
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

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        registerReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters the receiver that onAttach made, keeping registration and removal paired for
        // each attach.
        unRegistReceiver();
    }


    /**
     * create the order info. 创建订单信息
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
        orderInfo += "&notify_url=" + "\"" + API.BashUrl + Constants.AliPayNotifyURL + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&return_url=\"m.alipay.com\"";

        // The result looks like partner="..."&seller_id="..."&out_trade_no="<record id>"&... with
        // each value in double quotes; pay then appends &sign="..." and the sign type.
        return orderInfo;
    }

    /**
     * get the out_trade_no for an order. 生成商户订单号
     */
    public String getOutTradeNo() {
        // The ten time digits are followed by the text of a random int, which can start with a
        // minus sign, and the key is cut to its first 15 characters.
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
     * @param content 待签名订单信息
     */
    public String sign(String content) {
        // The key is read from shared preferences on each call and stored into the static
        // Constants.RSA_PRIVATE before SignUtils signs with it.
        Constants.RSA_PRIVATE = SharePreferenceUtils.getStringByKey(getActivity(), "private_key", "");
        return SignUtils.sign(content, Constants.RSA_PRIVATE);
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    public String getSignType() {
        // pay appends this after the sign, so the final order string ends with sign_type="RSA".
        return "sign_type=\"RSA\"";
    }


}
