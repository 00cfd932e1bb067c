/*
 * Signs a user in with a phone number and password, and also offers a phone call and a link to the
 * password-reset screen. A successful login response is parsed into EmployeeInfo and stored
 * through UserTool with the registered flag set, and the rongcloud token is saved under
 * "ry_token". getFriendList then runs, and its onFinal hook calls updateAppConfig, opens
 * MainActivity and hides the progress HUD, so the HUD from submit stays up across both requests.
 * updateAppConfig fetches the user's app configuration, sets this device's JPush registration id
 * and device type, and changeUserConfig posts it back; these two requests only log their outcome.
 * A failed login clears the registered flag and hides the HUD.
 */
package obbetix.com.cn.welcome;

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

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * checkInput sets these, and they are read when the login body is built; they hold current
     * input only right after checkInput returns true.
     */
    private String psw;
    private String account;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login,container,false);
        initSubViews(view);
        return view;
    }

    private void initSubViews(View view) {
        setNavTitle(view,"登陆",true);
        view.findViewById(R.id.login_call1).setOnClickListener( this);
        view.findViewById(R.id.login_call2).setOnClickListener( this);
        view.findViewById(R.id.login_forget_psw).setOnClickListener( this);
        view.findViewById(R.id.login_submit).setOnClickListener( this);
        getRootLayout(view);
        final TextView t1 = (TextView) view.findViewById(R.id.login_input_tel);
        final TextView t2 = (TextView) view.findViewById(R.id.login_input_psw);
        // 测试环境下预填账号密码
        if(API.BashUrl.startsWith("http://i")){
            t1.setText("13000000000");
            t2.setText("PASSWORD_PLACEHOLDER");
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.login_submit:
                // checkInput looks up the two inputs inside rootLayout, so both inputs must be
                // descendants of that layout.
                boolean canPush = checkInput(rootLayout);
                if(canPush){
                    String paramsStr;
                    try {
                        paramsStr = new JSONObject()
                                .put("MobilePhone", account)
                                .put("Password", psw)
                                .toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body-building failure marks the user as not registered, and no request
                        // is sent.
                        UserTool.setIsRegist(getActivity(),false);
                        break;
                    }
                    // On success this HUD is not hidden here or in onFinal; getFriendList's
                    // onFinal hides it after the second request.
                    showProgressHUD("加载中");
                    HttpUtil.post(getActivity(), API.PM_Value_LoginRegUser, paramsStr,
                            new HttpUtil.HttpInterface() {
                        @Override
                        public void onResponsed(String responseString) {
                            try {
                                JSONObject object = new JSONObject(responseString);
                                int ret = object.getInt("ret");
                                if(ret==1){
                                    JSONObject result = object.getJSONObject("data");
                                    Gson gson = new Gson();
                                     // Gson maps the fields of the "data" object onto a new
                                     // EmployeeInfo.
                                     EmployeeInfo info = gson.fromJson(result.toString(),EmployeeInfo.class);
                                    Log.i("user","before save ----- "+info.toString());
                                    UserTool.updateUser(getActivity(),info);
                                    // The user must be stored before getFriendList runs, because
                                    // that method reads the user back through UserTool.getUserInfo
                                    // to get the UserId it sends.
                                    UserTool.setIsRegist(getActivity(),true);

                                    String token = info.getRongcloud_token();
                                    // Any code that reads this token must use the same key,
                                    // "ry_token".
                                    SharePreferenceUtils.saveStringByKey(getActivity(), "ry_token", token);
                                    getFriendList();
                                    // The Umeng login event is recorded only when the storage
                                    // calls above did not throw.
                                    MobclickAgent.onEvent(getActivity(),"umeng_login");
                                }else{
                                    DialogUtil.showDialog(getActivity(),
                                            object.getString("msg"), "确定", null);
                                    // getFriendList is not called on this branch, so the HUD has
                                    // to be hidden here.
                                    UserTool.setIsRegist(getActivity(),false);
                                    dismissProgressHUD();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                UserTool.setIsRegist(getActivity(),false);
                                dismissProgressHUD();
                            } catch (DbException e) {
                                e.printStackTrace();
                                UserTool.setIsRegist(getActivity(),false);
                                dismissProgressHUD();
                            }
                        }

                        @Override
                        public void onErrors(VolleyError volleyError) {
                            UserTool.setIsRegist(getActivity(), false);
                            dismissProgressHUD();
                        }

                        // This is left empty on purpose: success must keep the HUD showing for the
                        // friend-list request, so each other branch hides it itself.
                        @Override
                        public void onFinal() {
                        }
                    });
                }
                break;
            case R.id.login_call1:
            case R.id.login_call2:
                // 打电话
                ActionSheet sheet = new ActionSheet(getActivity());
                sheet.setConfirmListener(new ActionSheet.ActionSheetConfirmListener() {
                    @Override
                    public void onConfirm() {
                        AppUtils.makePhoneCall("400-0000-000",getActivity());
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                sheet.showMenuWithTitle("400-0000-000", "确定", "取消");
                break;
            case R.id.login_forget_psw:
                Intent intent = new Intent();
                intent.setClass(getActivity(),WelcomeActivity.class);
                Bundle bundle = new Bundle();
                // WelcomeActivity receives the screen to show as an int extra under the key
                // "type".
                bundle.putInt("type",Constant.FRAGMENTTYPE_FORGETPSW);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    private boolean checkInput(View v){
        boolean valid = false;
        TextView accountTv = (TextView) v.findViewById(R.id.login_input_tel);
        account = accountTv.getText().toString();
        TextView pswTv = (TextView) v.findViewById(R.id.login_input_psw);
        psw = pswTv.getText().toString();
        /**
         * 判空逻辑
         */
        if (account.length()==0){
            WarningHint.showInLayout(rootLayout,getActivity(),"账号不能为空");
        }else if(psw.length()==0){
            WarningHint.showInLayout(rootLayout,getActivity(),"密码不能为空");
        }else  if (!AppUtils.isMobileNum(account)) {
            WarningHint.showInLayout(rootLayout, getActivity(), "请输入正确的手机号码");
        }else{
            valid = true;
        }
        return valid;
    }

    private void getFriendList() {
        // Reads the user stored from the login response, so the UserId sent is the one just saved.
        EmployeeInfo info = UserTool.getUserInfo(getActivity());
        String paramsStr = "{\"UserId\":\"%s\"}";
        paramsStr = String.format(paramsStr,info.getUserId());
        HttpUtil.post(getActivity(), API.PM_Value_GetFriendsList, paramsStr,
                new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    int ret = object.getInt("ret");
                    if (ret == 1) {
                        Gson gson = new Gson();
                        ArrayList<EmployeeInfo> friends = new ArrayList<EmployeeInfo>();
                        // Each element is read in its text form with getString and then parsed by
                        // Gson into an EmployeeInfo.
                        JSONArray result = object.getJSONArray("data");
                        for (int i = 0 ; i < result.length() ; i++){
                            EmployeeInfo friend = gson.fromJson(result.getString(i), EmployeeInfo.class);
                            Log.i("friend","friend :" +friend.toString());
                            friends.add(friend);
                        }
                        // The old list is cleared first, so the stored friends are replaced rather
                        // than merged. This happens only when ret is 1; otherwise the previously
                        // stored list is kept.
                        UserTool.clearFriend(getActivity());
                        UserTool.updateFriendList(getActivity(),friends);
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
                // 更新设备
                updateAppConfig();
                // main activity
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainActivity in
                // its task, so the login screens do not remain above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                dismissProgressHUD();

            }
        });
    }

    private void updateAppConfig() {

        // 获取用户信息
        EmployeeInfo employeeInfo = UserTool.getUserInfo(getActivity());

        //构造参数
        String param = "";
        // The body is {"EmployeeId":"<id>"}, filled from getUserId; for example id 42 gives
        // {"EmployeeId":"42"}.
        param += "{";
        param += String.format("\"EmployeeId\":\"%s\"",employeeInfo.getUserId());
        param += "}";
        HttpUtil.post(getActivity(), API.PM_Value_GetUserAppConfigure, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    int ret = object.getInt("ret");
                    if(ret==1){//成功
                        JSONObject result = object.getJSONObject("data");
                        Gson gson = new Gson();
                        UserAppConfig userAppConfig = gson.fromJson(result.toString(), UserAppConfig.class);
                        String regId = JPushInterface.getRegistrationID(getActivity());
                        userAppConfig.setRegistration_id(regId);
                        // The registration id and device type overwrite whatever the server sent;
                        // all other fields go back unchanged.
                        userAppConfig.setDevice_type(3);
                        // 用本机推送配置同步到服务器
                        changeUserConfig(userAppConfig);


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

    /**
     * 将本机推送配置提交到服务器
     * @param userAppConfig 带本机推送注册id的配置
     */
    private void changeUserConfig(final UserAppConfig userAppConfig) {
        Gson gson = new Gson();
        // Gson serializes the whole configuration, including every field received from the server,
        // as the request body.
        String param = gson.toJson(userAppConfig);
        HttpUtil.post(getActivity(), API.PM_Value_PostBindUserAppConfigure, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    int ret = object.getInt("ret");
                    if(ret==1){
                        // The outcome is only printed to standard output; the user sees nothing
                        // and nothing is retried.
                        System.out.println("从服务器同步本机推送配置完成"+userAppConfig.getRegistration_id());
                    }else{
                        System.out.println("从服务器同步本机推送配置错误"+userAppConfig.getRegistration_id());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("从服务器同步本机推送配置错误"+userAppConfig.getRegistration_id());
                }
            }

            @Override
            public void onErrors(VolleyError volleyError) {
                System.out.println("从服务器同步本机推送配置错误"+userAppConfig.getRegistration_id());
            }

            @Override
            public void onFinal() {

            }
        });
    }
}
