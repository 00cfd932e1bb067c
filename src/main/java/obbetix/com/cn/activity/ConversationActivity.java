/*
 * Shows a single chat, described by the launching Intent's data URI, inside a ConversationFragment
 * declared in the layout. onCreate finds the navigation bar views, then getIntentDate parses the
 * URI into fields and sets up the title, back and details buttons. For a normal launch it binds
 * the fragment at once. For a notification launch it first connects to RongIM through
 * syncRongyunInfo and getRongyunToken, and the fragment is bound from their callbacks. onResume
 * closes a group chat the user no longer belongs to, and onDestroy ends the process for
 * notification launches.
 */
package obbetix.com.cn.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.DbException;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.constant.Constant;
import obbetix.model.EmployeeInfo;
import obbetix.model.GroupInfoModel;
import obbetix.util.AppUtils;
import obbetix.util.HttpUtil;
import obbetix.util.SharePreferenceUtils;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

/**
 * <p>会话界面
 * 注意：push后进入本界面，存在，你在未启动app时，touch了push消息中的应用进入的
 * 非touch push消息，进入本界面的逻辑。
 */
public class ConversationActivity extends FragmentActivity {

    private Conversation.ConversationType mConversationType; //会话类型
    private String mTargetId; //会话目标id
    private String mTargetIds; //讨论组id列表
	private String mTitle; //会话标题

    /**
     * Parsed with Boolean.parseBoolean, so only a "push" value of "true" in any letter case sets
     * it, and a missing parameter leaves it false. It selects the connect-first path and the
     * process exit in onDestroy.
     */
    private boolean fromPush = false;   //记录本界面标记，true为从通知栏点击进入
    
    private TextView titleView;
    private ImageButton leftBtn;
    private ImageButton rightBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation);
        
        titleView = (TextView) findViewById(R.id.navigation_bar_title);
        leftBtn = (ImageButton) findViewById(R.id.navigation_left);
        rightBtn = (ImageButton) findViewById(R.id.navigation_right1);

        Intent intent = getIntent();
        // The views must be looked up before this call, because getIntentDate configures them.
        getIntentDate(intent);
    }

    private void getIntentDate(Intent intent) {

        // The Intent must carry a data URI. Each absent query parameter yields null.
        mTargetId = intent.getData().getQueryParameter("targetId");
        mTargetIds = intent.getData().getQueryParameter("targetIds");
        mTitle = intent.getData().getQueryParameter("title");
        fromPush = Boolean.parseBoolean(intent.getData().getQueryParameter("push"));
        // The last path segment, upper-cased, must name a ConversationType constant. For example,
        // a URI ending in "/group" gives GROUP, and any other segment makes valueOf throw
        // IllegalArgumentException.
        mConversationType = Conversation.ConversationType.valueOf(intent.getData().
                getLastPathSegment().toUpperCase(Locale.getDefault()));

        Log.i("conversation", "intent.getData():" + intent.getData());
        
        if(titleView!=null){
        	titleView.setText(mTitle);
        	titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.dip2px(15));
        }
        
        if(leftBtn!=null){
        	leftBtn.setVisibility(View.VISIBLE);
        	leftBtn.setImageResource(R.drawable.btn_back);
        	leftBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ConversationActivity.this.finish();
				}
			});
        }
        // The details button is shown only for group and private chats. For other types it keeps
        // its layout state and gets no listener.
        if(rightBtn!=null 
        		&& (mConversationType==Conversation.ConversationType.GROUP	//群组
        				|| mConversationType==Conversation.ConversationType.PRIVATE)){
        	rightBtn.setVisibility(View.VISIBLE);
        	rightBtn.setImageResource(R.drawable.icon_barbtn_people);
        	rightBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//跳转
					if(mConversationType==Conversation.ConversationType.GROUP){ //群组聊天
						Intent intent = new Intent();
						intent.setClass(ConversationActivity.this, BusinessActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("type", Constant.FRAGMENTTYPE_GROUPSETTING);
						GroupInfoModel groupInfo = new GroupInfoModel();
						// GroupInfoModel takes an int while the URI supplies text, so mTargetId
						// must parse as an integer. For example, "42" gives 42, and a non-numeric
						// id throws NumberFormatException.
						groupInfo.setGroupId(Integer.parseInt(mTargetId));
						groupInfo.setGroupName(mTitle);
						bundle.putParcelable("groupinfo", groupInfo);
						intent.putExtras(bundle);
						ConversationActivity.this.startActivity(intent);
					}else if(mConversationType==Conversation.ConversationType.PRIVATE){	//单聊
						Intent intent = new Intent();
						intent.setClass(ConversationActivity.this, BusinessActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("type", Constant.FRAGMENTTYPE_PERSONAL_INFO);
						// A private chat opens the other person's info page, keyed by the raw
						// target id, with isFromChat set to true.
						bundle.putString("employeeid", mTargetId);
						bundle.putBoolean("isFromChat", true);
						intent.putExtras(bundle);
						ConversationActivity.this.startActivity(intent);
					}
				}
			});
        }
        // On the notification path, enterFragment is called only from the connect callbacks, so
        // the fragment gets its URI after a connect attempt finishes.
        if (!fromPush) { //非通知栏进入
            enterFragment(mConversationType, mTargetId);
        } else {
            syncRongyunInfo(); //先重连，然后enterFragment
        }
    }

    private void enterFragment(Conversation.ConversationType mConversationType, String mTargetId) {

        ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation);
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(mConversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", mTargetId).build();
        fragment.setUri(uri);
    }

    @Override
    protected void onResume() {

        super.onResume();
        
        //判断当前用户是否仍在该群组中，不在则关闭会话
        if(mConversationType==Conversation.ConversationType.GROUP){
        	// Only group chats make this request, and it is repeated on every resume. The user id
        	// is formatted into a one-key JSON body.
        	EmployeeInfo info = UserTool.getUserInfo(this);
        	String param = "";
        	param+="{";
        	param+=String.format("\"UserId\":\"%s\"", info.getUserId());
        	param+="}";
			HttpUtil.post(this, API.PM_Value_GetGroupsList, param, new HttpUtil.HttpInterface() {
				
				@Override
				public void onResponsed(String responseString) {
					try {
						JSONObject json = new JSONObject(responseString);
	        			int ret = json.getInt("ret");
	        			// Only ret == 1 runs the membership check. Any other ret, a JSON parse
	        			// failure or a network error leaves the chat open.
	        			if(ret==1){
	        				JSONArray array = json.getJSONArray("data");
	        				boolean isJoin = false;
	        				Gson gson = new Gson();
	        				for (int i = 0; i < array.length(); i++) {
	    	            		String content = array.get(i).toString();
	    	            		GroupInfoModel group = gson.fromJson(content, GroupInfoModel.class);
	    	            		
	    	            		// Group ids are compared as text, so group id 42 formats to "42"
	    	            		// and matches a target id of "42". If no entry matches, including
	    	            		// when the list is empty, the screen closes.
	    	            		if(String.format("%s", group.getGroupId()).equals(mTargetId)){
	    	            			isJoin = true;
	    	            		}
							}
	        				if(!isJoin){
	        					ConversationActivity.this.finish();
	        				}
	        			}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFinal() {}
				@Override
				public void onErrors(VolleyError volleyError) {}
			});
        }
    }

    private void syncRongyunInfo() {
        // Uses the token cached under "ry_token", or an empty string when none is stored. Both
        // failure callbacks fall back to fetching a fresh token from the server.
        String token = SharePreferenceUtils.getStringByKey(this, "ry_token", "");
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                Log.w("rongyun", "connect onTokenIncorrect ");
                getRongyunToken();
            }

            @Override
            public void onSuccess(String userId) {
                Log.w("rongyun", "connect success ," + userId);
                enterFragment(mConversationType, mTargetId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.w("rongyun", "connect errorCode :" + errorCode);
                getRongyunToken();
            }
        });


    }

    /**
     * Requests a new token for the current user. When ret is 1, it stores the token in preferences
     * and in the user record, connects with it, and binds the fragment on success. JSON, database
     * and network failures bind the fragment without a new connection. A failed second connect
     * only logs, and when ret is not 1 enterFragment is not called.
     */
    private void getRongyunToken() {
        final EmployeeInfo info = UserTool.getUserInfo(this);
        String paramsStr = "{\"UserId\":\"%s\"}";
        paramsStr  = String.format(paramsStr,info.getUserId());

        HttpUtil.post(this, API.PM_Value_GetToken, paramsStr, new HttpUtil.HttpInterface() {

            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    int ret = object.getInt("ret");
                    if (ret == 1) {

                        JSONObject dataJson = object.getJSONObject("data");
                        String ry_token = dataJson.getString("token");
                        SharePreferenceUtils.saveStringByKey(ConversationActivity.this, "ry_token", ry_token);
                        info.setRongcloud_token(ry_token);
                        // If this throws DbException, the token is already saved in preferences
                        // but the connect below is skipped, and the catch binds the fragment
                        // instead.
                        UserTool.updateUser(ConversationActivity.this, info);

                        RongIM.connect(ry_token, new RongIMClient.ConnectCallback() {
                            @Override
                            public void onTokenIncorrect() {
                                Log.w("rongyun", "connect onTokenIncorrect ");
                            }

                            @Override
                            public void onSuccess(String userId) {
                                enterFragment(mConversationType, mTargetId);
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                Log.w("rongyun", "connect errorCode :" + errorCode);
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    enterFragment(mConversationType, mTargetId);
                } catch (DbException e) {
                    e.printStackTrace();
                    enterFragment(mConversationType, mTargetId);
                }
            }

            @Override
            public void onFinal() {

            }

            @Override
            public void onErrors(VolleyError volleyError) {
                enterFragment(mConversationType, mTargetId);
            }
        });
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The exit comes after super.onDestroy, so the normal teardown of this screen runs first.
        if (fromPush) {
            System.exit(0); // 从通知栏进入时，关闭界面即退出进程
        }
    }
}
