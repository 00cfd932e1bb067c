/*
 * Shows a pull-to-refresh, paged list of purchase requests for the signed-in user's dealer,
 * fetched from a server endpoint twenty items per page. onCreateView sets up the list and sends
 * the first request. onRefresh starts again at page one with an empty list, and onLoadMore moves
 * on to the next page; both then call requestCarData. Each successful response appends its items
 * to dataSource and hands the whole list to the adapter. The shared page counter is stepped back
 * when a later page fails.
 */
package obbetix.com.cn.home.myapprovalbuy;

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
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.customview.pulltorefresh.XListView;
import obbetix.model.CarExpressPurchase;
import obbetix.model.EmployeeInfo;
import obbetix.util.HttpUtil;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

public class MyApprovalBuyFragment extends BaseFragment implements XListView.IXListViewListener {
    private XListView listView;

    private MyApprovalBuyAdapter adapter;
    private ArrayList<CarExpressPurchase> dataSource;

    /**
     * One-based page index sent as PageIndex. onLoadMore raises it before requesting, and onErrors
     * lowers it again, so a failed load-more asks for the same page next time.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_myapprovalbuy, container, false);
        setNavTitle(rootView, "急求信息", true);
        getRootLayout(rootView);

        listView = (XListView) rootView.findViewById(R.id.myapprovalbuy_listview);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTime(getTime());
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // The loading animation started here is hidden in the request's onFinal callback.
        showAnimationLoading(rootLayout, true);
        dataSource = new ArrayList<>();
        adapter = new MyApprovalBuyAdapter(getActivity(), dataSource);
        listView.setAdapter(adapter);
        requestCarData();
        return rootView;
    }

    /**
     * Builds the JSON body by string formatting, so every value is sent as a quoted string; page 2
     * gives {"PageIndex":"2","PageSize":"20","DealerId":"<id>"}.
     */
    private void requestCarData() {
        String params = "";
        params += "{";
        params += String.format("\"PageIndex\":\"%s\"", page);
        params += String.format(",\"PageSize\":\"%s\"", 20);

        // userInfo is dereferenced without a check, so a stored user must exist before any request
        // is made.
        EmployeeInfo userInfo = UserTool.getUserInfo(getActivity());
        params += String.format(",\"DealerId\":\"%s\"", userInfo.getDealerId());

        params += "}";
        HttpUtil.post(getActivity(), API.PM_Value_GetExpressPurchaseListNew, params, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                if (listView != null) {
                    listView.setPullLoadEnable(true);
                }

                try {
                    JSONObject obj = new JSONObject(responseString);
                    int ret = obj.getInt("ret");
                    if (ret == 1) {
                        JSONArray array = obj.getJSONArray("data");
                        Gson gson = new Gson();
                        for (int i = 0; i < array.length(); i++) {
                            String jsonStr = array.get(i).toString();
                            CarExpressPurchase carExpressPurchase = gson.fromJson(jsonStr, CarExpressPurchase.class);
                            // Items are appended rather than replaced, so load-more adds the new
                            // page after the existing rows. onRefresh swaps in an empty list
                            // first, so page one is not shown twice.
                            dataSource.add(carExpressPurchase);
                        }
                        adapter.replaceAll(dataSource);

                        // A page with fewer than the requested 20 items is treated as the last
                        // page and turns load-more off. A full page of exactly 20 keeps it on, so
                        // the next request may return an empty page.
                        if (array.length() < 20) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }

                        // dataSource holds every page loaded so far, so the empty view appears
                        // only when nothing at all has been loaded.
                        if (dataSource.size() <= 0) {
                            showNoResultView(true, 999999);
                        } else {
                            showNoResultView(false, 100000);
                        }
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onErrors(VolleyError volleyError) {
                // A failed first page leaves nothing to show, so the empty view is displayed. A
                // failed later page only steps the counter back.
                if (page == 1) {
                    showNoResultView(true, 100000);
                } else {
                    page--;
                }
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

    /**
     * Formats the current time as month-day hour:minute in the China locale. The list shows it as
     * the time of the last refresh.
     */
    private String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
                .format(new Date());
    }

    @Override
    public void onRefresh() {
        dataSource = new ArrayList<>();
        page = 1;
        requestCarData();
    }

    @Override
    public void onLoadMore() {
        page++;
        requestCarData();
    }
}
