/*
 * Lets the user change the login password by entering the old one and the new one twice. Submit
 * runs checkAvailable, which reads the three fields into the string fields and shows the hint for
 * the first failing check. Only when every check passes is the user id taken from UserTool and the
 * old and new passwords posted. A reply with ret 1 shows a success dialog whose button closes the
 * activity. Any other reply shows the server's msg, and a reply that cannot be parsed shows a
 * generic failure.
 */
package obbetix.com.cn.home.authentication;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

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
 * 修改密码
 */
public class EditPswFragment extends BaseFragment implements View.OnClickListener {

    private ScrollView scrollView;
    /**
     * The original-password field is the view with id editpsw_input_phonenum.
     */
    EditText etOringalPsw, etNewPsw, etNewPswConfirm;

    /**
     * Filled only by checkAvailable, so onClick must call it before building the request body.
     */
    String oringalPsw, newPsw, newPswConfirm;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editpsw, container, false);
        initSubViews(view);
        return view;
    }

    private void initSubViews(View view) {
        setNavTitle(view, "修改密码", true);
        // Sets up rootLayout, which every WarningHint in checkAvailable draws into.
        getRootLayout(view);
        view.findViewById(R.id.editpsw_submit).setOnClickListener(this);
        etOringalPsw = (EditText) view.findViewById(R.id.editpsw_input_phonenum);
        etNewPsw = (EditText) view.findViewById(R.id.editpsw_input_newpsw);
        etNewPswConfirm = (EditText) view.findViewById(R.id.editpsw_input_newpsw_confirm);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.editpsw_submit: {
                boolean available = checkAvailable();
                // A failed check has already shown its hint, so no request is sent.
                if (available) {
                    showProgressHUD("通讯中...");
                    EmployeeInfo info = UserTool.getUserInfo(getActivity());
                    //构建提交数据
                    JSONObject paramObject = new JSONObject();
                    try {
                        paramObject.put("OldPassword", oringalPsw);
                        paramObject.put("NewPassword", newPsw);
                        // The user id comes from UserTool and is sent as a string.
                        paramObject.put("UserId", String.valueOf(info.getUserId()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String paramStr = paramObject.toString();
                    HttpUtil.post(getActivity(), API.PM_Value_PostModifyPassword, paramStr, new HttpUtil.HttpInterface() {

                        @Override
                        public void onResponsed(String responseString) {
                            try {
                                JSONObject object = new JSONObject(responseString);
                                // ret equal to 1 means success; any other value shows the server's
                                // msg text.
                                if (object.getInt("ret") == 1) {
                                    //修改成功
                                    DialogUtil.showDialog(getActivity(), "修改成功", "确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The activity closes only after the user confirms the
                                            // success dialog.
                                            getActivity().finish();
                                        }
                                    });
                                } else {
                                    DialogUtil.showDialog(getActivity(), object.getString("msg"), "确认", null);
                                }
                            } catch (JSONException e) {
                                // A reply that is not JSON, or lacks ret or msg, shows a generic
                                // failure dialog.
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
        // Checks run in a fixed order and only the first failure is shown. Example: old "abc", new
        // "abc123", confirm "abc124" passes the three emptiness checks and then shows the mismatch
        // hint.
        boolean available = false;
        oringalPsw = etOringalPsw.getText().toString();
        newPsw = etNewPsw.getText().toString();
        newPswConfirm = etNewPswConfirm.getText().toString();
        if (oringalPsw.length() == 0) {
            WarningHint.showInLayout(rootLayout, getActivity(), "请输入原始密码");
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

}
