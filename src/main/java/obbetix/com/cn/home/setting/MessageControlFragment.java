/*
 * Shows five on/off switches for how new messages are signalled (ringing, vibration and three push
 * kinds) and keeps them in sync with the user's configuration on the server. onCreateView wires
 * the views and starts getUserAppConfig. The server's response fills currentUserAppConfig, and
 * updateUI then redraws the switches from it. Each later switch click flips the button's selected
 * state, writes the matching 0 or 1 into that same shared object and posts the whole object back
 * through changeUserConfig. The extra row opens the do-not-disturb page instead and posts nothing.
 */
package obbetix.com.cn.home.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.BaseFragment;
import obbetix.com.cn.activity.HomeActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.constant.Constant;
import obbetix.model.EmployeeInfo;
import obbetix.model.UserAppConfig;
import obbetix.util.HttpUtil;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

/**
 * Describe 新消息提醒主页面 配置消息提醒方式
 */

public class MessageControlFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Buttons act as switches through their selected state: selected means the matching
     * configuration field is 1.
     */
    private Button switcherVoice;
    private Button switcherVarbrie;
    private Button switcherApproval;
    private Button switcherSubscribe;
    private Button switcherInformation;

    /**
     * Null until the first successful load. onClick edits this one object in place and sends it
     * whole, so each post carries every field the server returned.
     */
    private UserAppConfig currentUserAppConfig;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_message_setting, container, false);
        setNavTitle(rootView,"新消息通知",true);

        switcherVoice = (Button) rootView.findViewById(R.id.switch_voice);
        switcherVarbrie = (Button) rootView.findViewById(R.id.switch_varbrie);
        switcherApproval = (Button) rootView.findViewById(R.id.switch_approval);
        switcherSubscribe = (Button) rootView.findViewById(R.id.switch_subcribe);
        switcherInformation = (Button) rootView.findViewById(R.id.switch_information);

        // Every switch shows as on until the server answer arrives and updateUI overwrites them.
        switcherVoice.setSelected(true);
        switcherVarbrie.setSelected(true);
        switcherApproval.setSelected(true);
        switcherSubscribe.setSelected(true);
        switcherInformation.setSelected(true);

        switcherVoice.setOnClickListener(this);
        switcherVarbrie.setOnClickListener(this);
        switcherApproval.setOnClickListener(this);
        switcherSubscribe.setOnClickListener(this);
        switcherInformation.setOnClickListener(this);

        // Navigation row to the do-not-disturb page; it works even before the configuration is
        // loaded.
        rootView.findViewById(R.id.setting_msgcontrol_group1).setOnClickListener(this);

        // The request is asynchronous, so the view is returned with the default states and updated
        // later.
        getUserAppConfig();
        return rootView;
    }

    /**
     * 获取用户推送配置
     */
    private void getUserAppConfig() {
        EmployeeInfo employeeInfo = UserTool.getUserInfo(getActivity());
        String param = "";
        param += "{";
        // The body holds only the stored user's id under EmployeeId, e.g. {"EmployeeId":"42"} for
        // user id 42.
        param += String.format("\"EmployeeId\":\"%s\"", employeeInfo.getUserId());
        param += "}";
        HttpUtil.post(getActivity(), API.PM_Value_GetUserAppConfigure, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // Only ret 1 counts as success; any other value leaves currentUserAppConfig as
                    // it was, so while it is still null the switches ignore clicks.
                    if (jsonObject.getInt("ret") == 1){
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        currentUserAppConfig = gson.fromJson(dataObject.toString(),UserAppConfig.class);
                        updateUI();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON or lacks ret or data is only printed, and the
                    // configuration stays as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrors(VolleyError volleyError) {
                // On a network failure a short toast is shown and the switches keep their
                // defaults; if nothing was loaded before, clicks on them stay ignored.
                Toast.makeText(getActivity(),"网络错误",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinal() {

            }
        });
    }

    /**
     * 更新配置的UI
     */
    private void updateUI(){
        if (currentUserAppConfig != null){
            // Only the value 1 turns a switch on; 0 or any other number shows it off.
            if (currentUserAppConfig.getIsRinging() == 1){
                switcherVoice.setSelected(true);
            }else{
                switcherVoice.setSelected(false);
            }
            if (currentUserAppConfig.getIsVibration() == 1){
                switcherVarbrie.setSelected(true);
            }else{
                switcherVarbrie.setSelected(false);
            }
            if (currentUserAppConfig.getIsPushExpress() == 1){
                switcherApproval.setSelected(true);
            }else{
                switcherApproval.setSelected(false);
            }
            if (currentUserAppConfig.getIsPushSubscribe() == 1){
                switcherSubscribe.setSelected(true);
            }else{
                switcherSubscribe.setSelected(false);
            }
            if (currentUserAppConfig.getIsPushNews() == 1){
                switcherInformation.setSelected(true);
            }else{
                switcherInformation.setSelected(false);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // the switches need the configuration loaded from the server
        if (currentUserAppConfig == null && v.getId() != R.id.setting_msgcontrol_group1){
            return;
        }
        // Flipping first lets each case below read the new state: a switch that was on becomes off
        // and its field is set to 0. The navigation row is flipped as well before it navigates and
        // returns.
        v.setSelected(!v.isSelected());
        switch (v.getId()){
            case R.id.setting_msgcontrol_group1:
                Intent adIntent = new Intent();
                adIntent.setClass(getActivity(),HomeActivity.class);
                Bundle adBundle = new Bundle();
                adBundle.putInt("type",Constant.FRAGMENTTYPE_NODISTURB_SETTING);
                adIntent.putExtras(adBundle);
                startActivity(adIntent);
                return;
            // Example: ringing was 1 and the switch showed on; a click turns it off,
            // setIsRinging(0) runs, and the configuration is posted with ringing set to 0.
            case R.id.switch_voice:
                if (v.isSelected()){
                    currentUserAppConfig.setIsRinging(1);
                }else{
                    currentUserAppConfig.setIsRinging(0);
                }
                break;
            case R.id.switch_varbrie:
                if (v.isSelected()){
                    currentUserAppConfig.setIsVibration(1);
                }else{
                    currentUserAppConfig.setIsVibration(0);
                }
                break;
            case R.id.switch_approval:
                if (v.isSelected()){
                    currentUserAppConfig.setIsPushExpress(1);
                }else{
                    currentUserAppConfig.setIsPushExpress(0);
                }
                break;
            case R.id.switch_subcribe:
                if (v.isSelected()){
                    currentUserAppConfig.setIsPushSubscribe(1);
                }else{
                    currentUserAppConfig.setIsPushSubscribe(0);
                }
                break;
            case R.id.switch_information:
                if (v.isSelected()){
                    currentUserAppConfig.setIsPushNews(1);
                }else{
                    currentUserAppConfig.setIsPushNews(0);
                }
                break;
        }

        // Only the switches get here: the navigation row posts nothing, so its page's mode is not
        // overwritten with the one loaded here.
        if (currentUserAppConfig != null){
            changeUserConfig(currentUserAppConfig);
        }
    }

    /**
     * 修改用户消息提醒配置
     */
    private void changeUserConfig(final UserAppConfig userAppConfig){
        Gson gson = new Gson();
        // Gson serializes every field of the object, so the server receives the full
        // configuration, not just the one changed value.
        String param = gson.toJson(userAppConfig);
        HttpUtil.post(getActivity(), API.PM_Value_PostBindUserAppConfigure, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // The outcome is only printed; the switches keep the state the user chose
                    // whatever the server answers.
                    if (jsonObject.getInt("ret") == 1){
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
                System.out.println("从服务器同步本机推送配置错误" + userAppConfig.getRegistration_id());
            }

            @Override
            public void onFinal() {

            }
        });
    }
}
