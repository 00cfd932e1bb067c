/*
 * Shows the signed-in user's car subscriptions in a pull-to-refresh list and opens a detail screen
 * for the tapped row. onCreateView sets up the list, shows the loading animation, binds an empty
 * list to SubscribeAdapter and calls requestData. Refresh and load-more both call requestData
 * again. It posts only the user id, and when "ret" is 1 it rebuilds dataSource from the "data"
 * array and hands it to the adapter. The item click handler reads dataSource, so it sees the rows
 * from the latest successful response, and onFinal hides the animation and ends the list's refresh
 * and load-more states.
 */
package obbetix.com.cn.home.subscribe;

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
import obbetix.com.cn.activity.HomeActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.constant.Constant;
import obbetix.customview.pulltorefresh.XListView;
import obbetix.model.EmployeeInfo;
import obbetix.model.SubscribeInfo;
import obbetix.util.HttpUtil;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

public class MySubscribeFragment extends BaseFragment implements XListView.IXListViewListener {

    /**
     * Swapped for a new list on each successful response; the item click handler indexes whatever
     * list is here at tap time.
     */
    private ArrayList<SubscribeInfo> dataSource;
    private XListView listView;

    private SubscribeAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_subscribe,container,false);
        setNavTitle(view, "订阅的车", true);
        getRootLayout(view);
        listView = (XListView) view.findViewById(R.id.subscribe_listview);
        listView.setPullRefreshEnable(true);
        // Paging stays off: the request carries no page index, and the response handler sets this
        // to false again.
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTime(getTime());
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), HomeActivity.class);
                Bundle bundle = new Bundle();
                // The Parcelable under "info" uses the same key SubscribeDetailFragment reads from
                // its arguments.
                bundle.putInt("type",Constant.FRAGMENTTYPE_SUBSCRIBE_DETAIL);
                // Positions are offset by one, as in SubscribeDetailFragment, so position 1 maps
                // to dataSource index 0.
                SubscribeInfo subscribeInfo = dataSource.get(position - 1);
                bundle.putParcelable("info",subscribeInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Turned off again in onFinal.
        showAnimationLoading(rootLayout, true);
        // The list and adapter are bound before requestData is called, so the response handler
        // always finds an adapter for replaceAll.
        dataSource = new ArrayList<>();
        adapter = new SubscribeAdapter(getActivity(),dataSource);
        listView.setAdapter(adapter);
        requestData();
        return view;
    }


    /**
     * Formats the current time as month-day hour:minute, e.g. "03-15 14:07", for the list's
     * last-refresh label.
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
                Locale.CHINA);
        return format.format(new Date());
    }

    @Override
    public void onRefresh() {
        // The response builds a fresh list, so the refetched rows are not appended after the old
        // ones. replaceAll then hands the new list to the adapter.
        requestData();
    }

    @Override
    public void onLoadMore() {
        // Refetches the same full list, since no page index is sent.
        requestData();
    }

    /**
     * Builds the body by string concatenation, e.g. user id 42 gives {"UserId":"42"}.
     */
    private void requestData() {
        String param = "";
        param+="{";
        EmployeeInfo info = UserTool.getUserInfo(getActivity());
        param+= String.format("\"UserId\":\"%s\"",info.getUserId());
        param+="}";
        HttpUtil.post(getActivity(), API.PM_Value_GetCarSubscribeList, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                if (listView != null) {
                    listView.setPullLoadEnable(false);
                }
                try {
                    JSONObject object = new JSONObject(responseString);
                    // Any other "ret" leaves the current rows and the no-result view as they were.
                    if (object.getInt("ret") == 1) {
                        JSONArray result = object.getJSONArray("data");
                        Gson gson = new Gson();
                        ArrayList<SubscribeInfo> newData = new ArrayList<>();
                        for (int i = 0; i < result.length(); i++) {
                            String jsonStr = result.get(i).toString();
                            SubscribeInfo subscribeInfo = gson.fromJson(jsonStr, SubscribeInfo.class);
                            newData.add(subscribeInfo);
                        }
                        dataSource = newData;
                        adapter.replaceAll(dataSource);
                        if (result.length() < 20) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(false);
                        }
                        // An empty "data" array shows the no-result view; a non-empty one hides
                        // it.
                        if (dataSource.size() <= 0) {
                            showNoResultView(true, 100000);
                        } else {
                            showNoResultView(false, 100000);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed body or a missing "ret" or "data" key is only logged, and the
                    // old rows stay.
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrors(VolleyError volleyError) {
                // A failed request shows the no-result view but does not clear the adapter's rows.
                showNoResultView(true, 100000);
            }

            @Override
            public void onFinal() {
                showAnimationLoading(rootLayout, false);
                if (listView != null) {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.setRefreshTime(getTime());
                }
            }
        });
    }
}
