/*
 * Lets the user release part of a frozen deposit. On view creation it posts the user's id to fetch
 * the wallet, stores the parsed WalletInfo in a field and shows the releasable deposit as the
 * input hint. Pressing submit checks the typed amount against that stored deposit and asks for
 * confirmation in an ActionSheet. Only on confirm does it post the amount with the user id, then
 * show the reply in a dialog; on success the dialog's button returns via back(). Until the wallet
 * reply has arrived, walletInfo is null and submit does nothing.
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

public class Unfrezzfragment extends BaseFragment implements View.OnClickListener {

    /**
     * The amount input; once the wallet loads, its hint also carries the current deposit.
     */
    EditText editText;
    /**
     * Null until requestData gets a ret of 1; unfrezz reads its deposit as the upper bound for the
     * amount.
     */
    WalletInfo walletInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_unfrezz, container, false);
        setNavTitle(view, "保证金解冻", true);
        getRootLayout(view);
        editText = (EditText) view.findViewById(R.id.unfrezz_amount);
        view.findViewById(R.id.unfrezz_submit).setOnClickListener(this);
        // The fetch starts only after editText is bound, because the response writes into its
        // hint.
        requestData();
        return view;
    }

    private void requestData() {
        EmployeeInfo myInfo = UserTool.getUserInfo(getActivity());
        String param = String.format("{\"UserId\":\"%s\"}", myInfo.getUserId());
        HttpUtil.post(getActivity(), API.PM_Value_GetElectronicWallet, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    // Only ret 1 is handled; any other ret or a network error leaves walletInfo
                    // null and the hint unchanged, so submit stays inert.
                    if (object.getInt("ret") == 1) {
                        JSONObject result = object.getJSONObject("data");
                        Gson gson = new Gson();
                        walletInfo = gson.fromJson(result.toString(), WalletInfo.class);
                        editText.setHint(String.format("可解冻金额 %s", walletInfo.getCashDeposit()));
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the screen shows no error.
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
        int id = v.getId();
        switch (id) {
            case R.id.unfrezz_submit:
                unfrezz();
                break;
        }
    }

    private void unfrezz() {
        final String amount = editText.getText().toString();
        // Empty input or a wallet not yet loaded makes the tap a silent no-op.
        if (amount.length() > 0 && walletInfo != null) {
            try {
                // Both values are parsed here only to validate; a non-number in either, such as
                // "abc", lands in the catch below.
                float amountValue = Float.parseFloat(amount);
                //解冻金额不能超过冻结的保证金
                float cashDeposit = Float.parseFloat(walletInfo.getCashDeposit());
                // An amount equal to the deposit passes: against a deposit of "100", an input of
                // 150 warns and returns without any request, while 100 goes on.
                if (amountValue > cashDeposit) {
                    WarningHint.showInLayout(rootLayout, getActivity(), "解冻金额不能大于冻结金额");
                    return;
                }
            } catch (Exception e) {
                WarningHint.showInLayout(rootLayout, getActivity(), "输入金额错误");
                return;
            }

            // The request is deferred until the user confirms in this sheet; cancel only closes
            // it.
            ActionSheet actionSheet = new ActionSheet(getActivity());
            actionSheet.setConfirmListener(new ActionSheet.ActionSheetConfirmListener() {
                @Override
                public void onConfirm() {
                    showProgressHUD("正在通讯");
                    EmployeeInfo employeeInfo = UserTool.getUserInfo(getActivity());
                    JSONObject requestObject = new JSONObject();
                    try {
                        requestObject.put("UserId", employeeInfo.getUserId());
                        // The amount is reformatted to two decimals, so an input of "12.5" is sent
                        // as "12.50"; this parse cannot fail because the same string already
                        // parsed above.
                        requestObject.put("Amount", String.format("%.2f", Float.parseFloat(amount)));
                        requestObject.put("OperationType", 4);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String paramsStr = requestObject.toString();
                    HttpUtil.post(getActivity(), API.PM_Value_PostCashDeposit, paramsStr, new HttpUtil.HttpInterface() {
                        @Override
                        public void onResponsed(String responseString) {
                            Log.i("HttpUtil", responseString);
                            try {
                                JSONObject res = new JSONObject(responseString);
                                // On ret 1 a success dialog appears whose button calls back(); any
                                // other ret shows the server's msg text instead.
                                if (res.getInt("ret") == 1) {
                                    DialogUtil.showDialog(getActivity(), "解冻成功。", "确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            back();
                                        }
                                    });
                                } else {
                                    DialogUtil.showDialog(getActivity(), res.getString("msg"), "我知道了", null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onErrors(VolleyError volleyError) {
                            DialogUtil.showDialog(getActivity(), "网络连接失败。", "我知道了", null);
                        }

                        @Override
                        public void onFinal() {
                            // Hides the progress HUD opened in onConfirm.
                            dismissProgressHUD();
                        }
                    });
                }

                @Override
                public void onCancel() {
                }
            });
            actionSheet.showMenuWithTitle(String.format("提示:当保证金余额小于 %d 时，车付宝将暂停。", 3000), "确定", "取消");

        }
    }
}
