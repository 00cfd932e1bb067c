/*
 * Shows the current user's sold-car orders in a pull-to-refresh list split into three status tabs.
 * A tab click or a pull-down starts a new list at page 1, and scrolling to the end raises the page
 * and appends. Each of these calls requestData, which posts the page, tab number, user id and
 * dealer id, then parses the returned orders into dataSource. On each reset dataSource is replaced
 * with a new list rather than cleared. Every request remembers the list it started with, so late
 * answers from a superseded request are dropped.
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

public class MySaleOrderFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {
    TopTabButton tab1, tab2, tab3;
    XListView listView;
    MySaleOrderAdapter adapter;
    ArrayList<OrderInfo> dataSource;
    /**
     * Page numbers start at 1. onLoadMore raises it, a refresh or tab change resets it, and a
     * failed load-more rolls it back.
     */
    int page = 1;
    /**
     * 0 means no tab is chosen yet, so the performClick in onCreateView always passes the tag
     * check in onClick.
     */
    int currentType = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the buy-order layout; the tab ids below come from it.
        View view = inflater.inflate(R.layout.fragment_my_buy_order, container, false);

        setNavTitle(view, "我的卖车订单", true);
        getRootLayout(view);

        tab1 = (TopTabButton) view.findViewById(R.id.buyorder_tab1);
        tab2 = (TopTabButton) view.findViewById(R.id.buyorder_tab2);
        tab3 = (TopTabButton) view.findViewById(R.id.buyorder_tab3);
        // These tags are the status values sent to the server and compared with currentType in
        // onClick.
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
        // Tapping a row does nothing; order details open only through each row's button.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        dataSource = new ArrayList<OrderInfo>();
        // The adapter starts on the first list instance. Later lists reach it only through
        // replaceAll after a successful response.
        adapter = new MySaleOrderAdapter(getActivity(), dataSource);
        listView.setAdapter(adapter);

        // Fires onClick for tab 1, which loads the first page; the list and adapter must be set up
        // before this line.
        tab1.performClick();

        return view;
    }

    @Override
    public void onClick(View v) {
        int tag = (int) v.getTag();
        // Clicking the tab that is already selected does nothing, so it never triggers a duplicate
        // reload.
        if (tag != currentType) {
            // All tabs are deselected first so that exactly one ends up selected.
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
            // Uses a new list rather than clear(), so a response still in flight for the old tab
            // sees requestList != dataSource and is dropped.
            dataSource = new ArrayList<OrderInfo>();
            page = 1;
            requestData(currentType);
        }
    }

    private void requestData(final int actionType) {
        // Captured before the post; the callbacks compare it with the field to detect a reset made
        // in the meantime.
        final ArrayList<OrderInfo> requestList = dataSource;
        //参数
        String param = "";
        // The body is built by hand with every value quoted as a string; page 2 on tab 1 gives
        // {"PageIndex":"2","Status":"1","UserId":"…","DealerId":"…"}.
        param = param + "{";
        param = param + String.format("\"PageIndex\":\"%s\"", page);
        param = param + String.format(",\"Status\":\"%s\"", actionType);
        EmployeeInfo info = UserTool.getUserInfo(getActivity());
        param = param + String.format(",\"UserId\":\"%s\"", info.getUserId());
        param = param + String.format(",\"DealerId\":\"%s\"", info.getDealerId());
        param = param + "}";
        //请求服务器
        HttpUtil.post(getActivity(), API.PM_Value_GetSoldCarOrderList, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                // A refresh or tab change since this request was sent has replaced the list.
                if (requestList != dataSource) {
                    return;
                }
                if (listView != null) {
                    listView.setPullLoadEnable(true);
                }

                try {
                    JSONObject object = new JSONObject(responseString);
                    int ret = object.getInt("ret");

                    // Any other ret value leaves the list and the empty view unchanged.
                    if (ret == 1) {
                        JSONArray result = object.getJSONArray("data");
                        Gson gson = new Gson();
                        for (int i = 0; i < result.length(); i++) {
                            String jsonStr = result.get(i).toString();
                            OrderInfo orderItem = gson.fromJson(jsonStr, OrderInfo.class);
                            // Appends to the list, so a load-more response extends the same list
                            // that earlier pages filled.
                            dataSource.add(orderItem);
                        }

                        adapter.replaceAll(dataSource);

                        // 不足一页时关闭加载更多
                        if (result.length() < 20) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }

                        if (dataSource.size() <= 0) {
                            showNoResultView(true, 100000);
                        } else {
                            showNoResultView(false, 100000);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrors(VolleyError volleyError) {
                if (requestList != dataSource) {
                    return;
                }
                // A failed first page shows the empty view. A failed later page undoes
                // onLoadMore's increment, so if page 3 fails, page returns to 2 and the next
                // scroll asks for page 3 again.
                if (page == 1) {
                    showNoResultView(true, 100000);
                } else {
                    page--;
                }
            }

            @Override
            public void onFinal() {
                if (listView != null) {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.setRefreshTime(getTime());
                }
            }
        });
    }

    private String getTime() {
        // Month-day and hour:minute in the China locale, shown as the list's last refresh time.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    @Override
    public void onRefresh() {
        // Same reset as a tab change: a new list and page 1, keeping the current tab's status.
        dataSource = new ArrayList<OrderInfo>();
        page = 1;
        requestData(currentType);
    }

    @Override
    public void onLoadMore() {
        // Keeps dataSource so the response appends to it; onErrors rolls this increment back on
        // failure.
        page++;
        requestData(currentType);
    }
}
