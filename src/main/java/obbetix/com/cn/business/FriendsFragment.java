/*
 * Shows the locally stored friends as plain "name  phone" text rows. A tap opens BusinessActivity
 * with the personal-info fragment type and the tapped EmployeeInfo. onResume rebuilds both the
 * friends list and the rows from it, so a click position indexes the same list that produced the
 * row.
 */
package obbetix.com.cn.business;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import obbetix.base.BaseFragment;
import obbetix.com.cn.activity.BusinessActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.Constant;
import obbetix.model.EmployeeInfo;
import obbetix.util.UserTool;

/**
 * 我的好友：本地保存的好友列表，点击打开好友的个人主页（可在主页发消息）。
 */
public class FriendsFragment extends BaseFragment {

    /**
     * Replaced on every onResume. The click listener reads it when the tap happens, so it matches
     * the adapter currently shown.
     */
    private ArrayList<EmployeeInfo> friends;
    private ListView listView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends, container, false);
        setNavTitle(view, "我的好友", true);
        listView = (ListView) view.findViewById(R.id.friends_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getActivity(), BusinessActivity.class);
                Bundle bundle = new Bundle();
                // "type" selects the fragment that BusinessActivity shows, and "employeeinfo"
                // carries the friend as a Parcelable.
                bundle.putInt("type", Constant.FRAGMENTTYPE_PERSONAL_INFO);
                bundle.putParcelable("employeeinfo", friends.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        return view;
    }

    /** Filled each time the screen comes to the front, so a friend deleted on its settings screen is gone. */
    @Override
    public void onResume() {
        super.onResume();
        friends = UserTool.getFriendList(getActivity());
        ArrayList<String> names = new ArrayList<String>();
        for (EmployeeInfo friend : friends) {
            names.add(friend.getLinkMan() + "  " + friend.getMobilePhone());
        }
        // A fresh ArrayAdapter on each resume. ArrayAdapter given only a layout id binds the
        // string to the layout's root, so R.layout.friends_item has to be a TextView.
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.friends_item, names));
    }
}
