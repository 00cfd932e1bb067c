/*
 * Lets a user reset a forgotten password by phone number: one button requests an SMS code and the
 * other submits the phone number, the code and a new password. Requesting a code posts the phone
 * number. Once the server answers, beginCountDown gives the button a no-op listener and starts a
 * worker thread. That thread sends one message per second to the handle Handler, which relabels
 * the button and, at zero, makes the fragment its listener again. Submitting first runs
 * checkAvailable, which copies all four inputs into the shared String fields that the request body
 * is then built from. A ret of 1 closes the activity once the user confirms the success dialog.
 */
package obbetix.com.cn.welcome;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.BaseFragment;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.customview.WarningHint;
import obbetix.util.AppUtils;
import obbetix.util.DialogUtil;
import obbetix.util.HttpUtil;
import com.android.volley.VolleyError;

public class ForgetPswFragment extends BaseFragment implements View.OnClickListener {

    private Button getVerifyCodeButton;
    EditText etPhone;
    EditText etVerifyCode;
    EditText etNewPsw;
    EditText etNewPswConfirm;
    /**
     * These hold the last values read from the inputs. Submitting reads them only after
     * checkAvailable has refreshed them, so a number typed for an earlier code request is
     * overwritten before it is sent.
     */
    String phoneNum;
    String verifyCode;
    String newPsw;
    String newPswConfirm;
    /**
     * The worker thread tags its messages with this value, and the handler reacts only to it;
     * messages with any other value fall through to the default branch.
     */
    private final static int MSSSAGE_COUNT = 1111;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgetpsw, container, false);
        initSubViews(view);
        return view;
    }

    private void initSubViews(View view) {
        this.setNavTitle(view, "忘记密码", true);
        // Every WarningHint call in this fragment targets rootLayout, a BaseFragment member, and
        // this call receives the inflated view before any click can reach onClick.
        getRootLayout(view);
        View btnSubmit = view.findViewById(R.id.forget_submit);
        btnSubmit.setOnClickListener(this);
        // The button is kept in a field because beginCountDown swaps its listener and the handler
        // relabels it and restores it.
        getVerifyCodeButton = (Button) view.findViewById(R.id.forget_get_verifycode);
        getVerifyCodeButton.setOnClickListener(this);
        etPhone = (EditText) view.findViewById(R.id.forget_input_phonenum);
        etVerifyCode = (EditText) view.findViewById(R.id.forget_input_verifycode);
        etNewPsw = (EditText) view.findViewById(R.id.forget_input_newpsw);
        etNewPswConfirm = (EditText) view.findViewById(R.id.forget_input_newpsw_confirm);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.forget_get_verifycode:
                phoneNum = etPhone.getText().toString();
                // An invalid number stops the request before any progress HUD is shown, so there
                // is nothing to dismiss on this path.
                boolean isPhone = AppUtils.isMobileNum(phoneNum);
                if (!isPhone) {
                    WarningHint.showInLayout(rootLayout, getActivity(), "请输入正确的手机号码");
                    return;
                }
                AppUtils.dismissKeyboard(getActivity());
                showProgressHUD("验证码发送中");
                String param = "{\"MobilePhone\":\"%s\"}";
                // The checked number is placed directly into the JSON text; for example
                // 13912345678 becomes {"MobilePhone":"13912345678"}.
                param = String.format(param, phoneNum);
                HttpUtil.post(getActivity(), API.PM_Value_PostSendSMS, param, new HttpUtil.HttpInterface() {
                    @Override
                    public void onResponsed(String responseString) {
                        // The countdown starts only when a response arrives. On failure onErrors
                        // shows a message and the button stays clickable.
                        // onFinal hides the progress HUD either way.
                        beginCountDown();
                        // Moves the cursor to the code input so the user can type the code from
                        // the SMS.
                        etVerifyCode.requestFocus();
                    }

                    @Override
                    public void onErrors(VolleyError volleyError) {
                        DialogUtil.showDialog(getActivity(), "网络错误", "确认", null);
                    }

                    @Override
                    public void onFinal() {
                        dismissProgressHUD();
                    }
                });
                break;
            case R.id.forget_submit:
                boolean available = checkAvailable();
                if (available) {
                    String paramStr;
                    try {
                        // JSONObject quotes and escapes each value, so a password containing a
                        // double quote still produces a valid body.
                        paramStr = new JSONObject()
                                .put("MobilePhone", phoneNum)
                                .put("AuthCode", verifyCode)
                                .put("Password", newPsw)
                                .toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtil.showDialog(getActivity(), "修改失败", "确认", null);
                        // Leaves the switch before any HUD or request, so only the failure dialog
                        // appears.
                        break;
                    }
                    showProgressHUD("通讯中...");
                    HttpUtil.post(getActivity(), API.PM_Value_GetPassword, paramStr, new HttpUtil.HttpInterface() {
                        @Override
                        public void onResponsed(String responseString) {
                            try {
                                JSONObject object = new JSONObject(responseString);
                                // If "ret" is missing or not a number, getInt throws and the catch
                                // below shows the generic failure dialog instead.
                                int ret = object.getInt("ret");
                                if (ret == 1) {
                                    DialogUtil.showDialog(getActivity(), "修改成功",
                                            "确认", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The activity closes only when the user taps the
                                                    // dialog's button, not when the response arrives.
                                                    getActivity().finish();
                                                }
                                            });
                                } else {
                                    // The server's own "msg" text is shown; if that key is
                                    // missing, getString throws and the catch shows "修改失败"
                                    // instead.
                                    DialogUtil.showDialog(getActivity(), object.getString("msg"), "确认", null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                DialogUtil.showDialog(getActivity(), "修改失败", "确认", null);
                            }
                        }

                        @Override
                        public void onErrors(VolleyError volleyError) {
                            DialogUtil.showDialog(getActivity(), "网络错误", "确认", null);
                        }

                        @Override
                        public void onFinal() {
                            dismissProgressHUD();
                        }
                    });
                }
                break;
        }
    }

    /**
     * 检测输入是否符合规范
     * @return 输入是否合法, true-合法
     */
    private boolean checkAvailable() {
        // Checks stop at the first failure, so only one warning shows at a time. For example,
        // phone "123" with an empty code shows "请输入验证码", because an empty code is checked before
        // the phone format.
        boolean valid = false;
        phoneNum = etPhone.getText().toString();
        verifyCode = etVerifyCode.getText().toString();
        newPsw = etNewPsw.getText().toString();
        newPswConfirm = etNewPswConfirm.getText().toString();
        if(phoneNum.length()==0){
            WarningHint.showInLayout(rootLayout, getActivity(),"请输入你的手机号码");
        }else if(verifyCode.length()==0){
            WarningHint.showInLayout(rootLayout, getActivity(),"请输入验证码");
        }else if(!AppUtils.isMobileNum(phoneNum)){
            WarningHint.showInLayout(rootLayout, getActivity(),"请输入正确的手机号码");
        }else if(newPsw.length()==0){
            WarningHint.showInLayout(rootLayout, getActivity(),"请输入新的密码");
        }else if(newPswConfirm.length()==0){
            WarningHint.showInLayout(rootLayout, getActivity(),"请再次输入新的密码");
        }else if(!newPswConfirm.equals(newPsw)){
            WarningHint.showInLayout(rootLayout, getActivity(),"两次输入的密码不一致");
        }else if(!AppUtils.isValidPassword(newPsw)){
            WarningHint.showInLayout(rootLayout, getActivity(),"密码必须为英文字母混合数字");
        }else if(newPswConfirm.length()<6){
            WarningHint.showInLayout(rootLayout, getActivity(),"密码长度不能小于6位数");
        }else{
            valid = true;
        }
        return valid;
    }

    private void beginCountDown() {
        // While the countdown runs, taps on the button do nothing; the handler puts the fragment
        // back as listener when the count reaches zero.
        getVerifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        new Thread(new Runnable() {
            public void run() {
                // Counts from 60 down to 0 inclusive, so 61 messages are sent one second apart,
                // spanning about 60 seconds.
                int countTime = 60;
                while (countTime > -1) {
                    // The remaining seconds travel in arg1. sendToTarget queues the message on
                    // handle, so the button is changed on the handler's thread and not on this
                    // worker.
                    handle.obtainMessage(MSSSAGE_COUNT, countTime, 0).sendToTarget();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt is only logged; the loop still decrements and carries on to
                        // zero.
                        e.printStackTrace();
                    }
                    countTime--;
                }
            }
        }).start();
    }

    /**
     * A Handler built with no arguments uses the Looper of the thread that constructs the
     * fragment, and that is where handleMessage runs.
     */
    final Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSSSAGE_COUNT:
                    int count = msg.arg1;
                    if (getVerifyCodeButton != null)
                        getVerifyCodeButton.setText("剩余 " + count + "秒");
                    // At zero, the no-op listener set in beginCountDown is replaced by the
                    // fragment and the original label returns, so a new code can be requested.
                    if (count == 0 && getVerifyCodeButton != null) {
                        getVerifyCodeButton.setOnClickListener(ForgetPswFragment.this);
                        getVerifyCodeButton.setText("获取验证码");
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
