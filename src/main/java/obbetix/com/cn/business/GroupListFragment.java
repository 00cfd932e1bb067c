/*
 * Lists the current user's groups followed by other groups, and refreshes the list on every
 * onResume. The first request posts the user id and marks each returned group as joined, then
 * replaces the adapter's contents. Only after it succeeds is a second request sent with an empty
 * body; its groups are marked not joined and appended unless their id is already listed. Tapping a
 * joined row opens a RongIM group chat, while tapping any other row starts BusinessActivity with
 * the group so its info screen can offer joining.
 */
package obbetix.com.cn.business;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.BaseFragment;
import obbetix.com.cn.activity.BusinessActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.constant.Constant;
import obbetix.model.EmployeeInfo;
import obbetix.model.GroupInfoModel;
import obbetix.util.HttpUtil;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

public class GroupListFragment extends BaseFragment{

    /**
     * Replaced by a fresh list on each refresh and read by the click listener, so a tapped
     * position indexes into the list last passed to the adapter.
     */
    private ArrayList<GroupInfoModel> datasource;
    private GroupListAdapter adapter;

    private ListView listview;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_grouplist, container, false);

        initSubViews(view);

        return view;
    }

    private void initSubViews(View view)
    {
        setNavTitle(view, "我的群聊", true);

        listview = (ListView)view.findViewById(R.id.grouplist_listview);

        // Rows appear only once requestGrouplistData calls replaceAll.
        adapter = new GroupListAdapter(getActivity(), datasource);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupInfoModel model = datasource.get(position);
                // The flag set during loading decides the action: joined groups go straight to
                // chat, others go to the join screen.
                if (model.isJoin())
                {

                    // Concatenating with an empty string turns the group id into the string target
                    // id passed to RongIM.
                    String targetGroupId = ""+model.getGroupId();
                    String tt = model.getGroupName();
                    RongIM.getInstance().startGroupChat(getActivity(), targetGroupId, tt);
                }else {

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), BusinessActivity.class);
                    Bundle bundle = new Bundle();
                    // The "groupinfo" key must match the key GroupInfoFragment reads from its
                    // arguments, and the type tells BusinessActivity which screen to show.
                    bundle.putInt("type", Constant.FRAGMENTTYPE_GROUPINFO);
                    bundle.putParcelable("groupinfo", model);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);

                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on each resume means a group joined on the info screen shows as joined when
        // the user comes back.
        requestGrouplistData();
    }

    private void requestGrouplistData()
    {
        // Filled separately and assigned only after the loop, so a parse failure partway through
        // leaves the previous list in place.
        final ArrayList<GroupInfoModel> newList = new ArrayList<>();

        EmployeeInfo employeeInfo = UserTool.getUserInfo(getActivity());

        String param = "";
        param += "{";
        param += String.format("\"UserId\":\"%s\"", employeeInfo.getUserId());
        param += "}";

        HttpUtil.post(getActivity(), API.PM_Value_GetGroupsList, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    if (object.getInt("ret") == 1) {
                        JSONArray result = object.getJSONArray("data");
                        Gson gson = new Gson();
                        for (int i=0;i<result.length();i++)
                        {
                            String jsonStr = result.get(i).toString();
                            GroupInfoModel groupInfoModel = gson.fromJson(jsonStr, GroupInfoModel.class);
                            // Every group from the user-specific request is marked joined.
                            groupInfoModel.setIsJoin(true);
                            newList.add(groupInfoModel);
                        }
                        datasource = newList;
                        adapter.replaceAll(datasource);

                        // The second request sends an empty object, so the same endpoint is
                        // queried without a user id. It starts only after the first request
                        // succeeds with ret 1.
                        String param = "{}";

                        HttpUtil.post(getActivity(), API.PM_Value_GetGroupsList, param, new HttpUtil.HttpInterface() {
                            @Override
                            public void onResponsed(String responseString) {
                                try {
                                    JSONObject object = new JSONObject(responseString);
                                    if (object.getInt("ret") == 1) {
                                        JSONArray result = object.getJSONArray("data");
                                        Gson gson = new Gson();
                                        for (int i=0;i<result.length();i++)
                                        {
                                            String jsonStr = result.get(i).toString();
                                            GroupInfoModel groupInfoModel = gson.fromJson(jsonStr, GroupInfoModel.class);
                                            // This is the default for groups from the second
                                            // request. A group that is already present keeps its
                                            // joined entry, because duplicates are skipped below.
                                            groupInfoModel.setIsJoin(false);

                                            boolean has = false;
                                            // A linear scan by group id. With joined ids 1 and 2
                                            // and a response of 2 and 3, only group 3 is appended,
                                            // giving 1 and 2 (joined) followed by 3 (not joined).
                                            for (GroupInfoModel model : datasource)
                                            {
                                                if (model.getGroupId() == groupInfoModel.getGroupId())
                                                {
                                                    has = true;
                                                    break;
                                                }
                                            }
                                            if (!has)
                                            {
                                                datasource.add(groupInfoModel);
                                            }

                                        }

                                        // Pushes the merged list. Errors from either request are
                                        // ignored, leaving the list as last shown.
                                        adapter.replaceAll(datasource);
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

}
