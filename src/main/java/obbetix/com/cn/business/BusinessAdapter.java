package obbetix.com.cn.business;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.SimpleBaseAdapter;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.model.EmployeeInfo;
import obbetix.model.GroupInfoModel;
import obbetix.util.AppUtils;
import obbetix.util.HttpUtil;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

/**
 * Adapter for the IM conversation list. Each row shows a preview of the latest message, a title,
 * an avatar, the received time and an unread badge. Tapping a row opens the chat.
 */
public class BusinessAdapter extends SimpleBaseAdapter<Conversation> {

	private Context mContext;
	public BusinessAdapter(Context context, List<Conversation> data) {
		super(context, data);
		mContext = context;
	}

	@Override
	public int getItemResource() {
		return R.layout.business_listitem;
	}

	@Override
	public View getItemView(int position, View convertView, final ViewHolder holder) {
		TextView title = (TextView)holder.getView(R.id.business_item_title);
		TextView content = (TextView)holder.getView(R.id.business_item_content);
		TextView time = (TextView)holder.getView(R.id.business_item_time);
		ImageView avater = (ImageView)holder.getView(R.id.business_item_left);
		TextView unread = (TextView)holder.getView(R.id.business_unread_message);
		RelativeLayout root = (RelativeLayout)holder.getView(R.id.business_item_conversation);
		final Conversation conversation = data.get(position);
		// An empty object name gives a blank preview. Object names not listed below leave the
		// preview text unchanged.
		if(conversation.getObjectName().length() == 0){
			content.setText("");
		}else{
			if(conversation.getObjectName().equals("RC:TxtMsg")){
				// The object-name check above is what makes this cast to TextMessage hold.
				TextMessage message = (TextMessage)conversation.getLatestMessage();
				content.setText(message.getContent());
			}else if(conversation.getObjectName().equals("RC:UnknownMsg")){
				content.setText("[未知消息类型]");
			}else if(conversation.getObjectName().equals("RC:SpMsg")){
				content.setText("[客服结束]");
			}else if(conversation.getObjectName().equals("RC:ImgTextMsg")){
				content.setText("[图文]");
			}else if(conversation.getObjectName().equals("RC:ImgMsg")){
				content.setText("[图片]");
			}else if(conversation.getObjectName().equals("PCW:CarImgTextMsg")){
				content.setText("[车源]");
			}else if(conversation.getObjectName().equals("PCW:SmartVcCardMsg")){
				content.setText("[名片]");
			}else if(conversation.getObjectName().equals("RC:LBSMsg")){
				content.setText("[位置]");
			}else if(conversation.getObjectName().equals("RC:VcMsg")){
				content.setText("[语音]");
			}else if(conversation.getObjectName().equals("PCW:CarWholeSaleMsg")){
				content.setText("[急批]");
			}
		}
		String senderUserId = conversation.getTargetId();
		Conversation.ConversationType type = conversation.getConversationType();
		// For groups, the conversation itself caches the fetched data. The title holds the group
		// name, and the sender user ID field holds the group portrait URI (see the request below).
		// That is why getSenderUserId is loaded as an image here.
		if(type == Conversation.ConversationType.GROUP){
			if(conversation.getConversationTitle() != null && conversation.getConversationTitle().length() > 0){
				title.setText(conversation.getConversationTitle());
				if(conversation.getSenderUserId() != null && conversation.getSenderUserId().length() > 0){
					// 头像异步处理
					Glide.with(mContext).load(getUrlFromString(conversation.getSenderUserId())).centerCrop()
							.placeholder(R.drawable.icon_portrait_blue).crossFade()
							.into(avater);
				}
			}else{
				// With no cached title, the group info is fetched. On success its name and
				// portrait are written back into the conversation, so the next bind uses them
				// without a request. Errors are ignored and the row keeps its current title and
				// avatar.
				String param = String.format("{\"GroupId\":\"%s\"}", conversation.getTargetId());
				HttpUtil.post(mContext, API.PM_Value_GetGroupInfo, param, new HttpUtil.HttpInterface() {
					@Override
					public void onResponsed(String responseString) {
						try {
							JSONObject object = new JSONObject(responseString);
							if(object.getInt("ret") == 1){
								JSONObject data = object.getJSONObject("data");
								Gson gson = new Gson();
								GroupInfoModel groupInfoModel = gson.fromJson(data.toString(),GroupInfoModel.class);
								title.setText(groupInfoModel.getGroupName());
								conversation.setConversationTitle(groupInfoModel.getGroupName());
								conversation.setSenderUserId(groupInfoModel.getPortraitUri());
								Glide.with(mContext).load(getUrlFromString(groupInfoModel.getPortraitUri())).centerCrop()
										.placeholder(R.drawable.icon_portrait_blue).crossFade()
										.into(avater);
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
		}else{
			// Private rows try the local friend record first, then the title and portrait cached
			// in the conversation, and only then the server.
			EmployeeInfo targetInfo = UserTool.getFriendById(mContext,senderUserId);
			if(targetInfo != null){
				title.setText(targetInfo.getLinkMan());
				Glide.with(mContext).load(getUrlFromString(targetInfo.getHeadPortrait())).centerCrop()
						.placeholder(R.drawable.icon_head_default_small).crossFade()
						.into(avater);
			}else{
				if(conversation.getConversationTitle() != null && conversation.getConversationTitle().length() > 0){
					title.setText(conversation.getConversationTitle());
					if(conversation.getSenderUserId() != null && conversation.getSenderUserId().length() > 0){
						// 头像异步处理
						Glide.with(mContext).load(getUrlFromString(conversation.getSenderUserId())).centerCrop()
								.placeholder(R.drawable.icon_portrait_blue).crossFade()
								.into(avater);
					}
				}else{
					String param = String.format("{\"UserId\":\"%s\"}", senderUserId);
					HttpUtil.post(mContext, API.PM_Value_GetUserInfo, param, new HttpUtil.HttpInterface() {
						@Override
						public void onResponsed(String responseString) {
							try {
								JSONObject object = new JSONObject(responseString);
								if(object.getInt("ret") == 1){
									JSONObject data = object.getJSONObject("data");
									Gson gson = new Gson();
									EmployeeInfo targetEmployeeInfo = gson.fromJson(data.toString(),EmployeeInfo.class);
									title.setText(targetEmployeeInfo.getLinkMan());
									conversation.setConversationTitle(targetEmployeeInfo.getLinkMan());
									// As with groups, the head portrait URI is stored in the
									// sender user ID field for the next bind.
									conversation.setSenderUserId(targetEmployeeInfo.getHeadPortrait());
									Glide.with(mContext).load(getUrlFromString(targetEmployeeInfo.getHeadPortrait())).centerCrop()
											.placeholder(R.drawable.icon_head_default_small).crossFade()
											.into(avater);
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
			}
		}

		time.setText(AppUtils.getCarUpdateDate(conversation.getReceivedTime()));

		// INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift.
		if(conversation.getUnreadMessageCount() > 0){
			unread.setVisibility(View.VISIBLE);
			unread.setText(conversation.getUnreadMessageCount()+"");
		}else{
			unread.setVisibility(View.INVISIBLE);
		}
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title is read from the TextView at tap time, so a name fetched after binding
				// is used. Conversation types other than PRIVATE and GROUP do nothing on tap.
				if(conversation.getConversationType() == io.rong.imlib.model.Conversation.ConversationType.PRIVATE){
					String targetUserId = senderUserId;
					String tt = title.getText().toString();
					RongIM.getInstance().startPrivateChat(mContext, targetUserId, tt);
				}else if(conversation.getConversationType() == io.rong.imlib.model.Conversation.ConversationType.GROUP){
					String targetUserId = senderUserId;
					String tt = title.getText().toString();
					RongIM.getInstance().startGroupChat(mContext, targetUserId, tt);
				}
			}
		});

		return convertView;
	}

	/**
	 * Keeps the text before the first '|', for example "a.png|b.png" becomes "a.png". A string
	 * with no '|' is returned whole.
	 */
	private String getUrlFromString(String source){
		return source.split("\\|")[0];
	}
}
