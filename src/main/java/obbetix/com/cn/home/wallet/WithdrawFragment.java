/*
 * Lets the user ask to withdraw wallet balance to an Alipay account. onCreateView loads the
 * balance through requestData, which stores it in walletInfo and shows it as the amount hint. On
 * submit, checkAvailable checks the account, the amount and the balance, an ActionSheet asks for
 * confirmation, and withdraw posts the request and shows the server's answer in a dialog. Until
 * the balance request succeeds, walletInfo stays null, so validation refuses and fetches again.
 */
package obbetix.com.cn.home.wallet;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.BaseFragment;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.customview.ActionSheet;
import obbetix.customview.WarningHint;
import obbetix.model.EmployeeInfo;
import obbetix.model.WalletInfo;
import obbetix.util.DialogUtil;
import obbetix.util.HttpUtil;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

public class WithdrawFragment extends BaseFragment implements View.OnClickListener {

    EditText alipayAccount;
    EditText withdrawAmount;
    /**
     * Null until requestData succeeds; checkAvailable compares the entered amount with its balance
     * string.
     */
    WalletInfo walletInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_withdraw, container, false);
        setNavTitle(view, "申请提现", true);
        getRootLayout(view);

        alipayAccount = (EditText) view.findViewById(R.id.withdraw_alipay_acc);
        withdrawAmount = (EditText) view.findViewById(R.id.withdraw_amount);
        view.findViewById(R.id.withdraw_submit).setOnClickListener(this);

        requestData();

        return view;
    }

    /**
     * The body is built by hand as {"UserId":"<id>"}, sending the id as a JSON string. On a ret
     * other than 1, unparsable JSON or a network error, nothing is shown and walletInfo keeps its
     * previous value.
     */
    private void requestData() {
        EmployeeInfo info = UserTool.getUserInfo(getActivity());
        String param = "";
        param += "{";
        param += String.format("\"UserId\":\"%s\"", info.getUserId());
        param += "}";

        HttpUtil.post(getActivity(), API.PM_Value_GetElectronicWallet, param, new HttpUtil.HttpInterface() {


            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    if (object.getInt("ret") == 1) {
                        JSONObject result = object.getJSONObject("data");
                        Gson gson = new Gson();
                        walletInfo = gson.fromJson(result.toString(), WalletInfo.class);

                        withdrawAmount.setHint(String.format("可提现余额 %s", walletInfo.getBalance()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onErrors(VolleyError volleyError) {

            }

            @Override
            public void onFinal() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Confirmation is asked only after validation passes; withdraw runs only from onConfirm,
        // and cancelling does nothing.
        switch (v.getId()) {
            case R.id.withdraw_submit: {
                if (checkAvailable()) {
                    ActionSheet actionSheet = new ActionSheet(getActivity());
                    actionSheet.setConfirmListener(new ActionSheet.ActionSheetConfirmListener() {

                        @Override
                        public void onConfirm() {
                            withdraw();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    actionSheet.showMenuWithTitle("确认提现？", "确定", "取消");
                }
            }
            break;
        }
    }

    /**
     * The amount is sent as the raw field text, not the parsed float, so "10.5" goes exactly as
     * typed; AccountType is always 1 and AccountName comes from the stored user's getLinkMan.
     */
    private void withdraw() {
        showProgressHUD("正在通讯");
        EmployeeInfo employeeInfo = UserTool.getUserInfo(getActivity());
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("UserId", employeeInfo.getUserId());
            requestObject.put("Amount", withdrawAmount.getText().toString());
            requestObject.put("AccountType", 1);
            requestObject.put("AccountName", employeeInfo.getLinkMan());
            requestObject.put("AccountNumber", alipayAccount.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String paramsStr = requestObject.toString();

        HttpUtil.post(getActivity(), API.PM_Value_PostWithdrawalsApply, paramsStr, new HttpUtil.HttpInterface() {

            @Override
            public void onResponsed(String responseString) {
                Log.i("HttpUtil", responseString);
                try {

                    JSONObject res = new JSONObject(responseString);
                    if (res.getInt("ret") == 1) {

                        // On success the dialog button leaves the page through back(); a refusal
                        // shows the server's msg and keeps the form filled.
                        DialogUtil.showDialog(getActivity(), "提现申请成功，2个工作日内到账.", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                back();
                            }
                        });
                    } else {
                        DialogUtil.showDialog(getActivity(), res.getString("msg"), "我知道了", null);
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed may still mean the request went through, so
                    // the message calls the result unknown rather than failed.
                    e.printStackTrace();
                    DialogUtil.showDialog(getActivity(), "提现申请结果未知，请稍后查询。", "我知道了", null);
                }
            }

            @Override
            public void onErrors(VolleyError volleyError) {
                DialogUtil.showDialog(getActivity(), "网络连接失败。", "我知道了", null);
            }

            @Override
            public void onFinal() {
                // The HUD that withdraw shows at its start is dismissed only here.
                dismissProgressHUD();
            }
        });
    }

    /**
     * Checks run in this order: non-empty account, non-empty amount, an amount that parses and is
     * above zero, a loaded balance, and an amount not above the balance; only the first failing
     * check shows a hint. With a balance of "50.00", input 60 fails the last check and "abc" lands
     * in the catch. A balance string that does not parse also ends in the catch and shows the
     * amount hint.
     */
    private boolean checkAvailable() {
        boolean b = false;

        if (alipayAccount.getText().toString().length() <= 0) {
            WarningHint.showInLayout(rootLayout, getActivity(), "请输入的正确的支付宝账号");
        } else {
            if (withdrawAmount.getText().toString().length() <= 0) {
                WarningHint.showInLayout(rootLayout, getActivity(), "请输入的正确的金额");
            } else {
                try {
                    float money = Float.parseFloat(withdrawAmount.getText().toString());
                    if (money <= 0.0f) {
                        WarningHint.showInLayout(rootLayout, getActivity(), "请输入的正确的金额");
                    } else {
                        if (walletInfo == null) {
                            WarningHint.showInLayout(rootLayout, getActivity(), "余额获取失败，请稍后重试");
                            requestData();
                        } else if (money > Float.parseFloat(walletInfo.getBalance())) {
                            WarningHint.showInLayout(rootLayout, getActivity(), "提现金额不能大于余额");
                        } else {
                            b = true;
                        }
                    }
                } catch (Exception e) {
                    WarningHint.showInLayout(rootLayout, getActivity(), "请输入的正确的金额");
                    e.printStackTrace();
                }
            }
        }

        return b;
    }
}
