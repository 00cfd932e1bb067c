/*
 * Shows the RongIM client's conversation list below a header with customer-service and group-chat
 * entries, with title-bar buttons that open other screens. The list is read when the views are
 * built and read again in onRefresh. Pull-to-refresh and every onResume call onRefresh, so the
 * list is reloaded whenever the user comes back to this screen. Other screens open through
 * BusinessActivity, with an int "type" extra that names the fragment to show.
 */
package obbetix.com.cn.business;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import obbetix.base.BaseFragment;
import obbetix.com.cn.activity.BusinessActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.Constant;
import obbetix.customview.pulltorefresh.XListView;

public class BusinessFragment extends BaseFragment implements XListView.IXListViewListener,View.OnClickListener{

	private XListView listView;
	private BusinessAdapter adapter;
	private ArrayList<Conversation> dataSource;
	/**
	 * Fixed target id for the customer-service chat started from the list header.
	 */
	public static final String K_RONGYUN_CUSTOM_SERVICE_USER_ID = "KEFU1431151183959";
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_business,container,false);
		initSubViews(view);
		return view;
	}

	private void initSubViews(View view) {
		getRootLayout(view);
		setNavTitle(view,"生意圈");
		this.rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
		ImageView left = getCustomImageView(R.drawable.icon_barbtn_info,R.id.left_button);
		left.setOnClickListener(this);
		addCustomLeftButton(view,left);
		ImageView right = getCustomImageView(R.drawable.icon_barbtn_add,R.id.right_button);
		right.setOnClickListener(this);
		addCustomRightButton(view,right);
		listView = (XListView)view.findViewById(R.id.business_listview);
		listView.setPullRefreshEnable(true);
		// Pull-to-refresh is on and pull-to-load is off, so the list is only ever reloaded in
		// full.
		listView.setPullLoadEnable(false);
		listView.setAutoLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setRefreshTime(getTime());
		listView.setDividerHeight(0);

		LinearLayout linearLayout = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.business_header,
				null,false);
		// The header is added before setAdapter. Older Android ListViews reject addHeaderView once
		// an adapter is set.
		listView.addHeaderView(linearLayout);
		linearLayout.findViewById(R.id.business_header_service).setOnClickListener(this);
		linearLayout.findViewById(R.id.business_header_groupchat).setOnClickListener(this);

		// If the fragment instance outlives its view, the existing adapter and its data are
		// attached to the new list instead of being read again. The new XListView still needs
		// setAdapter.
		if (adapter == null) {
			dataSource = new ArrayList<Conversation>();
			List<Conversation> conversations = RongIM.getInstance().getRongIMClient().getConversationList();
			if(conversations != null){
				// A null conversation list is treated as empty.
				dataSource.addAll(conversations);
			}
			adapter = new BusinessAdapter(getActivity(), dataSource);
			listView.setAdapter(adapter);
		} else {
			listView.setAdapter(adapter);
		}
	}

	private String getTime() {
		// Gives the label for the last refresh: zero-padded month and day, then the time in
		// 24-hour hours and minutes.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date());
	}

	@Override
	public void onRefresh() {
		// Each refresh builds a new list, and replaceAll swaps the adapter's contents. A null
		// result from the client ends as an empty list.
		dataSource = new ArrayList<Conversation>();
		List<Conversation> conversations = RongIM.getInstance().getRongIMClient().getConversationList();
		if(conversations == null) {
			dataSource = new ArrayList<Conversation>();
			if(adapter != null){
				adapter.replaceAll(dataSource);
			}
		}else{
			dataSource.addAll(conversations);
			if(adapter != null){
				adapter.replaceAll(dataSource);
			}
		}

		// stopRefresh ends the pull animation. The time label is updated even when the refresh
		// came from onResume and not from a pull.
		if(listView != null){
			listView.stopRefresh();
			listView.setRefreshTime(getTime());
		}
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// On the first show the list is read twice: once in initSubViews and once here.
		onRefresh();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id){
			// The left button opens the friends list.
			case R.id.left_button:
				Intent intent = new Intent();
				intent.setClass(getActivity(), BusinessActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type",Constant.FRAGMENTTYPE_FRIENDS);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
				break;
			// The right button opens the add-friend screen.
			case R.id.right_button:
				Intent intent1 = new Intent();
				intent1.setClass(getActivity(), BusinessActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putInt("type",Constant.FRAGMENTTYPE_Add_FRIEND);
				intent1.putExtras(bundle1);
				getActivity().startActivity(intent1);
				break;
			case R.id.business_header_service:
				String targetUserId = K_RONGYUN_CUSTOM_SERVICE_USER_ID;
				String tt = "云帆客服";
				// Opens a customer-service chat with the fixed id above, not a private chat.
				RongIM.getInstance().startCustomerServiceChat(getActivity(), targetUserId, tt);
				break;
			// The group-chat header entry opens the group list screen.
			case R.id.business_header_groupchat:
				Intent intent2 = new Intent();
				intent2.setClass(getActivity(), BusinessActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putInt("type",Constant.FRAGMENTTYPE_GROUPLIST);
				intent2.putExtras(bundle2);
				getActivity().startActivity(intent2);
				break;
		}
	}
}
