/*
 * Lists the signed-in user's car purchase orders under three tabs, each tab sending its tag as the
 * Status filter. Tab clicks, pull-to-refresh and load-more all call requestData with page and
 * currentType. Tab switches and refreshes first swap in a new dataSource and reset page to 1,
 * while load-more keeps the list and appends to it. Each request remembers the list it was made
 * for, and a reply that arrives after that list has been replaced is dropped, so a slow answer for
 * an old tab cannot mix into the new one.
 */
package obbetix.com.cn.home.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import obbetix.customview.TopTabButton;
import obbetix.customview.pulltorefresh.XListView;
import obbetix.model.EmployeeInfo;
import obbetix.model.OrderInfo;
import obbetix.util.HttpUtil;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

/**
 * Description: 我的买车订单
 */
public class MyBuyOrderFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {

    // 控件
    TopTabButton tab1, tab2, tab3;
    XListView listView;
    MyBuyOrderAdapter adapter;
    // 变量
    int page = 1;
    /**
     * Starts at 0, which matches no tab tag, so the initial tab1.performClick is not treated as a
     * repeat click and does load data.
     */
    int currentType = 0;

    ArrayList<OrderInfo> dataSource;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_buy_order, container, false);
        setNavTitle(view, "我的买车订单", true);

        getRootLayout(view);

        tab1 = (TopTabButton) view.findViewById(R.id.buyorder_tab1);
        tab2 = (TopTabButton) view.findViewById(R.id.buyorder_tab2);
        tab3 = (TopTabButton) view.findViewById(R.id.buyorder_tab3);

        // Tags 1 to 3 serve both as the Status value sent to the server and as the repeat-click
        // check in onClick.
        tab1.setTag(1);
        tab2.setTag(2);
        tab3.setTag(3);

        listView = (XListView) view.findViewById(R.id.listview);

        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTime(getTime());
        listView.setDividerHeight(0);
        // Row taps do nothing; navigation happens through each row's button in MyBuyOrderAdapter.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        //创建原数据更新Adapter
        dataSource = new ArrayList<OrderInfo>();
        adapter = new MyBuyOrderAdapter(getActivity(), dataSource);
        listView.setAdapter(adapter);

        tab1.performClick();

        return view;
    }

    @Override
    public void onClick(View v) {

        // The tag set in onCreateView identifies which tab was clicked.
        int tag = (int) v.getTag();
        // 如果点击当前tab就不请求数据
        if (tag == currentType) {
            return;
        }
        // 取消选择
        tab1.setSelected(false);
        tab2.setSelected(false);
        tab3.setSelected(false);

        switch (v.getId()) {
            case R.id.buyorder_tab1:
                tab1.setSelected(true);
                currentType = 1;
                break;
            case R.id.buyorder_tab2:
                tab2.setSelected(true);
                currentType = 2;
                break;
            case R.id.buyorder_tab3:
                tab3.setSelected(true);
                currentType = 3;
                break;
            default:
                break;
        }
        // 清空多余数据
        dataSource = new ArrayList<OrderInfo>();
        page = 1;
        requestData(currentType);
    }

    /**
     * 拼接json,并请求车源列表
     */
    private void requestData(int actionType) {

        String params = "";
        params += "{";
        // Tab 2, page 1 gives {"PageIndex":"1","Status":"2","UserId":"<user id>"}; no page size is
        // sent, yet a reply counts as a full page only at 20 rows.
        params += String.format("\"PageIndex\":\"%s\"", page);
        params += String.format(",\"Status\":\"%s\"", actionType);

        EmployeeInfo employeeInfo = UserTool.getUserInfo(getActivity());
        params += String.format(",\"UserId\":\"%s\"", employeeInfo.getUserId());

        params += "}";

        // Compared by identity: onRefresh and a tab switch assign a new list, so a reply for the
        // old list fails the check below. Load-more keeps the same list, so its reply passes the
        // check and appends.
        final ArrayList<OrderInfo> requestList = dataSource;
        HttpUtil.post(getActivity(), API.PM_Value_GetBuyCarOrderList, params, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String result) {
                if (requestList != dataSource) {
                    return;
                }
                if (listView != null) {
                    listView.setPullLoadEnable(true);
                }
                try {
                    JSONObject json = new JSONObject(result);
                    int restValue = json.getInt("ret");
                    if (restValue == 1) {
                        JSONArray jsonArray = json.getJSONArray("data");
                        Gson gson = new Gson();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String beanInfoString = jsonArray.get(i).toString();
                            OrderInfo orderInfo = gson.fromJson(beanInfoString, OrderInfo.class);
                            dataSource.add(orderInfo);
                        }
                        adapter.replaceAll(dataSource);
                        // Fewer than 20 rows is taken as the last page and turns load-more off;
                        // otherwise it stays on. For example, pages of 20 and then 7 rows leave 27
                        // shown with load-more off.
                        if(jsonArray.length() < 20){
                            listView.setPullLoadEnable(false);
                        }else {
                            listView.setPullLoadEnable(true);
                        }
                        if (dataSource.size() <= 0) {
                            showNoResultView(true, 100000);
                        } else {
                            showNoResultView(false, 100000);
                        }
                    } else if (page > 1) {
                        page--;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (page > 1) {
                        page--;
                    }
                }
            }

            @Override
            public void onErrors(VolleyError error) {
                if (requestList != dataSource) {
                    return;
                }
                // Late errors are ignored just like late replies; a current page-1 error shows the
                // empty view, while a later page only rolls page back.
                if (page == 1) {
                    showNoResultView(true, 100000);
                } else {
                    page--;
                }
            }

            @Override
            public void onFinal() {
                // No check for a replaced list here, so any request that finishes, current or not,
                // ends the pull indicators.
                if (listView != null) {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.setRefreshTime(getTime());
                }
            }
        });
    }

    /**
     * 时间
     */
    private String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }


    @Override
    public void onRefresh() {
        // currentType is kept, so a refresh reloads page 1 of the tab already selected.
        dataSource = new ArrayList<OrderInfo>();
        page = 1;
        requestData(currentType);
    }

    @Override
    public void onLoadMore() {
        // The raised page goes out with the unchanged list; requestData's failure paths lower it
        // again.
        page++;
        requestData(currentType);
    }
}
