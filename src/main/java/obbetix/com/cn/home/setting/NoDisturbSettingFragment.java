/*
 * Lets the user pick one of three do-not-disturb modes and saves the choice to the server.
 * onCreateView hooks up three rows and their check-mark images, then loads the configuration
 * through getUserAppConfig. A row click writes its mode into the shared currentUserAppConfig and
 * posts the whole object through changeUserConfig. updateUI moves the check mark after the load,
 * and after a save only once the server confirms it.
 */
package obbetix.com.cn.home.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.BaseFragment;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.model.EmployeeInfo;
import obbetix.model.UserAppConfig;
import obbetix.util.HttpUtil;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

/**
 * Describe 配置消息免打扰 主页面
 */

public class NoDisturbSettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Null until the server answer is parsed, and clicks are ignored until then. Each click
     * mutates this object before posting it.
     */
    private UserAppConfig currentUserAppConfig;

    /**
     * Check marks for rows one, two and three; for modes 0, 1 and 2 updateUI leaves exactly one of
     * them visible.
     */
    ImageView gou1;
    ImageView gou2;
    ImageView gou3;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_nodisturb_setting, container, false);
        setNavTitle(rootView,"功能消息免打扰",true);

        rootView.findViewById(R.id.setting_disturb_control_group1).setOnClickListener(this);
        rootView.findViewById(R.id.setting_disturb_control_group2).setOnClickListener(this);
        rootView.findViewById(R.id.setting_disturb_control_group3).setOnClickListener(this);

        gou1 = (ImageView) rootView.findViewById(R.id.correct1);
        gou2 = (ImageView) rootView.findViewById(R.id.correct2);
        gou3 = (ImageView) rootView.findViewById(R.id.correct3);

        getUserAppConfig();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // nothing to change until the configuration is loaded from the server
        if (currentUserAppConfig == null){
            return;
        }
        // Rows map to modes out of order: row one is 1, row two is 2 and row three is 0.
        switch (v.getId()){
            case R.id.setting_disturb_control_group1:
                currentUserAppConfig.setNotDisturbanceMode(1);
                break;
            case R.id.setting_disturb_control_group2:
                currentUserAppConfig.setNotDisturbanceMode(2);
                break;
            case R.id.setting_disturb_control_group3:
                currentUserAppConfig.setNotDisturbanceMode(0);
                break;
        }

        // The mode is already changed in memory here, while the check mark follows only after the
        // reply reports ret 1.
        changeUserConfig(currentUserAppConfig);
    }

    /**
     * 获取用户推送配置
     */
    private void getUserAppConfig() {
        EmployeeInfo employeeInfo = UserTool.getUserInfo(getActivity());
        String param = "";
        param += "{";
        // The request body holds only the stored user's id under EmployeeId, as on the message
        // settings page.
        param += String.format("\"EmployeeId\":\"%s\"", employeeInfo.getUserId());
        param += "}";
        HttpUtil.post(getActivity(), API.PM_Value_GetUserAppConfigure, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // Only ret 1 fills the configuration; otherwise clicks stay ignored.
                    if (jsonObject.getInt("ret") == 1){
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        currentUserAppConfig = gson.fromJson(dataObject.toString(),UserAppConfig.class);
                        updateUI();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrors(VolleyError volleyError) {
                Toast.makeText(getActivity(),"网络错误",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinal() {

            }
        });
    }

    /**
     * 更新配置UI
     */
    private void updateUI(){
        if(currentUserAppConfig != null){
            // Mode 0 marks row three, 1 marks row one and 2 marks row two. Any other value leaves
            // the marks as the layout or the last update left them.
            if (currentUserAppConfig.getNotDisturbanceMode() == 0){
                gou3.setVisibility(View.VISIBLE);
                gou1.setVisibility(View.GONE);
                gou2.setVisibility(View.GONE);
            }else if (currentUserAppConfig.getNotDisturbanceMode() == 1){
                gou3.setVisibility(View.GONE);
                gou1.setVisibility(View.VISIBLE);
                gou2.setVisibility(View.GONE);
            }else if (currentUserAppConfig.getNotDisturbanceMode() == 2){
                gou3.setVisibility(View.GONE);
                gou1.setVisibility(View.GONE);
                gou2.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * 修改用户消息提醒配置
     */
    private void changeUserConfig(final UserAppConfig userAppConfig){
        Gson gson = new Gson();
        String param = gson.toJson(userAppConfig);
        HttpUtil.post(getActivity(), API.PM_Value_PostBindUserAppConfigure, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.getInt("ret") == 1){
                        // Redrawing here, after the server accepted the change, is what moves the
                        // check mark to the clicked row.
                        updateUI();
                        System.out.println("从服务器同步本机推送配置完成" + userAppConfig.getRegistration_id());
                    }else{
                        System.out.println("从服务器同步本机推送配置错误" + userAppConfig.getRegistration_id());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("从服务器同步本机推送配置错误" + userAppConfig.getRegistration_id());
                }
            }

            @Override
            public void onErrors(VolleyError volleyError) {
                // A network failure is only printed, so the previous mark stays shown.
                System.out.println("从服务器同步本机推送配置错误" + userAppConfig.getRegistration_id());
            }

            @Override
            public void onFinal() {

            }
        });
    }
}
