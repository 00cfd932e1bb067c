/*
 * Takes an amount and a payment choice (WeChat, Alipay, wallet balance, or balance plus one of the
 * other two), runs the matching payment flow, and on success posts a cash-deposit request to the
 * server. On creation it fetches the wallet to show the balance. When an "amount" argument above
 * zero was passed, it prefills the shortfall of the cash deposit against 3000. Confirm either
 * offers to pay wholly from balance, or posts a recharge order whose returned record picks Alipay
 * (SDK on a worker thread, result via mHandler) or WeChat (server unified order, then SDK request,
 * result via a "pay_by_wx" broadcast). Each success leads to payAll, and payBegin/payEnd bracket
 * the flow by disabling and re-enabling the confirm button.
 */
package obbetix.com.cn.home.wallet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import obbetix.customview.ActionSheet;
import obbetix.customview.WarningHint;
import obbetix.model.EmployeeInfo;
import obbetix.model.TradeRecordInfo;
import obbetix.model.WalletInfo;
import obbetix.util.DialogUtil;
import obbetix.util.HttpUtil;
import obbetix.util.PayResult;
import obbetix.util.SharePreferenceUtils;
import obbetix.util.SignUtils;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

/**
 * Fragment that drives the whole payment screen and listens to its own check boxes and confirm
 * button.
 */
public class ChefubaoPayFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Message code that routes the Alipay SDK result from the worker thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    // //////////////////////////////////控件属性
    private EditText etAmount;
    /**
     * Plain image views used as check boxes through their selected state.
     */
    private ImageView checkBoxWeChat, checkBoxAlipay, checkBoxBalance;
    private Button confirmBtn;
    private TextView balance;
    // ////////////////////////////////////数据属性
    private float amount = 0;// 金额
    /**
     * Method code sent as PaymentMethod in the recharge request: 0 none, 1 Alipay, 2 WeChat, 3
     * balance only; checkAvailable rejects 0.
     */
    private int paymentMethod = 0;

    /**
     * Filled by genPayReq and sent by sendPayReq; the one instance is reused, so each payment
     * overwrites its fields.
     */
    PayReq req = new PayReq();// 调起微信支付的通用结构
    /**
     * Stays null until getWalletData gets a successful reply; checkAvailable refuses to pay while
     * it is null.
     */
    WalletInfo walletInfo;
    /**
     * Survives a later WeChat or Alipay tap, which is how balance plus another method is selected.
     */
    boolean isBalance = false;// 是否用余额支付

    /**
     * Read from the arguments; getInt gives 0 when the key is absent, and only a value above zero
     * turns on the deposit-shortfall prefill.
     */
    int defaultAmount;
    /**
     * Set from the wallet reply and read by payAll to choose its success message.
     */
    boolean isOpenChefubao;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_chefubao_pay, container, false);

        // The fragment must be created with arguments, as both title and amount are read from them
        // without a null check.
        String title = getArguments().getString("title");
        defaultAmount = getArguments().getInt("amount");

        etAmount = (EditText) view.findViewById(R.id.chefubao_pay_amount);

        getRootLayout(view);
        setNavTitle(view, title, true);

        checkBoxWeChat = (ImageView) view.findViewById(R.id.chefubao_checkbox_wechat);
        checkBoxAlipay = (ImageView) view.findViewById(R.id.chefubao_checkbox_alipay);
        checkBoxBalance = (ImageView) view.findViewById(R.id.chefubao_checkbox_balance);
        balance = (TextView) view.findViewById(R.id.chefubao_pay_balance);
        checkBoxWeChat.setOnClickListener(this);
        checkBoxAlipay.setOnClickListener(this);
        checkBoxBalance.setOnClickListener(this);

        confirmBtn = (Button) view.findViewById(R.id.chefubao_pay_confirm);
        confirmBtn.setOnClickListener(this);
        // Started at once so the balance is usually loaded before the first confirm; an early
        // confirm only shows a hint and retries the fetch.
        getWalletData();

        return view;
    }

    /**
     * Used only by payAll to delay the deposit request; it is created with the fragment, so the
     * delayed work runs on that thread's looper.
     */
    Handler handler = new Handler();

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.chefubao_checkbox_wechat:
                checkBoxWeChat.setSelected(!checkBoxWeChat.isSelected());
                checkBoxAlipay.setSelected(false);
                // Tapping WeChat toggles it and clears Alipay; on deselect the method falls back
                // to 3 if balance is still checked, else 0.
                paymentMethod = checkBoxWeChat.isSelected() ? 2 : isBalance ? 3 : 0;
                break;

            case R.id.chefubao_checkbox_alipay:
                checkBoxWeChat.setSelected(false);
                checkBoxAlipay.setSelected(!checkBoxAlipay.isSelected());
                // Same fallback as WeChat: deselecting Alipay with balance checked leaves method
                // 3.
                paymentMethod = checkBoxAlipay.isSelected() ? 1 : isBalance ? 3 : 0;
                break;
            case R.id.chefubao_checkbox_balance:
                // Toggling balance clears both external boxes, so the user must pick WeChat or
                // Alipay again after it to combine them.
                checkBoxBalance.setSelected(!checkBoxBalance.isSelected());
                isBalance = checkBoxBalance.isSelected();
                checkBoxWeChat.setSelected(false);
                checkBoxAlipay.setSelected(false);
                if (isBalance)
                {
                    paymentMethod = 3;
                } else
                {
                    paymentMethod = 0;
                }
                break;
            case R.id.chefubao_pay_confirm:
                // checkAvailable also parses the entered text into the amount field used below.
                if (checkAvailable())
                {
                    // The button stays disabled until one of the branches below ends in payEnd.
                    payBegin();
                    float payPrice = amount;
                    // The balance comes as text and must parse as a number here.
                    float bal = Float.parseFloat(walletInfo.getBalance());
                    // With balance checked and enough of it (balance 50, amount 30) the user is
                    // asked to pay all from balance and no external payment runs. Otherwise
                    // (balance 20, amount 30, WeChat also chosen) a recharge order is posted.
                    // checkAvailable already blocked balance-only with too little balance.
                    if (isBalance && bal >= payPrice)
                    {
                        payQuestion();
                    } else
                    {
                        showProgressHUD("正在通讯");
                        EmployeeInfo employeeInfo = UserTool.getUserInfo(getActivity());

                        // 根据网站要求拼装参数
                        JSONObject requestObject = new JSONObject();
                        try
                        {
                            requestObject.put("UserId", employeeInfo.getUserId());
                            if (isBalance)
                            { // 用余额支付
                                if (bal > payPrice)
                                {// 只是用余额支付
                                    requestObject.put("Amount", String.format("%d", payPrice));
                                } else
                                {// 用余额+其他方式
                                    // Only the part the balance does not cover is charged: amount
                                    // 30 with balance 20 gives "10.000000", since %f prints six
                                    // decimals.
                                    requestObject.put("Amount", String.format("%f", payPrice - bal));
                                }
                            } else
                            {// 不用余额
                                // Without balance the full amount goes out with two decimals: 12.5
                                // becomes "12.50".
                                requestObject.put("Amount", String.format("%.2f", amount));
                            }
                            requestObject.put("PaymentMethod", paymentMethod);
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        String paramsStr = requestObject.toString();

                        // 开始通讯
                        HttpUtil.post(getActivity(), API.PM_Value_PostRecharge, paramsStr, new HttpUtil.HttpInterface()
                        {

                            @Override
                            public void onResponsed(String responseString)
                            {
                                Log.i("HttpUtil", responseString);
                                try
                                {
                                    JSONObject res = new JSONObject(responseString);
                                    // In every reply handled here, ret 1 means success with the
                                    // payload under "data"; other values carry a message under
                                    // "msg".
                                    if (res.getInt("ret") == 1)
                                    {
                                        JSONObject obj = res.getJSONObject("data");

                                        Gson gson = new Gson();
                                        TradeRecordInfo info = gson.fromJson(obj.toString(), TradeRecordInfo.class);
                                        // Only PaymentMethod 1 in the returned record goes to
                                        // Alipay; any other value is sent to WeChat.
                                        if (info.getPaymentMethod() == 1)
                                        { // 支付宝支付
                                            Log.i("pay", "支付宝");
                                            aliPay(info);

                                        } else
                                        { // 微信支付
                                            Log.i("pay", "微信");

                                            wechatPay(info);
                                        }
                                    } else
                                    {
                                        DialogUtil.showDialog(getActivity(), res.getString("msg"), "我知道了", null);
                                        // Failure paths re-enable the button so the user can try
                                        // again.
                                        payEnd();
                                    }
                                } catch (JSONException e)
                                {
                                    e.printStackTrace();
                                    payEnd();
                                }
                            }

                            @Override
                            public void onErrors(VolleyError volleyError)
                            {
                                DialogUtil.showDialog(getActivity(), "网络连接失败。", "我知道了", null);
                                payEnd();

                            }

                            @Override
                            public void onFinal()
                            {
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 用余额支付，余额大于充值额度，向用户提问
     */
    private void payQuestion()
    {
        // Confirm goes straight to the deposit request in payAll; cancel only re-enables the
        // button.
        ActionSheet actionSheet = new ActionSheet(getActivity());
        actionSheet.setConfirmListener(new ActionSheet.ActionSheetConfirmListener()
        {
            @Override
            public void onConfirm()
            {
                payAll();
            }

            @Override
            public void onCancel()
            {
                payEnd();
            }

        });
        actionSheet.showMenuWithTitle("使用余额支付?", "确定", "取消");
    }

    /**
     * Sends the whole trade record as JSON to the unified-order endpoint; a successful reply must
     * carry "prepay_id" under "data" for genPayReq.
     */
    private void wechatPay(TradeRecordInfo info)
    {

        Gson gson = new Gson();
        String paramsStr = gson.toJson(info);

        HttpUtil.post(getActivity(), API.PM_Value_PostWXPayUnifiedOrder, paramsStr, new HttpUtil.HttpInterface()
        {

            @Override
            public void onResponsed(String responseString)
            {
                Log.i("HttpUtil", responseString);
                try
                {
                    JSONObject res = new JSONObject(responseString);
                    if (res.getInt("ret") == 1)
                    {
                        JSONObject obj = res.getJSONObject("data");
                        Log.i("getWXPayUnifiedOrder", obj.toString());

                        genPayReq(obj);
                        sendPayReq();
                        // The button is re-enabled as soon as the request is handed to the WeChat
                        // SDK; the outcome arrives later as a "pay_by_wx" broadcast.
                        payEnd();
                    } else
                    {
                        DialogUtil.showDialog(getActivity(), res.getString("msg"), "我知道了", null);
                        payEnd();
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    payEnd();
                }
            }

            @Override
            public void onErrors(VolleyError volleyError)
            {
                DialogUtil.showDialog(getActivity(), "网络连接失败。", "我知道了", null);
                payEnd();
            }

            @Override
            public void onFinal()
            {

            }
        });
    }

    /**
     * Thin wrapper that hands the record to the Alipay flow in pay.
     */
    private void aliPay(TradeRecordInfo info)
    {
        pay(info);
    }

    /**
     * Checks run in order: amount parses, amount above zero, a method chosen, wallet loaded, and
     * balance covers the amount when paying by balance only. The first failure shows a hint and
     * returns false. Example: amount 100, balance "80", method 3 gives "insufficient balance". The
     * same amount with balance plus WeChat (method 2) passes.
     */
    private boolean checkAvailable()
    {
        boolean result = false;
        String text = etAmount.getText().toString();

        try
        {
            amount = Float.parseFloat(text);
        } catch (Exception e)
        {
            WarningHint.showInLayout(rootLayout, getActivity(), "请输入正确的金额");
            return result;
        }

        if (amount <= 0)
        {
            WarningHint.showInLayout(rootLayout, getActivity(), "金额必须大于0");
        } else if (paymentMethod <= 0)
        {
            WarningHint.showInLayout(rootLayout, getActivity(), "请选择支付方式");
        } else if (walletInfo == null)
        {
            WarningHint.showInLayout(rootLayout, getActivity(), "余额获取失败，请稍后重试");
            // The wallet is fetched again so a later confirm can get past this check.
            getWalletData();
        } else if (Float.parseFloat(etAmount.getText().toString()) > Float.parseFloat(walletInfo.getBalance())
                && isBalance == true && paymentMethod == 3)
        {
            WarningHint.showInLayout(rootLayout, getActivity(), "余额不足，请选择支付方式");
        } else
        {
            result = true;
        }
        return result;
    }

    /**
     * Blocks double submission while a payment is in flight.
     */
    private void payBegin()
    {
        confirmBtn.setEnabled(false);
    }

    /**
     * Closes the progress HUD and re-enables confirm; it is called from each failure path and
     * after each handoff or final reply.
     */
    private void payEnd()
    {
        dismissProgressHUD();
        confirmBtn.setEnabled(true);
    }

    /**
     * Handles "pay_by_wx" broadcasts carrying an errCode extra. Only 0 leads to the deposit
     * request; -2 and -1 show a toast, and other codes are ignored.
     */
    private class PayResultReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("pay_by_wx"))
            {
                int errCode = intent.getExtras().getInt("errCode");

                if (errCode == 0)// 支付成功
                {
                    payAll();
                } else if (errCode == -2)// 用户取消支付
                {
                    Toast.makeText(getActivity(), "用户取消支付", Toast.LENGTH_SHORT).show();
                } else if (errCode == -1)// 支付出错
                {
                    Toast.makeText(getActivity(), "支付出错", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * Created anew on each attach so onDetach unregisters the instance that was registered.
     */
    PayResultReceiver payResultReceiver;

    /**
     * Registers on the host activity, not the fragment, so broadcasts reach it while it is
     * attached.
     */
    private void registerReceiver()
    {
        payResultReceiver = new PayResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("pay_by_wx");
        getActivity().registerReceiver(payResultReceiver, filter);
    }

    private void unRegistReceiver()
    {
        getActivity().unregisterReceiver(payResultReceiver);
    }

    /**
     * Registration is tied to attach and removal to detach, so the receiver exists only while an
     * activity is available for its toasts.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        registerReceiver();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        unRegistReceiver();
    }

    /**
     * Builds the WeChat request from the server's prepay_id, a fresh nonce and the current time in
     * seconds, then signs it. Pairs are listed in ascending key order (appid, noncestr, package,
     * partnerid, prepayid, timestamp), and genAppSign joins them in list order, so that order is
     * what gets signed.
     */
    private void genPayReq(JSONObject obj)
    {
        try
        {
            req.appId = "YOUR_WX_APP_ID";
            req.partnerId = "YOUR_WX_PARTNER_ID";
            req.prepayId = obj.getString("prepay_id");
            req.packageValue = "Sign=WXPay";
            req.nonceStr = genNonceStr();
            req.timeStamp = String.valueOf(genTimeStamp());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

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

    /**
     * registerApp is called before sendReq on a fresh API object. The logged result only tells
     * whether the SDK accepted the request, not whether payment succeeded.
     */
    private void sendPayReq()
    {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(getActivity(), null);
        msgApi.registerApp("YOUR_WX_APP_ID");
        boolean result = msgApi.sendReq(req);
        Log.i("pay", result ? "true" : "false");
    }

    /**
     * The nonce is the MD5 digest of a random integer from 0 to 9999 written as text.
     */
    private String genNonceStr()
    {
        Random random = new Random();
        return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
    }

    /**
     * Seconds since the epoch, as the request's timeStamp expects.
     */
    private long genTimeStamp()
    {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Joins pairs as "name=value&" in list order, appends "key=" and the API key, then MD5s and
     * uppercases. Pairs a=1 and b=2 give "a=1&b=2&key=" followed by the key.
     */
    private String genAppSign(List<NameValuePair> params)
    {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < params.size(); i++)
        {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append("YOUR_WX_API_KEY");

        String appSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
        Log.e("orion", appSign);
        return appSign;
    }

    /**
     * call alipay sdk pay. 调用SDK支付
     */
    public void pay(TradeRecordInfo info)
    {
        String totalFee = "";
        if (API.BashUrl.startsWith("http://i"))
        {
            totalFee = "0.01";
        } else
        {
            totalFee = String.format("%.2f", info.getAmount());
        }
        String orderInfo = getOrderInfo(info.getTitle(), String.format("Android %s", info.getRemarks()), totalFee,
                info.getRecordId());
        // 对订单做RSA 签名
        String sign = sign(orderInfo);
        try
        {
            /**
             * 仅需对sign 做URL编码
             */
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        /**
         * 完整的符合支付宝参数规范的订单信息
         */
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

        // The final string is orderInfo, then &sign="<encoded signature>", then &sign_type="RSA".
        // PayTask.pay blocks until the user finishes, so it runs on a new thread and hands its
        // result string to mHandler.
        Runnable payRunnable = new Runnable()
        {

            @Override
            public void run()
            {
                PayTask alipay = new PayTask(getActivity());
                String result = alipay.pay(payInfo);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created without a looper argument, so it binds to the looper of the thread that builds the
     * fragment. Alipay results are therefore handled there, not on the worker thread.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case SDK_PAY_FLAG:
                {
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // The button is re-enabled first. Status "9000" then runs the deposit request,
                    // "8000" shows a "result being confirmed" toast, and any other status shows a
                    // failure toast.
                    payEnd();
                    if (TextUtils.equals(resultStatus, "9000"))
                    {
                        payAll();
                    } else
                    {
                        if (TextUtils.equals(resultStatus, "8000"))
                        {
                            Toast.makeText(getActivity(), "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else
                        {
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
     * create the order info. 创建订单信息
     */
    public String getOrderInfo(String subject, String body, String price, String tradeNO)
    {
        // Builds the Alipay order as name="value" pairs joined by "&". Caller values are placed
        // inside the quotes as given, followed by fixed service, payment type, charset, timeout
        // and return fields. The notify URL is the API base URL followed by the notify path
        // constant.
        String orderInfo = "partner=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";

        // 卖家PID
        orderInfo += "&";
        orderInfo += "seller_id=" + "\"" + "seller@merchant.example" + "\"";

        // 商户网站唯一订单号
        orderInfo += "&";
        orderInfo += "out_trade_no=" + "\"" + tradeNO + "\"";

        // 商品名称
        orderInfo += "&";
        orderInfo += "subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&";
        orderInfo += "body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&";
        orderInfo += "total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&";
        orderInfo += "notify_url=" + "\"" + API.BashUrl + Constants.AliPayNotifyURL + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&";
        orderInfo += "service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&";
        orderInfo += "payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&";
        orderInfo += "_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&";
        // Unpaid trades time out after 30 minutes.
        orderInfo += "it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
        orderInfo += "&";
        orderInfo += "return_url=\"m.alipay.com\"";

        return orderInfo;
    }

    /**
     * get the out_trade_no for an order. 生成商户订单号
     */
    public String getOutTradeNo()
    {
        // Ten characters of month, day, hour, minute and second, followed by the text of a random
        // int (possibly with a leading minus), cut to 15 characters. A random value of -1234567
        // contributes "-1234".
        SimpleDateFormat format = new SimpleDateFormat(
                "MMddHHmmss",
                Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

    /**
     * sign the order info. 对订单信息进行签名
     */
    public String sign(String content)
    {
        // The private key is read from shared preferences on every call and stored in the static
        // Constants.RSA_PRIVATE before signing.
        Constants.RSA_PRIVATE = SharePreferenceUtils.getStringByKey(getActivity(), "private_key", "");
        return SignUtils.sign(content, Constants.RSA_PRIVATE);
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    public String getSignType()
    {
        // Appended after the signature so the SDK knows RSA was used.
        return "sign_type=\"RSA\"";
    }

    /**
     * 取得钱包数据
     */
    private void getWalletData()
    {
        // Builds the JSON body by hand with UserId as a quoted string. On ret 1 it stores the
        // wallet, shows the balance, and sets the amount field. When defaultAmount is above zero,
        // a cash deposit of "1200" prefills 3000 - 1200 = "1800.00", while "3500" leaves the field
        // empty. Exactly "3000" gives "0.00", because only a deposit above 3000 clears the field.
        EmployeeInfo info = UserTool.getUserInfo(getActivity());

        String param = "";
        param += "{";
        param += String.format("\"UserId\":\"%s\"", info.getUserId()); // 用户ID
        param += "}";
        HttpUtil.post(getActivity(), API.PM_Value_GetElectronicWallet, param, new HttpUtil.HttpInterface()
        {

            @Override
            public void onResponsed(String responseString)
            {
                JSONObject object;
                try
                {
                    object = new JSONObject(responseString);
                    if (object.getInt("ret") == 1)
                    {
                        JSONObject result = object.getJSONObject("data");

                        Gson gson = new Gson();
                        walletInfo = gson.fromJson(result.toString(), WalletInfo.class);

                        balance.setText(String.format("钱包可用余额: %s 元", walletInfo.getBalance()));
                        if (defaultAmount > 0)
                        {
                            isOpenChefubao = true;
                            etAmount.setEnabled(true);
                            float bal = Float.parseFloat(walletInfo.getCashDeposit());
                            float needMoney = 3000;
                            if (bal > needMoney)
                            {
                                etAmount.setText("");
                            } else
                            {
                                etAmount.setText(String.format("%.2f", needMoney - bal));
                            }

                        } else
                        {
                            isOpenChefubao = false;
                            etAmount.setEnabled(true);
                            etAmount.setText("");
                        }

                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            // Network errors leave walletInfo as it was, so checkAvailable keeps asking the user
            // to retry.
            @Override
            public void onErrors(VolleyError volleyError)
            {
            }

            @Override
            public void onFinal()
            {
            }

        });
    }

    /**
     * 付款成功后，执行充值任务,充值目的有二：
     * 
     * 1.车付宝开通
     * 
     * 2.余额充值
     */
    private void payAll()
    {
        // Always sends the full entered amount with two decimals and OperationType 3, whatever
        // share the balance covered. The body is built now but posted after the delay on the
        // handler's thread.
        showProgressHUD("正在通讯");
        EmployeeInfo employeeInfo = UserTool.getUserInfo(getActivity());

        // 根据网站要求拼装参数
        final JSONObject requestObject = new JSONObject();
        try
        {
            requestObject.put("UserId", employeeInfo.getUserId());
            requestObject.put("Amount", String.format("%.2f", amount));
            requestObject.put("OperationType", 3);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        // 延迟4秒后再提交充值请求
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // 开始通讯
                String paramsStr = requestObject.toString();

                HttpUtil.post(getActivity(), API.PM_Value_PostCashDeposit, paramsStr, new HttpUtil.HttpInterface()
                {

                    @Override
                    public void onResponsed(String responseString)
                    {
                        Log.i("HttpUtil", responseString);
                        // The user may have left the screen during the 4 s: the request has reached
                        // the server all the same, and there is no screen left to answer on.
                        if (getActivity() == null)
                        {
                            return;
                        }
                        try
                        {
                            JSONObject res = new JSONObject(responseString);
                            if (res.getInt("ret") == 1)
                            {
                                if (isOpenChefubao)
                                {
                                    // Either success dialog closes the host activity when
                                    // dismissed.
                                    DialogUtil.showDialog(getActivity(), "车付宝开通成功", "确定", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            getActivity().finish();
                                        }
                                    });
                                } else
                                {
                                    DialogUtil.showDialog(getActivity(), "充值成功", "确定", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            getActivity().finish();
                                        }
                                    });
                                }
                            } else
                            {
                                DialogUtil.showDialog(getActivity(), res.getString("msg"), "我知道了", null);
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrors(VolleyError volleyError)
                    {
                        if (getActivity() == null)
                        {
                            return;
                        }
                        DialogUtil.showDialog(getActivity(), "网络连接失败。", "我知道了", null);
                    }

                    @Override
                    public void onFinal()
                    {
                        // Runs after either reply, so the HUD is closed and confirm re-enabled
                        // whatever the result.
                        payEnd();
                    }

                }); // end HttpUtil.post

            }

        }, 4000);
    }
}
