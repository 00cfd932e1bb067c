/*
 * Lists approved car sources for the logged-in user's dealer in pages of 20. onCreateView wires up
 * the XListView, attaches an adapter over dataSource and fires the first request. Pull-to-refresh
 * resets page to 1, load-more increments it, and both go through requestCarData. The response
 * handler rebuilds or extends dataSource and decides whether more pages exist, and onFinal ends
 * the loading indicators. The shared page field must match the page actually requested, which is
 * why a failed load-more steps it back.
 */
package obbetix.com.cn.home.carsold;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.BaseFragment;
import obbetix.com.cn.activity.CarCenterActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.constant.Constant;
import obbetix.customview.pulltorefresh.XListView;
import obbetix.model.CarSimpleData;
import obbetix.model.EmployeeInfo;
import obbetix.util.HttpUtil;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

public class CarSoldFragment extends BaseFragment implements XListView.IXListViewListener{


	private XListView listView;
	private CarSoldAdapter adapter;

	/**
	 * One-based index sent as PageIndex; only onRefresh, onLoadMore and onErrors change it.
	 */
	private int page = 1;
	/**
	 * Collects rows across pages. It is replaced by a new list when page 1 arrives and is handed
	 * to the adapter through replaceAll.
	 */
	private ArrayList<CarSimpleData> dataSource;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_carsold, container, false);
		setNavTitle(view,"已批车源",true);
		getRootLayout(view);

		listView = (XListView)view.findViewById(R.id.carsold_listview);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setAutoLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setRefreshTime(getTime());
		listView.setDividerHeight(1);

		// 点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), CarCenterActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", Constant.FRAGMENTTYPE_CARDETAIL);
				// 位置
				bundle.putInt("carId",dataSource.get(position -1).getCarId());
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

		// Hidden again in onFinal once the first request ends, whether it succeeded or failed.
		showAnimationLoading(this.rootLayout, true);

		dataSource = new ArrayList<>();
		adapter = new CarSoldAdapter(getActivity(), dataSource);
		listView.setAdapter(adapter);

		requestCarData();

		return  view;
	}


	// 请求网络车源的数据(第一次数据获取也可以用这个)
	private void requestCarData() {
		String param = "";
		// param的json串拼写
		param = param+"{";
		// Every value is quoted, so all four go out as JSON strings; page 2 with DealerId 15 gives
		// {"PageIndex":"2","PageSize":"20","CarStatus":"2","DealerId":"15"}.
		param = param+String.format("\"PageIndex\":\"%s\"",page);
		param = param+String.format(",\"PageSize\":\"%s\"",20);
		param = param+String.format(",\"CarStatus\":\"%s\"",2);

		EmployeeInfo info = UserTool.getUserInfo(getActivity());
		param = param+String.format(",\"DealerId\":\"%s\"",info.getDealerId());
		param = param+"}";


		HttpUtil.post(getActivity(), API.PM_Value_GetCarSourceList, param, new HttpUtil.HttpInterface() {
			@Override
			public void onResponsed(String responseString) {
				// Re-enabled first so a finished load-more footer can fire again; the page-size
				// check below may switch it back off.
				if (listView != null) {
					// 上拉逻辑的时候, 一定要到最下面的地方让他再次可以刷新
					listView.setPullLoadEnable(true);
				}
				try {
					JSONObject object = new JSONObject(responseString);
					// Any ret other than 1 leaves the list and the empty view untouched.
					if (object.getInt("ret") == 1) {
						// 正确的时候解析JSON
						JSONArray JA = object.getJSONArray("data");
						Gson gson = new Gson();
						if (page == 1) {
							// A fresh list on page 1 drops rows from earlier pages, so a refresh
							// never duplicates entries.
							dataSource = new ArrayList<>();
						}
						for (int i = 0; i < JA.length(); i++) {
							String jsonStr = JA.get(i).toString();
							// 解析详情, 并刷新它
							CarSimpleData carSimpleData = gson.fromJson(jsonStr,CarSimpleData.class);
							// 添加数据到数据源
							dataSource.add(carSimpleData);
						}
						adapter.replaceAll(dataSource);

						// A short page means nothing follows. For example, 13 rows on page 3 turns
						// load-more off, while a full 20 keeps it on.
						if (JA.length() < 20) {
							// 不要在让他加载了
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}


						// 当没有数据的时候, 空白页面显示
						if (dataSource.size() <= 0)
						{
							showNoResultView(true,999999);
						}
						else {
							showNoResultView(false,100000);
						}



					}
				} catch (JSONException e) {
					e.printStackTrace();
				}


			}

			@Override
			public void onErrors(VolleyError volleyError) {
				// 刷新导致的
				if (page == 1)
				{
					// A failed first page shows the empty view. A failed later page steps page
					// back instead, so if page 3 fails the counter returns to 2 and the next
					// load-more asks for 3 again.
					showNoResultView(true,100000);
				}
				else
				{
					page--;
				}


			}

			@Override
			public void onFinal() {
				// Runs after both the success and the error path, so the spinner and the
				// refresh/load footers never stay stuck.
				showAnimationLoading(rootLayout, false);
				// 点刷新之后, 恢复, 刷新时间更新
				if (listView != null) {
					listView.stopRefresh();
					listView.stopLoadMore();
					listView.setRefreshTime(getTime());
				}
			}
		});

	}

	// 获取时间
	private String getTime() {
		// Month-day hour:minute label shown as the last refresh time.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date());
	}

	@Override
	public void onRefresh() {
		page = 1;
		requestCarData();

	}

	@Override
	public void onLoadMore() {
		page++;
		requestCarData();
	}
}
