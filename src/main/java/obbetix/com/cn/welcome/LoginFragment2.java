/*
 * Drives the phone-and-password login screen: it wires the buttons, checks the inputs, posts the
 * credentials and, after a successful login, runs a chain of requests. A successful login stores
 * the user and a token, then getFriendList refreshes the stored friends, and its onFinal calls
 * updateAppConfig and opens MainActivity. updateAppConfig fetches the push configuration, stamps
 * it with this device's registration ID and type, and passes it to changeUserConfig, which posts
 * it back. Each step reads the user saved by the step before, so the order matters. The progress
 * indicator shown at submit is dismissed either on a failed login or in the friend-list onFinal.
 */
package obbetix.com.cn.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.BaseFragment;
import obbetix.com.cn.activity.WelcomeActivity;
import obbetix.com.cn.obbetix.MainActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.constant.Constant;
import obbetix.customview.ActionSheet;
import obbetix.customview.WarningHint;
import obbetix.model.EmployeeInfo;
import obbetix.model.UserAppConfig;
import obbetix.util.AppUtils;
import obbetix.util.DialogUtil;
import obbetix.util.HttpUtil;
import obbetix.util.SharePreferenceUtils;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

public class LoginFragment2 extends BaseFragment implements View.OnClickListener {
    /**
     * Filled by checkInput from the phone field and read when the login body is built, so
     * checkInput must run before the request is formatted.
     */
    private String account;
    /**
     * Filled by checkInput from the password field; it is escaped with JSONObject.quote when the
     * login body is built.
     */
    private String psw;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login2,container,false);
        initSubViews(rootView);
        return rootView;
    }

    private void initSubViews(View rootView) {
        rootView.findViewById(R.id.login_call1).setOnClickListener(this);
        rootView.findViewById(R.id.login_call2).setOnClickListener(this);
        rootView.findViewById(R.id.login_forget_psw).setOnClickListener(this);
        rootView.findViewById(R.id.login_submit).setOnClickListener(this);
        rootView.findViewById(R.id.login_regist).setOnClickListener(this);
        rootView.findViewById(R.id.login_guangguang).setOnClickListener(this);
        // Sets rootLayout, which checkInput and WarningHint use later; it must run before any
        // submit click.
        getRootLayout(rootView);
        TextView account = (TextView) rootView.findViewById(R.id.login_input_tel);
        TextView psw = (TextView) rootView.findViewById(R.id.login_input_psw);
        // Prefill test credentials when running against the test server
        if (API.BashUrl.startsWith("http://i")) {
            account.setText("13800000000");
            psw.setText("TEST_PASSWORD");
        }
    }

    @Override
    public void onClick(View v) {
        int _id = v.getId();
        switch (_id) {
            case R.id.login_call1:
            case R.id.login_call2:
                // Both call buttons share one confirmation sheet; the call is placed only from
                // onConfirm, and cancelling does nothing.
                ActionSheet actionSheet = new ActionSheet(getActivity());
                actionSheet.setConfirmListener(new ActionSheet.ActionSheetConfirmListener() {
                    @Override
                    public void onConfirm() {
                        AppUtils.makePhoneCall("400-000-0000",getActivity());
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                actionSheet.showMenuWithTitle("400-000-0000", "确定", "取消");
                break;
            case R.id.login_forget_psw:
                // Opens the same activity as registration; only the "type" extra differs, carrying
                // the screen constant for that activity to act on.
                Intent fintent = new Intent();
                fintent.setClass(getActivity(), WelcomeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type",Constant.FRAGMENTTYPE_FORGETPSW);
                fintent.putExtras(bundle);
                startActivity(fintent);
                break;
            case R.id.login_regist:
                Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                Bundle reg_bundle = new Bundle();
                reg_bundle.putInt("type",Constant.FRAGMENTTYPE_REGIST);
                intent.putExtras(reg_bundle);
                startActivity(intent);
                break;
            case R.id.login_guangguang:
                back();
                break;
            case R.id.login_submit:
                // On invalid input checkInput has already shown a hint, so nothing is sent and no
                // progress indicator appears.
                if (checkInput(rootLayout)) {
                    MobclickAgent.onEvent(getActivity(), "umeng_login");
                    showProgressHUD("加载中");
                    // The account is wrapped in literal quotes, but the password slot has none
                    // because JSONObject.quote adds its own quotes and escapes. For example, a
                    // password of a"b becomes "a\"b".
                    String paramsStr = "{\"MobilePhone\":\"%s\",\"Password\":%s}";
                    paramsStr = String.format(paramsStr, account, JSONObject.quote(psw));
                    HttpUtil.post(getActivity(), API.PM_Value_LoginRegUser, paramsStr, new HttpUtil.HttpInterface() {
                        @Override
                        public void onResponsed(String responseString) {
                            try {
                                JSONObject object = new JSONObject(responseString);
                                int ret = object.getInt("ret");
                                // On success the progress indicator stays up: it is only dismissed
                                // later, in getFriendList's onFinal.
                                if (ret == 1) {
                                    JSONObject result = object.getJSONObject("data");
                                    Gson gson = new Gson();
                                    EmployeeInfo info = gson.fromJson(result.toString(), EmployeeInfo.class);
                                    Log.i("user","before save ----- "+info.toString());
                                    // The stored user must be saved before getFriendList, because
                                    // getFriendList and updateAppConfig read the user ID back
                                    // through UserTool.getUserInfo.
                                    UserTool.updateUser(getActivity(), info);
                                    UserTool.setIsRegist(getActivity(), true);
                                    String token = info.getRongcloud_token();
                                    // The token is kept under the "ry_token" key for code that
                                    // reads it by that key.
                                    SharePreferenceUtils.saveStringByKey(getActivity(), "ry_token",token);
                                    getFriendList();
                                } else {
                                    // For any ret other than 1, the server's msg is shown and the
                                    // registered flag is cleared. The parse-error, database-error
                                    // and network-error branches below clear the flag and dismiss
                                    // the indicator the same way.
                                    DialogUtil.showDialog(getActivity(),object.getString("msg"),"确定",null);
                                    UserTool.setIsRegist(getActivity(), false);
                                    dismissProgressHUD();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                UserTool.setIsRegist(getActivity(), false);
                                dismissProgressHUD();
                            } catch (DbException e) {
                                e.printStackTrace();
                                UserTool.setIsRegist(getActivity(), false);
                                dismissProgressHUD();
                            }
                        }

                        @Override
                        public void onErrors(VolleyError volleyError) {
                            UserTool.setIsRegist(getActivity(), false);
                            dismissProgressHUD();
                        }

                        @Override
                        public void onFinal() {

                        }
                    });
                }
                break;
        }
    }

    /**
     * 正则验证输入
     */
    private boolean checkInput(View v) {
        // The checks stop at the first failure, so only one hint is shown. With an empty account
        // and an empty password, only the empty-account hint appears; the phone-number format is
        // checked only once both fields are non-empty.
        boolean isOK = false;
        TextView account = (TextView) v.findViewById(R.id.login_input_tel);
        this.account = account.getText().toString();
        TextView psw = (TextView) v.findViewById(R.id.login_input_psw);
        this.psw = psw.getText().toString();

        if (this.account.length() == 0) {
            WarningHint.showInLayout(rootLayout, getActivity(), "账号不能为空");
        } else if (this.psw.length() == 0) {
            WarningHint.showInLayout(rootLayout, getActivity(), "密码不能为空");
        } else if (!AppUtils.isMobileNum(this.account)) {
            WarningHint.showInLayout(rootLayout, getActivity(), "请输入正确的手机号码");
        } else {
            isOK = true;
        }

        return isOK;
    }

    /**
     * 登录同步通讯录
     */
    private void getFriendList() {
        // This reads the user saved by the login response, so it may only be called after
        // UserTool.updateUser has succeeded.
        EmployeeInfo info = UserTool.getUserInfo(getActivity());

        String paramsStr = "{\"UserId\":\"%s\"}";
        // With a user ID of 42 the body becomes {"UserId":"42"}.
        paramsStr = String.format(paramsStr, info.getUserId());
        HttpUtil.post(getActivity(), API.PM_Value_GetFriendsList, paramsStr, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    int ret = object.getInt("ret");
                    if (ret == 1) {
                        Gson gson = new Gson();
                        ArrayList<EmployeeInfo> friends = new ArrayList<EmployeeInfo>();
                        JSONArray result = object.getJSONArray("data");
                        // Each array element is parsed on its own through getString, so every
                        // friend is mapped to an EmployeeInfo separately. An empty array gives an
                        // empty list.
                        for (int i = 0; i < result.length(); i++) {
                            EmployeeInfo friend = gson.fromJson(result.getString(i), EmployeeInfo.class);
                            Log.i("friend","friend :" + friend.toString());
                            friends.add(friend);
                        }
                        // The old friends are cleared first, so the stored list is replaced rather
                        // than merged. This happens only when ret is 1, so a failed response keeps
                        // the previous list.
                        UserTool.clearFriend(getActivity());
                        UserTool.updateFriendList(getActivity(), friends);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrors(VolleyError volleyError) {

            }

            @Override
            public void onFinal() {
                // Moving on is not gated by the friend-list outcome: onResponsed only stores
                // friends, while the config sync and the switch to MainActivity happen here in
                // onFinal.
                updateAppConfig();
                Intent it = new Intent(getActivity(),MainActivity.class);
                // Together, NEW_TASK and CLEAR_TOP make MainActivity the screen the user lands on
                // after login.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
                // This is the only place on the success path where the progress indicator shown at
                // submit is dismissed.
                dismissProgressHUD();
            }
        });
    }

    /**
     * 从服务器获取推送配置
     */
    private void updateAppConfig() {
        // MainActivity's CLEAR_TOP closes this screen before the reply comes: keep its context
        final Context context = getActivity();
        EmployeeInfo employeeInfo = UserTool.getUserInfo(getActivity());

        // The body is built by hand. With a user ID of 42 it becomes {"EmployeeId":"42"}.
        String param = "";
        param = param + "{";
        param = param + String.format("\"EmployeeId\":\"%s\"", employeeInfo.getUserId());
        param = param + "}";
        HttpUtil.post(getActivity(), API.PM_Value_GetUserAppConfigure, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    int ret = object.getInt("ret");
                    if (ret == 1) {
                        JSONObject result = object.getJSONObject("data");
                        Gson gson = new Gson();
                        // The server's config is used as the base, and only the registration ID
                        // and device type are overwritten below before it is sent back.
                        UserAppConfig userAppConfig = gson.fromJson(result.toString(), UserAppConfig.class);

                        // The captured context is used here because this callback may run after
                        // the fragment has lost its activity.
                        String regId = JPushInterface.getRegistrationID(context);
                        userAppConfig.setRegistration_id(regId);
                        // The device type is always set to 3, whatever the server returned.
                        userAppConfig.setDevice_type(3);
                        // This is called only when the fetch succeeded with ret 1. Parse errors
                        // and network errors end the chain silently, and the login itself is not
                        // affected.
                        changeUserConfig(userAppConfig);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    //拉取服务器配置错误
                }
            }

            @Override
            public void onErrors(VolleyError volleyError) {
                //拉取服务器配置错误
            }

            @Override
            public void onFinal() {

            }
        });
    }

    /**
     * 创建或修改用户推送配置
     */
    private void changeUserConfig(final UserAppConfig userAppConfig) {
        Gson gson = new Gson();
        // The whole config is serialized with Gson, including the registration ID and device type
        // set in updateAppConfig, so the server receives every field it returned plus those two.
        String param = gson.toJson(userAppConfig);
        HttpUtil.post(getActivity(), API.PM_Value_PostBindUserAppConfigure, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    int ret = object.getInt("ret");
                    // The outcome is only printed to standard output. Whether it succeeds or
                    // fails, nothing on screen or in storage changes.
                    if (ret == 1) {
                        //服务器配置同步完成
                        System.out.println("从服务器同步本机推送配置完成"+userAppConfig.getRegistration_id());
                    } else {
                        //服务器配置同步错误
                        System.out.println("从服务器同步本机推送配置错误"+userAppConfig.getRegistration_id());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("从服务器同步本机推送配置错误"+userAppConfig.getRegistration_id());
                }
            }

            @Override
            public void onErrors(VolleyError volleyError) {
                // A network failure is reported the same way as a non-1 ret or a parse error: one
                // line with the registration ID, and nothing is retried.
                System.out.println("从服务器同步本机推送配置错误"+userAppConfig.getRegistration_id());
            }

            @Override
            public void onFinal() {

            }
        });
    }
}
