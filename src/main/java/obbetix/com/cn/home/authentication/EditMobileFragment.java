/*
 * Lets a signed-in user change the mobile number on the account and set a new password in the same
 * request. Tapping the code button checks the typed number and posts it to the SMS endpoint. Once
 * a reply comes back, it starts a 60-second countdown that blocks the button by swapping in an
 * empty listener. A background thread sends each remaining second to the Handler, which updates
 * the label and makes this fragment the listener again at zero. Submit reads all four fields
 * through checkAvailable, posts number, code, password and user id, and closes the activity after
 * the success dialog.
 */
package obbetix.com.cn.home.authentication;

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
import obbetix.model.EmployeeInfo;
import obbetix.util.AppUtils;
import obbetix.util.DialogUtil;
import obbetix.util.HttpUtil;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

/**
 * 修改手机号
 */
public class EditMobileFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Message code shared by the counting thread in beginCountDown and the Handler; handleMessage
     * ignores any other what value.
     */
    private static final int MSSSAGE_COUNT = 1111; //倒计时消息
    private Button getVerifyCodeButton;//获取验证码
    /**
     * Bound in initSubViews, so onClick and checkAvailable rely on onCreateView having run first.
     */
    EditText etPhone, etVerifyCode, etNewPsw, etNewPswConfirm;

    /**
     * phoneNum is written both by the code button and by checkAvailable, so the submitted number
     * is whatever the field holds at submit time, not necessarily the one the code was sent to.
     */
    String phoneNum, verifyCode, newPsw, newPswConfirm;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editmobile, container, false);
        initSubViews(view);
        return view;
    }

    private void initSubViews(View view) {
        // getRootLayout sets up rootLayout, which every WarningHint call in this class draws into,
        // so it must run before any hint can be shown.
        setNavTitle(view, "手机号修改", true);
        getRootLayout(view);
        view.findViewById(R.id.editmobile_submit).setOnClickListener(this);
        // Kept in a field because beginCountDown and the Handler later change its text and click
        // listener.
        getVerifyCodeButton = (Button) view.findViewById(R.id.editmobile_get_verifycode);
        getVerifyCodeButton.setOnClickListener(this);

        etPhone = (EditText) view.findViewById(R.id.editmobile_input_phonenum);
        etVerifyCode = (EditText) view.findViewById(R.id.editmobile_input_verifycode);
        etNewPsw = (EditText) view.findViewById(R.id.editmobile_input_newpsw);
        etNewPswConfirm = (EditText) view.findViewById(R.id.editmobile_input_newpsw_confirm);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.editmobile_get_verifycode: {
                //验证码
                phoneNum = etPhone.getText().toString();
                // An invalid number only shows a hint; no request is sent and the countdown does
                // not start.
                if (AppUtils.isMobileNum(phoneNum)) {
                    AppUtils.dismissKeyboard(getActivity());
                    showProgressHUD("验证码发送中");
                    // The JSON body is built by plain text formatting; the number put in has
                    // already passed isMobileNum.
                    String param = "{\"MobilePhone\":\"%s\"}";
                    param = String.format(param, phoneNum);
                    HttpUtil.post(getActivity(), API.PM_Value_PostSendSMS, param, new HttpUtil.HttpInterface() {
                        @Override
                        public void onResponsed(String responseString) {
                            // The countdown starts only after a response arrives. On failure
                            // onErrors shows a message and the button stays clickable.
                            beginCountDown(); //开启倒计时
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
                } else {
                    WarningHint.showInLayout(rootLayout, getActivity(), "请输入正确的手机号码");
                }
                break;
            }
            case R.id.editmobile_submit: {
                //提交
                boolean available = checkAvailable();
                // On a failed check, checkAvailable has already shown its hint, so nothing more
                // happens here.
                if (available) {
                    showProgressHUD("通讯中...");
                    EmployeeInfo info = UserTool.getUserInfo(getActivity());
                    //构建提交数据
                    JSONObject paramObject = new JSONObject();
                    try {
                        paramObject.put("MobilePhone", phoneNum);
                        paramObject.put("AuthCode", verifyCode);
                        paramObject.put("Password", newPsw);
                        // The user id is sent as a string, taken from the user record held by
                        // UserTool.
                        paramObject.put("UserId", String.valueOf(info.getUserId()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String paramStr = paramObject.toString();
                    HttpUtil.post(getActivity(), API.PM_Value_PostModifyUserMobilePhone, paramStr, new HttpUtil.HttpInterface() {

                        @Override
                        public void onResponsed(String responseString) {
                            try {
                                JSONObject object = new JSONObject(responseString);
                                // ret equal to 1 means success; any other value shows the server's
                                // msg text as the dialog message.
                                if (object.getInt("ret") == 1) {
                                    //更新成功
                                    DialogUtil.showDialog(getActivity(), "修改成功", "确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The activity closes only when the user confirms the
                                            // success dialog, not as soon as the reply arrives.
                                            getActivity().finish();
                                        }
                                    });
                                } else {
                                    DialogUtil.showDialog(getActivity(), object.getString("msg"), "确认", null);
                                }
                            } catch (JSONException e) {
                                // A reply that is not JSON, or lacks ret or msg, ends up here and
                                // shows a generic failure dialog.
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
                            // The progress HUD opened before the request is closed only in this
                            // callback.
                            dismissProgressHUD();
                        }
                    });
                }

                break;
            }
            default:
                break;
        }
    }

    /**
     * 检查
     */
    private boolean checkAvailable() {
        // Checks run in a fixed order and only the first failing one shows its hint. Example:
        // phone "138", code "1234" passes both emptiness checks, then fails isMobileNum and shows
        // the wrong-number hint.
        boolean available = false;
        phoneNum = etPhone.getText().toString();
        verifyCode = etVerifyCode.getText().toString();
        newPsw = etNewPsw.getText().toString();
        newPswConfirm = etNewPswConfirm.getText().toString();
        if (phoneNum.length() == 0) {
            WarningHint.showInLayout(rootLayout, getActivity(), "请输入你的手机号码");
        } else if (verifyCode.length() == 0) {
            WarningHint.showInLayout(rootLayout, getActivity(), "请输入验证码");
        } else if (!AppUtils.isMobileNum(phoneNum)) {

            WarningHint.showInLayout(rootLayout, getActivity(), "请输入正确的手机号码");
        } else if (newPsw.length() == 0) {
            WarningHint.showInLayout(rootLayout, getActivity(), "请输入新的密码");
        } else if (newPswConfirm.length() == 0) {
            WarningHint.showInLayout(rootLayout, getActivity(), "请再次输入新的密码");
        } else if (!newPswConfirm.equals(newPsw)) {
            WarningHint.showInLayout(rootLayout, getActivity(), "两次输入的密码不一致");
        } else if (!AppUtils.isValidPassword(newPsw)) {
            WarningHint.showInLayout(rootLayout, getActivity(), "密码必须为英文字母混合数字");
        } else if (newPswConfirm.length() < 6) {
            WarningHint.showInLayout(rootLayout, getActivity(), "密码长度不能小于6位数");
        } else {
            available = true;
        }

        return available;
    }

    /**
     * 更新验证码按钮
     */

    final Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSSSAGE_COUNT: {
                    // arg1 carries the seconds left. The first message shows "剩余 60秒", and at 0
                    // the label is replaced by the original text.
                    int count = msg.arg1;
                    getVerifyCodeButton.setText("剩余 " + count + "秒");
                    if (count == 0) {
                        // Making this fragment the listener again undoes the no-op listener set in
                        // beginCountDown, which lets the button request a new code.
                        getVerifyCodeButton.setOnClickListener(EditMobileFragment.this);
                        getVerifyCodeButton.setText("获取验证码");
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 开始倒计时
     */
    private void beginCountDown() {
        // Taps during the countdown reach this empty listener and do nothing; the button itself
        // stays enabled.
        getVerifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                // i runs from 60 down to 0 inclusive, giving 61 messages about one second apart,
                // so the button is usable again roughly 60 seconds after the reply.
                for (int i = 60; i > -1; i--) {
                    Message message = handle.obtainMessage(MSSSAGE_COUNT, i, 0);
                    message.sendToTarget();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        }).start();
    }
}
