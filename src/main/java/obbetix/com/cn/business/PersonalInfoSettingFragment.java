/*
 * Shows the settings screen for one other user, passed in as a parcelable under "userInfo", and
 * lets the current user remove that user as a friend. initViews reveals the delete button only
 * when the target is in the locally stored friend list. Tapping it opens an ActionSheet, and only
 * its confirm path calls deleteFriend. That method posts the removal to the server while a
 * progress HUD is shown. It updates the local friend store and leaves the screen only after the
 * server reports success.
 */
package obbetix.com.cn.business;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.BaseFragment;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.customview.ActionSheet;
import obbetix.model.EmployeeInfo;
import obbetix.util.HttpUtil;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

public class PersonalInfoSettingFragment extends BaseFragment implements View.OnClickListener {
    private EmployeeInfo targetUser;
    private Button deleteBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_personalinfo_setting, container, false);
        // The fragment must be created with arguments holding this key, because initViews and
        // deleteFriend both read targetUser without a null check.
        targetUser = getArguments().getParcelable("userInfo");
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        setNavTitle(rootView, "资料设置", true);
        getRootLayout(rootView);
        deleteBtn = (Button) rootView.findViewById(R.id.btn_delete);
        deleteBtn.setOnClickListener(this);
        //判断是否为好友，好友则显示删除按钮
        ArrayList<EmployeeInfo> friendList = UserTool.getFriendList(getActivity());
        // Friends are matched by userId with equals, not by object identity. If no entry matches,
        // the button keeps the visibility set in the layout.
        for (EmployeeInfo friend : friendList) {
            if (friend.getUserId().equals(targetUser.getUserId())) {
                deleteBtn.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete:
                ActionSheet actionSheet = new ActionSheet(getActivity());
                // onCancel is deliberately empty, so dismissing the sheet sends no request.
                actionSheet.setConfirmListener(new ActionSheet.ActionSheetConfirmListener() {
                    @Override
                    public void onConfirm() {
                        deleteFriend();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                actionSheet.showMenuWithTitle(null, "删除好友", "取消");
                break;
        }
    }

    private void deleteFriend() {
        showProgressHUD("正在通讯");
        EmployeeInfo myInfo = UserTool.getUserInfo(getActivity());
        // The JSON body is built by plain string formatting, so the ids are inserted as they are.
        // GroupType is fixed at -2 for this call to the PM_Value_PostAddFriends endpoint.
        String params = String.format("{\"UserId\":\"%s\",\"FriendId\":\"%s\",\"GroupType\":-2}", myInfo.getUserId(), targetUser.getUserId());
        HttpUtil.post(getActivity(), API.PM_Value_PostAddFriends, params, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int ret = obj.getInt("ret");
                    // Only ret == 1 counts as success. The friend is removed locally and back()
                    // runs after that, so the local list never drops a friend the server still
                    // holds.
                    if (ret == 1) {
                        UserTool.deleteFriend(getActivity(), targetUser);
                        back();
                    } else
                        Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrors(VolleyError error) {
                Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinal() {
                // This closes the HUD opened at the start of deleteFriend.
                dismissProgressHUD();
            }
        });
    }
}
