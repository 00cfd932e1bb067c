/*
 * Hosts the four-tab main screen, a fading publish panel and the chat-kit connection. onCreate
 * wires the click handlers and builds the FragmentToggle, whose indices 0 to 3 match tab_0 to
 * tab_3. It then loads car data and, for a registered user, connects the chat kit with the stored
 * token, fetching a new one when the connect fails. Once connected, the user info, location, input
 * extensions and listeners are installed. Push extras, read at launch or from the "msg_click"
 * broadcast heard between onResume and onPause, set ApprovalFragment.selectedTag and open tab 1.
 * Incoming chat messages go through the Handler to refresh the business tab.
 */
package obbetix.com.cn.obbetix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.DbException;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.FragmentToggle;
import obbetix.com.cn.activity.DepartCarActivity;
import obbetix.com.cn.approval.ApprovalFragment;
import obbetix.com.cn.business.BusinessFragment;
import obbetix.com.cn.center.CarCenterFragment;
import obbetix.com.cn.center.CarParamDataTool;
import obbetix.com.cn.home.HomeFragment;
import obbetix.constant.API;
import obbetix.constant.Constant;
import obbetix.customview.MyCameraInputProvider;
import obbetix.customview.MyCardInputProvider;
import obbetix.customview.MyImageInputProvider;
import obbetix.customview.MyLocationInputProvider;
import obbetix.customview.chat.CardMessage;
import obbetix.model.EmployeeInfo;
import obbetix.model.PushModel;
import obbetix.model.PushMsgType;
import obbetix.util.AppUtils;
import obbetix.util.BackEventUtils;
import obbetix.util.CarListTool;
import obbetix.util.DialogUtil;
import obbetix.util.HttpUtil;
import obbetix.util.LocationApplication;
import obbetix.util.LocationUtils;
import obbetix.util.SharePreferenceUtils;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, RongIM.UserInfoProvider{

    /**
     * Created anew on each onResume and unregistered on onPause, so it only listens while the
     * screen is resumed.
     */
    MsgClickReceiver msgClickReceiver;
    /** True while msgClickReceiver is registered (resumed): PushReceiver then sends "msg_click". */
    static boolean isRunning;

    private FragmentToggle mNavigator;
    /**
     * Tab to re-check when a login-gated tab is refused; it starts at tab_0 and changes only after
     * a successful switch.
     */
    private int lastSelectedId = R.id.tab_0;
    /**
     * Publish panel toggled by tab_add; its visibility is set from the animation listeners, not
     * directly by the toggle.
     */
    private RelativeLayout departCarView;


    final UserInfo[] ui = new UserInfo[1];
    /**
     * Runs on the thread that created the activity, so what 0 from the chat listener refreshes the
     * business fragment (index 3, tab_3) there; other what values do nothing.
     */
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    {
                        BusinessFragment fragment  = (BusinessFragment) mNavigator.getFragment(3);
                        fragment.onRefresh();
                    }

                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.setmContext(this);
        setContentView(R.layout.activity_main);

        // Order matters: onClick needs the tab views' listeners and mNavigator, so the first tab
        // is selected only after both exist.
        initUI();
        initNavigator();
        initNavigatorChecked(savedInstanceState);

        CarListTool.initCarData(this);//获取车辆层级信息、门店信息


        // The chat kit is connected only for a registered user; otherwise no chat setup runs on
        // this launch.
        if (UserTool.isRegisted(this)) {

            syncRongyunInfo();

        }


        //通知栏推送点击事件
        if (getIntent() != null && getIntent().getExtras() != null) {

            Bundle bundle = getIntent().getExtras();
            PushModel pushModel = new PushModel();
            pushModel.set_j_msgid(bundle.getInt(JPushInterface.EXTRA_MSG_ID));
            // Gson returns null for a null or empty extra, and the null check below then leaves
            // the tabs alone.
            String extraStr = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Gson gson = new Gson();
            PushMsgType msgType = gson.fromJson(extraStr, PushMsgType.class);
            if (msgType != null) {
                pushModel.setM_t(msgType.getM_t());
                pushModel.setG_id(msgType.getG_id());

                // Example: an extra with m_t 4 sets selectedTag 1 and clicks tab_1, which goes
                // through onClick's login check; any other m_t leaves the first tab shown.
                if (msgType.getM_t() == 4) {//借款
                    ApprovalFragment.selectedTag = 1;
                    findViewById(R.id.tab_1).performClick();
                } else if (msgType.getM_t() == 3) {//审批任务
                    ApprovalFragment.selectedTag = 2;
                    findViewById(R.id.tab_1).performClick();
                }
            }

        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        initNavigatorChecked(savedInstanceState);//冷启动的初始化
    }

    private void initUI(){
        findViewById(R.id.tab_0).setOnClickListener(this);
        findViewById(R.id.tab_1).setOnClickListener(this);
        findViewById(R.id.tab_2).setOnClickListener(this);
        findViewById(R.id.tab_3).setOnClickListener(this);
        findViewById(R.id.tab_add).setOnClickListener(this);

        //发布横幅提示
        departCarView = (RelativeLayout) findViewById(R.id.main_depart_view);
        findViewById(R.id.main_depart_bg).setOnClickListener(this);
        findViewById(R.id.main_depart_car).setOnClickListener(this);
        findViewById(R.id.main_depart_buy).setOnClickListener(this);
        findViewById(R.id.main_depart_sell).setOnClickListener(this);
    }

    private void initNavigator(){
        mNavigator = new FragmentToggle(this, null, R.id.fragment_container,
                1);

        mNavigator.addFragment(HomeFragment.class, null);
        mNavigator.addFragment(ApprovalFragment.class, null);
        mNavigator.addFragment(CarCenterFragment.class, null);
        mNavigator.addFragment(BusinessFragment.class, null);
    }

    /**
     * Only a fresh start (null bundle) selects tab_0; with saved state the fragments and checks
     * are left as restored.
     */
    private void initNavigatorChecked(Bundle savedInstanceState){
        if(savedInstanceState == null){
            onClick(findViewById(R.id.tab_0));
        }
    }

    /**
     * Tabs 1 and 3 and the publish actions require registration; tabs 0 and 2 switch without it.
     */
    @Override
    public void onClick(View v) {
        FragmentToggle navigator = mNavigator;

        switch (v.getId()) {
            case R.id.tab_0: {
                ((RadioButton) findViewById(R.id.tab_0)).setChecked(true);

                navigator.switchFragment(0);
                lastSelectedId = R.id.tab_0;

            }
            break;

            case R.id.tab_1: {

                // Example: on tab_2, an unregistered tap on tab_1 opens login, unchecks tab_1 and
                // re-checks tab_2, so the shown fragment stays at index 2.
                if (!UserTool.isRegisted(this)){
                    AppUtils.turnLogin(this);
                    ((RadioButton) findViewById(R.id.tab_1)).setChecked(false);
                    ((RadioButton) findViewById(lastSelectedId)).setChecked(true);
                    break;
                }

                ((RadioButton) findViewById(R.id.tab_1)).setChecked(true);

                navigator.switchFragment(1);
                lastSelectedId = R.id.tab_1;
            }
            break;

            case R.id.tab_2: {
                ((RadioButton) findViewById(R.id.tab_2)).setChecked(true);
                navigator.switchFragment(2);
                lastSelectedId = R.id.tab_2;

            }
            break;

            case R.id.tab_3: {

                if (!UserTool.isRegisted(this)){
                    AppUtils.turnLogin(this);
                    ((RadioButton) findViewById(R.id.tab_3)).setChecked(false);
                    ((RadioButton) findViewById(lastSelectedId)).setChecked(true);
                    break;
                }

                ((RadioButton) findViewById(R.id.tab_3)).setChecked(true);
                navigator.switchFragment(3);
                lastSelectedId = R.id.tab_3;

            }
            break;
            // Unregistered users go to login and the panel stays as it is; otherwise the panel is
            // toggled.
            case R.id.tab_add: {
                //发布
                if (!UserTool.isRegisted(this)){
                    AppUtils.turnLogin(this);
                    break;
                }

                setDepartViewVisibility();

            }
            break;
            case R.id.main_depart_bg:{
                setDepartViewVisibility();
            }
            break;
            // Each publish button starts DepartCarActivity with a "type" extra choosing the form,
            // then hides the panel.
            case R.id.main_depart_car:{
                if (!UserTool.isRegisted(this)) {
                    AppUtils.turnLogin(this);
                    break;
                }

                Intent intent = new Intent();
                intent.setClass(MainActivity.this, DepartCarActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", Constant.FRAGMENTTYPE_DEPART_CAR);
                intent.putExtras(bundle);
                startActivity(intent);

                setDepartViewVisibility();
            }
            break;
            case R.id.main_depart_buy:{
                if (!UserTool.isRegisted(this)) {
                    AppUtils.turnLogin(this);
                    break;
                }

                Intent intent2 = new Intent();
                intent2.setClass(MainActivity.this, DepartCarActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putInt("type", Constant.FRAGMENTTYPE_DEPART_BUY);
                intent2.putExtras(bundle2);
                startActivity(intent2);

                setDepartViewVisibility();
            }
            break;
            case R.id.main_depart_sell:{
                if (!UserTool.isRegisted(this)) {
                    AppUtils.turnLogin(this);
                    break;
                }

                Intent intent3 = new Intent();
                intent3.setClass(MainActivity.this, DepartCarActivity.class);
                Bundle bundle3 = new Bundle();
                bundle3.putInt("type", Constant.FRAGMENTTYPE_DEPART_SALE);
                intent3.putExtras(bundle3);
                startActivity(intent3);

                setDepartViewVisibility();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open panel; next, BackEventUtils may consume it for the current
        // fragment; only when that returns false does the default back handling run.
        if (departCarView != null && departCarView.getVisibility() == View.VISIBLE){
            setDepartViewVisibility();
        }else if (!BackEventUtils.onActivityBackPressed(this, mNavigator.getCurrentFragment())){
            super.onBackPressed();
        }
    }

    /**
     * true hides both the tab bar and the add button, false shows both; GONE also frees their
     * layout space.
     */
    public void disissTabbar(Boolean dismiss){
        if (dismiss) {
            findViewById(R.id.tab_bar).setVisibility(View.GONE);
            findViewById(R.id.tab_add).setVisibility(View.GONE);
        }else {
            findViewById(R.id.tab_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.tab_add).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Teardown runs after the framework's own onDestroy: shared car parameters are reset and
        // the location application's exit is called.
        CarParamDataTool.resetCarParam();

        LocationApplication.getInstance().exit();
    }


    //发布框的动画
    private void setDepartViewVisibility(){
        // The toggle reads the current visibility, which only the animation listeners change, so a
        // hide is chosen whenever the panel is VISIBLE.
        if (departCarView.getVisibility() == View.VISIBLE) {
            departCarView.startAnimation(getHideAnimation());
        }else {
            departCarView.startAnimation(getShowAnimation());
        }
    }

    private AlphaAnimation getShowAnimation() {
        // Starts at 0.01 rather than 0 and fades to full opacity over 300 ms.
        AlphaAnimation anim = new AlphaAnimation(0.01f, 1.0f);
        anim.setDuration(300);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible as the fade begins, so its frames are drawn from near-transparent
                // upward.
                departCarView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        return anim;
    }

    private AlphaAnimation getHideAnimation() {
        // Fades from full opacity to 0 over 300 ms.
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(300);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden only after the fade ends; INVISIBLE keeps the panel's layout space.
                departCarView.setVisibility(View.INVISIBLE);
            }
        });
        return anim;
    }



    private void syncRongyunInfo(){

        // Read from "ry_token", the key getRongyunToken writes; empty when none is stored, and a
        // failed connect then fetches a new one.
        String rongyunToken = SharePreferenceUtils.getStringByKey(MainActivity.this, "ry_token", "");
        // The custom card message type is registered before connecting.
        RongIM.registerMessageType(CardMessage.class);//卡片消息

        // Both an incorrect token and other errors lead to one token fetch and reconnect, with
        // this callback passed along.
        RongIM.connect(rongyunToken, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                Log.w("rongyun", "connect onTokenIncorrect ");
                //重新获得
                getRongyunToken(this);
            }

            @Override
            public void onSuccess(String userId) {
                Log.w("rongyun", "connect success ," + userId);
                EmployeeInfo myInfo = UserTool.getUserInfo(MainActivity.this);
                // The head portrait holds '|'-separated URLs and the first is used: "a.png|b.png"
                // gives "a.png", and a string without '|' is used whole.
                String[] urls = myInfo.getHeadPortrait().split("\\|");
                String header = null;
                if (urls.length > 0) {
                    header = urls[0];
                }

                new UserInfo(userId, myInfo.getLinkMan(), Uri.parse(header));

                /**
                 * 连接状态监听器
                 */

                RongIM.getInstance().getRongIMClient();
                RongIMClientWrapper.setConnectionStatusListener(new MyConnectionStatusListener());


                // From here the chat kit asks getUserInfo for names and avatars.
                RongIM.setUserInfoProvider(MainActivity.this, false);//设置用户信息提供者。

                // Location requests from chats are served by initLocationClient, which answers
                // each callback once.
                RongContext.getInstance().setLocationProvider(new RongIM.LocationProvider() {
                    @Override
                    public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback locationCallback) {
                        initLocationClient(locationCallback);
                    }
                });

                /////////////重写输入框扩展/////////////////////////////
                InputProvider.ExtendProvider[] ep = {
                        new MyImageInputProvider(RongContext.getInstance()),
                        new MyCameraInputProvider(RongContext.getInstance()),
                        new MyLocationInputProvider(RongContext.getInstance()),
                        new MyCardInputProvider(RongContext.getInstance()),

                };
                // The same four extensions, image, camera, location and card, are used for private,
                // group and customer service conversations.
                RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, ep);
                RongIM.resetInputExtensionProvider(Conversation.ConversationType.GROUP, ep);
                RongIM.resetInputExtensionProvider(Conversation.ConversationType.CUSTOMER_SERVICE, ep);

                // Each received message triggers a business-list refresh through handler.
                RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());


            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.w("rongyun", "connect errorCode :" + errorCode);

                getRongyunToken(this);
            }
        });
    }

    /**
     * On success the reconnect hands over to the first connect's onSuccess, so the chat setup is
     * the same on both paths.
     */
    private void getRongyunToken(final RongIMClient.ConnectCallback connectCallback) {
        // The user id goes into a one-field JSON body via String.format, e.g. id 42 gives
        // {"UserId":"42"}.
        final EmployeeInfo info = UserTool.getUserInfo(MainActivity.this);
        String paramsStr = "{\"UserId\":\"%s\"}";
        paramsStr = String.format(paramsStr, info.getUserId());

        HttpUtil.post(MainActivity.this, API.PM_Value_GetToken, paramsStr, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    // Only ret 1 is handled; any other value leaves the stored token and the
                    // connection unchanged.
                    if (object.getInt("ret") == 1) {
                        JSONObject data = object.getJSONObject("data");
                        String token = data.getString("token");

                        // Stored both in preferences, where syncRongyunInfo reads it on later
                        // launches, and in the user record.
                        SharePreferenceUtils.saveStringByKey(MainActivity.this, "ry_token", token);

                        info.setRongcloud_token(token);
                        UserTool.updateUser(MainActivity.this, info);

                        // This second connect only logs on failure and never fetches again, so
                        // each failed connect leads to at most one token fetch.
                        RongIM.connect(token, new RongIMClient.ConnectCallback() {
                            @Override
                            public void onTokenIncorrect() {
                                Log.w("rongyun", "connect onTokenIncorrect ");
                            }

                            @Override
                            public void onSuccess(String userId) {
                                connectCallback.onSuccess(userId);
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                Log.w("rongyun", "connect errorCode :" + errorCode);

                            }
                        });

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

            }
        });
    }


    /**
     * Called by the chat kit with a chat user id: a fixed customer-service id gets a fixed name
     * and logo, and any other id goes to findUserInfoById, which may return null.
     */
    @Override
    public UserInfo getUserInfo(String s) {
        UserInfo ui = null;
        if (s.equals("KEFU1431151183959")) {
            ui = new UserInfo(s, "示例平台客服",
                    Uri.parse("http://www.dealer.example/UploadFiles/Group/10001.png"));
        }else{
            ui = findUserInfoById(s);
        }
        return ui;
    }

    /**
     * Stored ids are compared with hyphens stripped, e.g. stored "ab-12" matches id "ab12"; the
     * first matching friend wins and the avatar uses the first '|' segment.
     */
    private UserInfo findUserInfoById(String id) {

        UserInfo ui = null;
        ArrayList<EmployeeInfo> friends = UserTool.getFriendList(this);
        for (EmployeeInfo info : friends) {
            if (!info.getUserId().replaceAll("-", "").equals(id)) {
                continue;
            }
            String imgUrl = "";
            String[] urls = info.getHeadPortrait().split("\\|");
            if (urls.length > 0) {
                imgUrl = urls[0];
            }
            ui = new UserInfo(id, info.getLinkMan(), Uri.parse(imgUrl));
            break;
        }

        // No friend: my own id gets my name and avatar; anyone else is left to the chat kit (null).
        EmployeeInfo myInfo = UserTool.getUserInfo(MainActivity.this);
        if (ui == null && id.equals(myInfo.getUserId().replace("-", ""))) {
            //查询自己

            String imgUrl = "";
            String[] urls = myInfo.getHeadPortrait().split("\\|");
            if (urls.length > 0) {
                imgUrl = urls[0];
            }
            ui = new UserInfo(id, myInfo.getLinkMan(), Uri.parse(imgUrl));
        }

        return ui;
    }


    /****
     * receive msg listener
     */
    private class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
        /**
         * Fires for each incoming message and does not consult left, so a batch of messages sends
         * one refresh per message.
         */
        @Override
        public boolean onReceived(io.rong.imlib.model.Message message, int left) {
            System.out.println("receive msg: " + message.toString());
            //更新销售业务列表
            handler.sendEmptyMessage(0);

            return true;
        }
    }


    /**
     * 连接状态监听器，以获取连接状态的变化
     */
    class MyConnectionStatusListener implements RongIMClient.ConnectionStatusListener {
        /**
         * Only KICKED_OFFLINE_BY_OTHER_CLIENT does anything; the other states just break.
         */
        @Override
        public void onChanged(ConnectionStatus connectionStatus) {

            switch (connectionStatus) {
                case CONNECTED://连接成功。

                    break;
                case DISCONNECTED://断开连接。

                    break;
                case CONNECTING://连接中。

                    break;
                case NETWORK_UNAVAILABLE://网络不可用。

                    break;
                case KICKED_OFFLINE_BY_OTHER_CLIENT://用户账户在其他设备登录，本机会被踢掉线。
                    //踢下线: the callback comes on the chat service's thread, the dialog belongs on the main one
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    DialogUtil.showDialog(MainActivity.this, "您的账号在其它设备登陆，如有疑问请联系示例平台客服。", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // Confirming the dialog clears the stored user and sets the registered
                            // flag false; a database failure is only printed, and the flag is
                            // still cleared.
                            try {
                                UserTool.clearUser(MainActivity.this);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            UserTool.setIsRegist(MainActivity.this, false);

                        }
                    });
                        }
                    });

                    break;
            }
        }
    }


    private LocationClient locationClient;
    private BDLocationListener locationListerner;

    /**
     * init location client
     */
    private void initLocationClient(final RongIM.LocationProvider.LocationCallback locationCallback) {
        // The client is created once. Each request registers its own listener, which drops itself
        // after its fix, so the location goes once, to the chat that asked for it.
        if (locationClient == null) {
            locationClient = LocationUtils.getLocationClient(MainActivity.this, true);
        }
            locationListerner = new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    locationClient.unRegisterLocationListener(this);
                    Log.i("location", " Longitude: " + bdLocation.getLongitude() + "  Latitude:" + bdLocation.getLatitude());


                    // Latitude comes before longitude here, followed by the address string and a
                    // fixed Uri.
                    LocationMessage locationMessage = LocationMessage.obtain(bdLocation.getLatitude(), bdLocation.getLongitude(), bdLocation.getAddrStr(), Uri.parse("http://www.baidu.com"));

                    locationCallback.onSuccess(locationMessage);

                }
            };
            locationClient.registerLocationListener(locationListerner);

        // start is called on every request, including those that find the client already created.
        locationClient.start();

    }


    /**
     * Same mapping as the launch extras: type 4 opens tab 1 with selectedTag 1, type 3 with
     * selectedTag 2, and other types do nothing.
     */
    private class MsgClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("msg_click")) {
                int type = intent.getExtras().getInt("type");//消息类型 3:审批消息 4:借款消息

                switch (type) {
                    case 4:
                        //借款任务待办
                        ApprovalFragment.selectedTag = 1;
                        // Calls onClick directly, so tab_1's login check still applies.
                        MainActivity.this.onClick(findViewById(R.id.tab_1));
                        break;
                    case 3:
                        //审批任务待办
                        ApprovalFragment.selectedTag = 2;
                        MainActivity.this.onClick(findViewById(R.id.tab_1));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Each call makes a new receiver that replaces the field, and onPause unregisters that same
     * one, keeping the calls paired.
     */
    private void registerReceiver() {
        msgClickReceiver = new MsgClickReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("msg_click");
        registerReceiver(msgClickReceiver, filter);
        isRunning = true;
    }

    private void unRegistReceiver() {
        unregisterReceiver(msgClickReceiver);
        isRunning = false;
    }

    /**
     * Registration follows the resumed state, so "msg_click" broadcasts are handled here only
     * while the screen is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegistReceiver();
    }
}
