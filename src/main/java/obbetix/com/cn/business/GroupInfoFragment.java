/*
 * Shows one group's name, member count and up to seven member avatars, and lets the current user
 * join it. The group model arrives as the "groupinfo" parcelable argument in onCreateView, and
 * initSubViews must run before any request because the callbacks write into the views it looks up.
 * Each onResume posts the group id to fetch members, parses them with Gson into the members list,
 * and then fillMembers draws the avatars. The join button runs joinGroup, which checks the user's
 * current group count before posting the join and goes back on success.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.BaseFragment;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.customview.RoundAngleImageView;
import obbetix.model.EmployeeInfo;
import obbetix.model.GroupInfoModel;
import obbetix.util.AppUtils;
import obbetix.util.DialogUtil;
import obbetix.util.HttpUtil;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

public class GroupInfoFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Read from the arguments in onCreateView. Its id keys both the member request and the join
     * request, and its name fills the title text.
     */
    private GroupInfoModel groupInfoModel;
    private TextView groupName;
    private TextView groupManNum;
    private Button submitBtn;

    private LinearLayout membersContainer;

    /**
     * Recreated on every member request, so repeated onResume calls start from an empty list
     * instead of appending to the previous one. fillMembers reads it after parsing.
     */
    private ArrayList<EmployeeInfo> members;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_groupinfo, container, false);

        // The caller must supply a "groupinfo" parcelable in the arguments, because initSubViews
        // dereferences the model right away.
        groupInfoModel = getArguments().getParcelable("groupinfo");

        initSubViews(view);


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refetches the members each time the fragment becomes visible, so the count and avatars
        // are refreshed on every return to this screen.
        requestGroupInfo();
    }

    private void initSubViews(View view)
    {
        setNavTitle(view, "群资料", true);
        getRootLayout(view);

        groupName = (TextView)view.findViewById(R.id.groupinfo_groupname);
        groupManNum = (TextView)view.findViewById(R.id.groupinfo_group_num);
        submitBtn = (Button)view.findViewById(R.id.groupinfo_submitbtn);

        groupName.setText(groupInfoModel.getGroupName());
        submitBtn.setOnClickListener(this);

        membersContainer = (LinearLayout)view.findViewById(R.id.groupinfo_members_view);
    }

    private void requestGroupInfo()
    {
        members = new ArrayList<>();

        // Builds the JSON body by hand and always sends the id as a string: a group id of 12
        // yields {"GroupId":"12"}.
        String param = "";
        param += "{";
        param += String.format("\"GroupId\":\"%s\"", groupInfoModel.getGroupId());
        param += "}";

        HttpUtil.post(getActivity(), API.PM_Value_GetUserListByGroup, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    // Only a ret of 1 counts as success. Any other value, a parse error or a
                    // network error leaves the count text and the avatars as they were.
                    if (object.getInt("ret") == 1) {
                        JSONArray result = object.getJSONArray("data");
                        Gson gson = new Gson();
                        for (int i=0;i<result.length();i++)
                        {
                            String jsonStr = result.get(i).toString();
                            EmployeeInfo employeeInfo = gson.fromJson(jsonStr, EmployeeInfo.class);
                            members.add(employeeInfo);

                            // Runs once per parsed member, so after the loop the text shows the
                            // total; for example, 5 members end as "5人". With an empty data array
                            // the text is not updated.
                            groupManNum.setText(String.format("%s人", members.size()));
                        }
                        // Also called for an empty array, which then clears any avatars already
                        // shown.
                        fillMembers();
                    }
                } catch (JSONException e)
                {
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
        switch (v.getId())
        {
            case R.id.groupinfo_submitbtn:
                joinGroup();
                break;
        }
    }

    /**
     * Joins in two steps. First it fetches the user's groups to enforce the group limit, then it
     * posts the join request. The progress HUD shown here is closed once the last request sent finishes.
     */
    private void joinGroup()
    {
        showProgressHUD("正在通讯");

        // The stored user's id is used both for the group count lookup and in the join body.
        final EmployeeInfo employeeInfo = UserTool.getUserInfo(getActivity());

        String param = "";
        param += "{";
        param += String.format("\"UserId\":\"%s\"", employeeInfo.getUserId());
        param += "}";

        // A one-element array lets the anonymous callbacks, which can only capture final locals,
        // share a mutable flag. It becomes true only when the join request is actually sent.
        final boolean[] joining = {false};
        HttpUtil.post(getActivity(), API.PM_Value_GetGroupsList, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {

                try {
                    JSONObject object = new JSONObject(responseString);
                    if (object.getInt("ret") == 1) {

                        // Counts the user's current groups. With 2 the join proceeds; with 3 or
                        // more a dialog states the limit and no join is sent.
                        final int maxCount = 3;
                        JSONArray result = object.getJSONArray("data");
                        if (result.length() >= maxCount)
                        {
                            DialogUtil.showDialog(getActivity(), String.format("您的群组数量最多为%s个,如有任何疑问，请联系客服。", maxCount), "确定", null);
                        }else {

                            String param = "";
                            param += "{";
                            param += String.format("\"GroupId\":\"%s\",", groupInfoModel.getGroupId());
                            param += String.format("\"UserId\":\"%s\"", employeeInfo.getUserId());
                            param += "}";

                            // Set before the join post so that the HUD is left for the inner
                            // onFinal to close.
                            joining[0] = true;
                            HttpUtil.post(getActivity(), API.PM_Value_PostJoinGroups, param, new HttpUtil.HttpInterface() {
                                @Override
                                public void onResponsed(String responseString) {

                                    try {
                                        JSONObject object = new JSONObject(responseString);
                                        if (object.getInt("ret") == 1) {
                                            // On success the fragment leaves this screen through
                                            // the base class's back.
                                            back();
                                        }else {
                                            DialogUtil.showDialog(getActivity(), "加入失败", "确定", null);
                                        }


                                    } catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                        DialogUtil.showDialog(getActivity(), "加入失败", "确定", null);
                                    }

                                }

                                @Override
                                public void onErrors(VolleyError volleyError) {
                                    DialogUtil.showDialog(getActivity(), "加入失败", "确定", null);
                                }

                                @Override
                                public void onFinal() {
                                    dismissProgressHUD();
                                }
                            });

                        }
                    }
                    else {
                        // A ret other than 1 from the count lookup also ends in the join-failed
                        // dialog, and no join is attempted.
                        DialogUtil.showDialog(getActivity(), "加入失败", "确定", null);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    DialogUtil.showDialog(getActivity(), "加入失败", "确定", null);
                }

            }

            @Override
            public void onErrors(VolleyError volleyError) {

                DialogUtil.showDialog(getActivity(), "加入失败", "确定", null);

            }

            @Override
            public void onFinal() {
                // Closes the HUD opened at the start of joinGroup, unless the join request is pending.
                if (!joining[0]) {
                    dismissProgressHUD();
                }
            }
        });
    }

    private void fillMembers()
    {
        // Each avatar is a 36dp square with a 6dp gap on its right, converted to pixels by
        // AppUtils.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dip2px(36), AppUtils.dip2px(36));
        lp.setMargins(0,0,AppUtils.dip2px(6),0);
        // Clearing first keeps repeated member loads from stacking duplicate avatars.
        membersContainer.removeAllViews();

        for (final EmployeeInfo member : members)
        {
            // Caps the row at seven avatars. With 10 members, only the first seven in list order
            // are drawn and the rest are skipped.
            if (membersContainer.getChildCount() < 7)
            {
                RoundAngleImageView imageView = new RoundAngleImageView(getActivity());
                // The head portrait field is cut down to its first part before loading, and the
                // default head icon shows until Glide delivers the image.
                Glide.with(getActivity()).load(getUrlFromString(member.getHeadPortrait())).centerCrop()
                        .placeholder(R.drawable.icon_head_default).crossFade().into(imageView);
                membersContainer.addView(imageView, lp);
            }

        }
    }

    private String getUrlFromString(String source)
    {
        // Splits on a literal pipe, which is escaped because split takes a regex, and keeps the
        // first piece. "a.jpg|b.jpg" gives "a.jpg", and a string without a pipe comes back whole.
        String[] sourceStrArray = source.split("\\|");
        return sourceStrArray[0];
    }

}
