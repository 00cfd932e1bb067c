/*
 * Shows the settings page for the group passed in the "groupinfo" argument: its name, member
 * count, a row of member avatars, and switches for pinning, muting and clearing the chat. The pin
 * and mute switches start from the local RongIM conversation state read when the view is built,
 * and tapping them writes the new state back to RongIM. Each onResume posts the group id to the
 * member-list endpoint, rebuilds the members list from the reply and redraws the count and
 * avatars. Leaving the group needs a confirmation sheet, then a post to the quit endpoint, and
 * calls back() when the server reports success.
 */
package obbetix.com.cn.business;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.BaseFragment;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.customview.ActionSheet;
import obbetix.customview.RoundAngleImageView;
import obbetix.model.EmployeeInfo;
import obbetix.model.GroupInfoModel;
import obbetix.util.AppUtils;
import obbetix.util.DialogUtil;
import obbetix.util.HttpUtil;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

public class GroupSettingFragment extends BaseFragment implements View.OnClickListener {
    private TextView groupManNum;
    private Button submitBtn;
    private TextView groupName;
    private LinearLayout memberContainer;

    /**
     * Read once from the fragment arguments in onCreateView; every request and RongIM call below
     * uses its group id, so it must be set before initSubViews or requestGroupInfo run.
     */
    private GroupInfoModel groupInfoModel;
    /**
     * Replaced with a new empty list at the start of each requestGroupInfo call and filled by that
     * call's reply; fillMembers reads it.
     */
    private ArrayList<EmployeeInfo> members;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_groupsetting, container, false);
        // Must come before initSubViews, which reads the group name and id from this model right
        // away.
        groupInfoModel = getArguments().getParcelable("groupinfo");
        initSubViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so returning to this page reloads the member
        // list and count.
        requestGroupInfo();
    }

    private void initSubViews(View view) {
        setNavTitle(view, "群聊设置", true);
        getRootLayout(view);
        groupName = (TextView) view.findViewById(R.id.groupsetting_groupname);
        groupManNum = (TextView) view.findViewById(R.id.groupsetting_group_num);
        submitBtn = (Button) view.findViewById(R.id.groupsetting_submitbtn);
        memberContainer = (LinearLayout) view.findViewById(R.id.groupsetting_members_view);

        // The name comes from the passed-in model only; the member request does not change it.
        groupName.setText(groupInfoModel.getGroupName());
        submitBtn.setOnClickListener(this);
        view.findViewById(R.id.groupsetting_members_item).setOnClickListener(this);
        view.findViewById(R.id.groupsetting_istop).setOnClickListener(this);
        view.findViewById(R.id.groupsetting_disturb).setOnClickListener(this);
        view.findViewById(R.id.groupsetting_clearmsg).setOnClickListener(this);

        // The conversation id is the group id turned into a string, e.g. group 25 gives "25"; the
        // same form is used for every RongIM call here. A null result means there is no local
        // conversation yet, and then both switches below start unselected.
        Conversation conversation = RongIM.getInstance().getRongIMClient().getConversation(Conversation.ConversationType.GROUP, "" + groupInfoModel.getGroupId());
        boolean isTop;
        if (conversation != null && conversation.isTop()) {
            isTop = true;
        } else {
            isTop = false;
        }
        view.findViewById(R.id.groupsetting_istop).setSelected(isTop);

        // The mute switch is selected only when the stored status is DO_NOT_DISTURB; any other
        // status, or no conversation, leaves it off.
        boolean z = conversation != null && conversation.getNotificationStatus() == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB;
        view.findViewById(R.id.groupsetting_disturb).setSelected(z);

    }

    private void requestGroupInfo() {
        // A fresh list on each call keeps members from being added twice when onResume runs again.
        members = new ArrayList<>();
        String param = "";
        param += "{";
        // Builds a body such as {"GroupId":"25"} by joining strings.
        param += String.format("\"GroupId\":\"%s\"", groupInfoModel.getGroupId());
        param += "}";

        HttpUtil.post(getActivity(),
                      API.PM_Value_GetUserListByGroup,
                      param,
                      new HttpUtil.HttpInterface() {
                          @Override
                          public void onResponsed(String responseString) {
                              JSONObject object;
                              try {
                                  object = new JSONObject(responseString);
                                  int code = object.getInt("ret");
                                  // Only a reply with "ret" equal to 1 is used; any other code
                                  // leaves the count and avatars as they were, and a reply that
                                  // does not parse is only logged.
                                  if (code == 1) {
                                      JSONArray result = object.getJSONArray("data");
                                      Gson gson = new Gson();
                                      for (int i = 0; i < result.length(); i++) {
                                          String jsonStr = result.get(i).toString();
                                          EmployeeInfo employeeInfo = gson.fromJson(jsonStr, EmployeeInfo.class);
                                          members.add(employeeInfo);
                                      }
                                      // The count is the number of members parsed from this reply,
                                      // e.g. 12 entries give "12人".
                                      groupManNum.setText(String.format("%s人", members.size()));
                                      // Called after the list is full so the avatar row shows the
                                      // same members as the count.
                                      fillMembers();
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.groupsetting_submitbtn:
                // Tapping the exit button only opens a confirmation sheet; the quit request is
                // sent only from onConfirm.
                final ActionSheet actionSheet = new ActionSheet(getActivity());
                actionSheet.setConfirmListener(new ActionSheet.ActionSheetConfirmListener() {
                    @Override
                    public void onConfirm() {
                        exitGroup();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                actionSheet.showMenuWithTitle(null, "退出当前群组", "取消");
                break;
            case R.id.groupsetting_clearmsg:
                ActionSheet actionSheet1 = new ActionSheet(getActivity());
                actionSheet1.setConfirmListener(new ActionSheet.ActionSheetConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The callback ignores both success and failure, so nothing on screen
                        // changes after the chat history is cleared.
                        RongIM.getInstance().getRongIMClient().clearMessages(Conversation.ConversationType.GROUP, "" + groupInfoModel.getGroupId(), new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {

                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                actionSheet1.showMenuWithTitle(null, "清空当前聊天记录", "取消");
                break;
            case R.id.groupsetting_disturb:
                // The switch is flipped before the request, so the UI shows the new state at once.
                v.setSelected(!v.isSelected());
                // Keeps the state that was asked for, so onError can undo the flip even if the
                // view changed in the meantime.
                final boolean requestedMute = v.isSelected();
                RongIM.getInstance().getRongIMClient().setConversationNotificationStatus(
                        Conversation.ConversationType.GROUP,
                        "" + groupInfoModel.getGroupId(),
                        v.isSelected() ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB : Conversation.ConversationNotificationStatus.NOTIFY,
                        new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                            @Override
                            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                                System.out.println("set status success" + conversationNotificationStatus.getValue());
                                Conversation conversation = RongIM.getInstance().getRongIMClient().getConversation(Conversation.ConversationType.GROUP, "" + groupInfoModel.getGroupId());
                                if (conversation != null) {
                                    System.out.println("status" + conversation.getNotificationStatus());
                                }
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                System.out.println("set status fail" + errorCode.toString());
                                // Puts the switch back to the opposite of the state that was asked
                                // for, e.g. a failed mute shows it unmuted again.
                                v.setSelected(!requestedMute);
                            }
                        });
                break;
            case R.id.groupsetting_istop:
                // Flipped first, then the new selected state is sent as the pin flag; no result is
                // handled, so a failed call leaves the switch flipped.
                v.setSelected(!v.isSelected());
                RongIM.getInstance().getRongIMClient().setConversationToTop(Conversation.ConversationType.GROUP, "" + groupInfoModel.getGroupId(), v.isSelected());
                break;
        }
    }

    private void exitGroup() {
        // The HUD shown here is dismissed in onFinal below.
        showProgressHUD("正在通讯");
        EmployeeInfo info = UserTool.getUserInfo(getActivity());
        String param = "";
        param += "{";
        // The body takes both the group id and the signed-in user's id, e.g.
        // {"GroupId":"25","UserId":"7"}.
        param += String.format("\"GroupId\":\"%s\",", groupInfoModel.getGroupId());
        param += String.format("\"UserId\":\"%s\"", info.getUserId());
        param += "}";
        HttpUtil.post(getActivity(),
                      API.PM_Value_PostQuitGroups,
                      param,
                      new HttpUtil.HttpInterface() {
                          @Override
                          public void onResponsed(String responseString) {
                              JSONObject object;
                              try {
                                  object = new JSONObject(responseString);
                                  int code = object.getInt("ret");
                                  // A "ret" other than 1, a reply that does not parse, and a
                                  // network error all show the same "退出失败" dialog.
                                  if (code == 1) {
                                      GroupSettingFragment.this.back();
                                  } else {
                                      DialogUtil.showDialog(getActivity(), "退出失败", "确定", null);
                                  }

                              } catch (JSONException e) {
                                  e.printStackTrace();
                                  DialogUtil.showDialog(getActivity(), "退出失败", "确定", null);
                              }
                          }

                          @Override
                          public void onErrors(VolleyError volleyError) {
                              DialogUtil.showDialog(getActivity(), "退出失败", "确定", null);
                          }

                          @Override
                          public void onFinal() {
                              dismissProgressHUD();
                          }
                      });
    }

    private void fillMembers() {
        // Each avatar is a 36×36 dp square with a 6 dp gap on its right, converted to pixels with
        // AppUtils.dip2px.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils
                .dip2px(36), AppUtils.dip2px(36));
        lp.setMargins(0, 0, AppUtils.dip2px(6), 0);

        memberContainer.removeAllViews();
        for (EmployeeInfo member : members) {
            // The container is cleared before each refresh, so at most 7 avatars are shown.
            if (memberContainer.getChildCount() < 7) {
                RoundAngleImageView imageView = new RoundAngleImageView(getActivity());
                Glide.with(getActivity())
                     .load(getUrlFromString(member.getHeadPortrait()))
                     .centerCrop()
                     .placeholder(R.drawable.icon_head_default)
                     .crossFade()
                     .into(imageView);
                memberContainer.addView(imageView, lp);
            } else {
                break;
            }
        }
    }

    private String getUrlFromString(String source) {
        // Keeps the text before the first "|", e.g. "a.jpg|b.jpg" gives "a.jpg"; a string with no
        // "|" comes back whole.
        return source.split("\\|")[0];
    }
}
