/*
 * Shows a person's profile page: avatar, name, phone, city and company, a row of their dealer's
 * newest car photos, and buttons to message, call or add them as a friend. The person comes either
 * as a full EmployeeInfo argument or as a user id that is looked up first; once known, the dealer
 * info and up to three recent car sources are requested. Each reply stores what it received and
 * redraws through updateUI or adds views directly, so the page fills in step by step as replies
 * arrive. Button visibility depends on whether the person is the signed-in user, is already in the
 * local friend list, or was opened from a chat.
 */
package obbetix.com.cn.business;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.DbException;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.BaseFragment;
import obbetix.com.cn.activity.BusinessActivity;
import obbetix.com.cn.activity.HomeActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.constant.Constant;
import obbetix.customview.ActionSheet;
import obbetix.customview.RoundAngleImageView;
import obbetix.model.CarSimpleData;
import obbetix.model.DealerInfo;
import obbetix.model.EmployeeInfo;
import obbetix.util.AppUtils;
import obbetix.util.HttpUtil;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

public class PersonalInfoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The view fields are found in initViews and are used by updateUI and the request callbacks,
     * so initViews must run before any of them.
     */
    RoundAngleImageView avatar;
    TextView tvName;
    TextView tvTel;
    TextView tvRegion;
    TextView tvCompany;
    Button btnSendMsg, btnMakeCall, btnAddFriend;
    LinearLayout newestContent, newestGroup;

    /**
     * User id from the "employeeid" argument; used only when no EmployeeInfo was passed.
     */
    String employeeId;
    /**
     * The person shown; set from the arguments or from the user-info reply. Every button action
     * reads it, so it must be set before they are used.
     */
    EmployeeInfo targetEmployeeInfo;
    /**
     * Null until the dealer reply arrives; until then updateUI leaves region and company empty and
     * the newest-cars row does nothing when tapped.
     */
    DealerInfo dealerInfo;
    /**
     * When true, the send-message button stays hidden even for another user.
     */
    private boolean isFromChat;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personalinfo, container, false);
        // Views are found before the arguments are read so the updateUI call below has them.
        initViews(view);
        isFromChat = getArguments().getBoolean("isFromChat");
        targetEmployeeInfo = getArguments().getParcelable("employeeinfo");
        employeeId = getArguments().getString("employeeid");
        // A passed EmployeeInfo is used as is and wins over an id; with neither argument nothing
        // is loaded and the page keeps its layout defaults.
        if (targetEmployeeInfo != null) {
            updateUI();
            getDealerInfo(targetEmployeeInfo.getDealerId());
            getCarSimpleData();
        } else if (employeeId != null) {
            getEmplpyeeInfo(employeeId);
        }
        return view;
    }

    private void getEmplpyeeInfo(String employeeId) {
        // Builds a body such as {"UserId":"7"} with String.format.
        String param = String.format("{\"UserId\":\"%s\"}", employeeId);
        HttpUtil.post(getActivity(),
                      API.PM_Value_GetUserInfo,
                      param,
                      new HttpUtil.HttpInterface() {
                          @Override
                          public void onResponsed(String responseString) {
                              JSONObject object;
                              try {
                                  object = new JSONObject(responseString);
                                  int code = object.getInt("ret");
                                  // Only "ret" equal to 1 fills the page; on that path the dealer
                                  // and car requests are chained from here, so they start only
                                  // after the person is known.
                                  if (code == 1) {
                                      JSONObject result = object.getJSONObject("data");
                                      Gson gson = new Gson();
                                      targetEmployeeInfo = gson.fromJson(result.toString(), EmployeeInfo.class);
                                      updateUI();
                                      getDealerInfo(targetEmployeeInfo.getDealerId());
                                      getCarSimpleData();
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
     * Called once the person is known and again when the dealer reply arrives; each call redraws
     * both the person part and, if loaded, the dealer part, so the order in which replies arrive
     * does not matter.
     */
    private void updateUI() {
        if (targetEmployeeInfo != null) {
            // With no attached activity the method returns here, so the dealer part below is
            // skipped as well.
            if (getActivity() == null)
                return;
            Glide.with(getActivity())
                 .load(getUrlFromString(targetEmployeeInfo.getHeadPortrait()))
                 .centerCrop()
                 .placeholder(R.drawable.icon_head_default)
                 .crossFade()
                 .into(avatar);
            tvName.setText(targetEmployeeInfo.getLinkMan());
            tvTel.setText(String.format("手机号码 %s", targetEmployeeInfo.getMobilePhone()));

            EmployeeInfo myInfo = UserTool.getUserInfo(getActivity());
            // Viewing your own profile hides all three action buttons; for anyone else, call and
            // message are shown and add-friend is shown only when their id is not in the local
            // friend list.
            if (!targetEmployeeInfo.getUserId().equals(myInfo.getUserId())) {
                boolean isFriend = false;
                ArrayList<EmployeeInfo> friends = UserTool.getFriendList(getActivity());
                for (EmployeeInfo friend : friends) {
                    if (targetEmployeeInfo.getUserId().equals(friend.getUserId())) {
                        isFriend = true;
                        break;
                    }
                }
                if (isFriend)
                    btnAddFriend.setVisibility(View.GONE);
                else
                    btnAddFriend.setVisibility(View.VISIBLE);

                btnMakeCall.setVisibility(View.VISIBLE);
                btnSendMsg.setVisibility(View.VISIBLE);
            } else {
                btnMakeCall.setVisibility(View.GONE);
                btnSendMsg.setVisibility(View.GONE);
                btnAddFriend.setVisibility(View.GONE);
            }
            // Applied last so it overrides the visibility set above.
            if (isFromChat) {
                btnSendMsg.setVisibility(View.GONE);
            }
        }

        if (dealerInfo != null) {
            tvRegion.setText(AppUtils.getCityNameByCityid(dealerInfo.getCityId()));
            tvCompany.setText(dealerInfo.getDealerShortName());
        }
    }

    private void initViews(View view) {
        setNavTitle(view, "个人主页", true);
        getRootLayout(view);
        avatar = (RoundAngleImageView) view.findViewById(R.id.personalinfo_avatar);
        tvName = (TextView) view.findViewById(R.id.personalinfo_name);
        tvTel = (TextView) view.findViewById(R.id.personalinfo_tel);
        tvRegion = (TextView) view.findViewById(R.id.personalinfo_region);
        tvCompany = (TextView) view.findViewById(R.id.personalinfo_company);
        btnSendMsg = (Button) view.findViewById(R.id.btn_sendmsg);
        btnMakeCall = (Button) view.findViewById(R.id.btn_makecall);
        btnAddFriend = (Button) view.findViewById(R.id.btn_addfriend);
        newestContent = (LinearLayout) view.findViewById(R.id.personalinfo_newest_content);
        newestGroup = (LinearLayout) view.findViewById(R.id.personalinfo_newest_group);

        btnSendMsg.setOnClickListener(this);
        btnMakeCall.setOnClickListener(this);
        btnAddFriend.setOnClickListener(this);
        newestGroup.setOnClickListener(this);

        // The "more" button in the nav bar shares this fragment's click handler through
        // R.id.right_button.
        ImageView right = getCustomImageView(R.drawable.icon_barbtn_more, R.id.right_button);
        right.setOnClickListener(this);
        addCustomRightButton(view, right);
    }

    private String getUrlFromString(String source) {
        // Keeps the text before the first "|", e.g. "a.jpg|b.jpg" gives "a.jpg"; a string with no
        // "|" comes back whole.
        return source.split("\\|")[0];
    }

    private void getDealerInfo(int dealerId) {
        // The int id is written as a quoted string, e.g. 42 gives {"DealerId":"42"}.
        String param = String.format("{\"DealerId\":\"%s\"}", dealerId);
        HttpUtil.post(getActivity(),
                      API.PM_Value_GetDealerInfo,
                      param,
                      new HttpUtil.HttpInterface() {
                          @Override
                          public void onResponsed(String responseString) {
                              JSONObject object;
                              try {
                                  object = new JSONObject(responseString);
                                  int code = object.getInt("ret");
                                  if (code == 1) {
                                      JSONObject result = object.getJSONObject("data");
                                      Gson gson = new Gson();
                                      // Stored before updateUI so the redraw fills region and
                                      // company from it.
                                      dealerInfo = gson.fromJson(result.toString(), DealerInfo.class);
                                      updateUI();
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
        int id = v.getId();
        switch (id) {
            case R.id.btn_sendmsg:
                if (RongIM.getInstance() != null) {
                    // The chat target is the user id with every "-" removed, e.g. "ab-cd" becomes
                    // "abcd"; the add-friend path below builds it the same way.
                    String targetUserId = targetEmployeeInfo.getUserId().replace("-", "");
                    String title = targetEmployeeInfo.getLinkMan();
                    RongIM.getInstance().startPrivateChat(getActivity(), targetUserId, title);
                }
                break;
            case R.id.btn_makecall:
                // The phone number is the sheet's title, and the call is placed only when the user
                // confirms.
                final ActionSheet actionSheet = new ActionSheet(getActivity());
                actionSheet.setConfirmListener(new ActionSheet.ActionSheetConfirmListener() {
                    @Override
                    public void onConfirm() {
                        AppUtils.makePhoneCall(targetEmployeeInfo.getMobilePhone(),
                                               getActivity());
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                actionSheet.showMenuWithTitle(targetEmployeeInfo.getMobilePhone(),
                                              "确定", "取消");
                break;
            case R.id.btn_addfriend:
                showProgressHUD("正在通讯");
                // The body pairs the signed-in user's id with the shown user's id, e.g.
                // {"UserId":"7","FriendId":"9"}.
                EmployeeInfo myInfo = UserTool.getUserInfo(getActivity());
                String param = String.format("{\"UserId\":\"%s\",\"FriendId\":\"%s\"}",
                                             myInfo.getUserId(),
                                             targetEmployeeInfo.getUserId());
                HttpUtil.post(getActivity(),
                              API.PM_Value_PostAddFriends,
                              param,
                              new HttpUtil.HttpInterface() {
                                  @Override
                                  public void onResponsed(String responseString) {
                                      JSONObject object;
                                      try {
                                          object = new JSONObject(responseString);
                                          int code = object.getInt("ret");
                                          if (code == 1) {
                                              // Storing the friend locally first means updateUI
                                              // treats this user as a friend from now on. If the
                                              // local insert throws DbException, the chat is not
                                              // opened and the page stays open; a message is shown
                                              // and the add button is hidden.
                                              UserTool.insertFriend(getActivity(),
                                                                    targetEmployeeInfo);
                                              // After a successful add, a private chat is opened
                                              // with the new friend and this page is closed.
                                              String targetUserId = targetEmployeeInfo.getUserId().replace("-", "");
                                              String tt = targetEmployeeInfo.getLinkMan();
                                              RongIM.getInstance().startPrivateChat(getActivity(),
                                                                                    targetUserId,
                                                                                    tt);
                                              back();
                                          } else {
                                              // A "ret" other than 1, a reply that does not parse,
                                              // and a network error all show the same "添加失败"
                                              // toast.
                                              Toast.makeText(getActivity(), "添加失败", Toast.LENGTH_SHORT)
                                                   .show();
                                          }
                                      } catch (JSONException e) {
                                          e.printStackTrace();
                                          Toast.makeText(getActivity(), "添加失败", Toast.LENGTH_SHORT)
                                               .show();
                                      } catch (DbException e) {
                                          e.printStackTrace();
                                          btnAddFriend.setVisibility(View.GONE);
                                          Toast.makeText(getActivity(), "已添加，本地保存失败", Toast.LENGTH_SHORT)
                                               .show();
                                      }
                                  }

                                  @Override
                                  public void onErrors(VolleyError volleyError) {
                                      Toast.makeText(getActivity(), "添加失败", Toast.LENGTH_SHORT)
                                           .show();
                                  }

                                  @Override
                                  public void onFinal() {
                                      // Closes the HUD opened when the add-friend request started.
                                      dismissProgressHUD();
                                  }
                              });
                break;
            case R.id.right_button:
                // Opens the settings page for this person inside BusinessActivity, chosen by the
                // "type" extra.
                Intent intent = new Intent();
                intent.setClass(getActivity(), BusinessActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", Constant.FRAGMENTTYPE_PERSONAL_INFO_SETTING);
                bundle.putParcelable("userInfo", targetEmployeeInfo);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.personalinfo_newest_group:
                // Does nothing until the dealer reply has arrived, because the store page needs
                // both the dealer id and the full DealerInfo.
                if (dealerInfo != null) {
                    Intent intent1 = new Intent();
                    intent1.setClass(getActivity(), HomeActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("type", Constant.FRAGMENTTYPE_STOREINDEX);
                    bundle1.putInt("dealerId", dealerInfo.getDealerId());
                    bundle1.putParcelable("dealerInfo", dealerInfo);
                    bundle1.putString("title", "最新车源");
                    intent1.putExtras(bundle1);
                    startActivity(intent1);
                }
                break;
        }
    }

    /**
     * 获取最新车源
     */
    private void getCarSimpleData() {
        // Asks for the first page with a page size of 3, filtered by the shown person's dealer id.
        String param = String.format("{\"PageIndex\":1,\"PageSize\":3,\"DealerId\":\"%s\"}",
                                     targetEmployeeInfo.getDealerId());

        HttpUtil.post(getActivity(),
                      API.PM_Value_GetCarSourceList,
                      param,
                      new HttpUtil.HttpInterface() {
                          @Override
                          public void onResponsed(String responseString) {
                              JSONObject object;
                              try {
                                  object = new JSONObject(responseString);
                                  int code = object.getInt("ret");
                                  if (code == 1) {
                                      // Checked before any view is built, because both new
                                      // ImageView and Glide.with need the activity.
                                      if (getActivity() == null)
                                          return;
                                      JSONArray result = object.getJSONArray("data");
                                      Gson gson = new Gson();
                                      for (int i = 0; i < result.length(); i++) {
                                          String jsonStr = result.get(i).toString();
                                          CarSimpleData carSimpleData = gson.fromJson(jsonStr, CarSimpleData.class);
                                          // Images are sized with AppUtils.dip2px(50) on both
                                          // sides. The 5-pixel side margins are not converted.
                                          LinearLayout.LayoutParams lp =
                                                  new LinearLayout.LayoutParams(AppUtils.dip2px(50),
                                                                                AppUtils.dip2px(50));
                                          lp.setMargins(5, 0, 5, 0);
                                          ImageView imageView = new ImageView(getActivity());
                                          // Each car adds one image to newestContent without
                                          // clearing it first; onCreateView and getEmplpyeeInfo
                                          // start this request at most once per view.
                                          newestContent.addView(imageView, lp);
                                          Glide.with(getActivity())
                                               .load(carSimpleData.getDefaultPhoto())
                                               .centerCrop()
                                               .placeholder(R.drawable.bg_none_car_img)
                                               .crossFade()
                                               .into(imageView);
                                      }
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
