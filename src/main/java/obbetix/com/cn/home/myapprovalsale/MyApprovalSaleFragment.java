/*
 * Shows a pull-to-refresh, auto-loading list of express wholesale car entries for the signed-in
 * user's dealer, twenty per page. onCreateView, onRefresh and onLoadMore all go through
 * requestCarData. It posts a hand-built JSON body and, on success, appends the parsed rows to
 * dataSource and hands the whole list to the adapter. The page number lives in the shared static
 * CarParamDataTool.pageIndex, so it is set back to 1 before the first request and before each
 * refresh.
 */
package obbetix.com.cn.home.myapprovalsale;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.BaseFragment;
import obbetix.com.cn.center.CarParamDataTool;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.customview.pulltorefresh.XListView;
import obbetix.model.CarExpressWholeSale;
import obbetix.model.EmployeeInfo;
import obbetix.util.HttpUtil;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

public class MyApprovalSaleFragment extends BaseFragment implements XListView.IXListViewListener {

    /** 批发车信息列表 */
    private XListView listView;

    /**
     * Built once in initSubViews; every successful response replaces its contents with the full
     * dataSource, not just the page that arrived.
     */
    private MyApprovalSaleAdapter adapter;

    /** 元数据 **/
    private List<CarExpressWholeSale> dataSource;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myapprovalsale, container, false);
        // initSubViews must run before requestCarData, because the response callback adds to
        // dataSource and calls adapter, both of which are created there.
        initSubViews(view);
        showAnimationLoading(rootLayout, true);
        // The shared page index may stand where another list (or this one, earlier) left it.
        CarParamDataTool.pageIndex = 1;
        requestCarData();
        return view;
    }

    /**
     * 类初始化
     *
     * @param view 根布局
     */
    private void initSubViews(View view) {
        getRootLayout(view);
        setNavTitle(view, "急批信息", true);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        listView = (XListView) view.findViewById(R.id.listview_my_approval_sale);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTime(getTime());
        listView.setDividerHeight(0);

        //创建原数据更新Adapter
        dataSource = new ArrayList<CarExpressWholeSale>();
        adapter = new MyApprovalSaleAdapter(getActivity(), dataSource);
        listView.setAdapter(adapter);

    }

    /**
     * 时间
     */
    private String getTime() {
        // Month-day hour:minute in the China locale, stamped as the list's refresh time when the
        // list is set up and after every request finishes.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    @Override
    public void onRefresh() {
        // A fresh list makes the next response rebuild the rows from page 1 instead of appending;
        // the old rows stay on screen until that response reaches adapter.replaceAll.
        dataSource = new ArrayList<>();
        CarParamDataTool.pageIndex = 1;
        requestCarData();
    }

    @Override
    public void onLoadMore() {
        // The page index is raised before the request; it is lowered again when the page
        // fails.
        CarParamDataTool.pageIndex++;
        requestCarData();
    }

    /**
     * 拼接json,并请求车源列表
     */
    private void requestCarData() {

        // Every value is written as a quoted string, so page 2 gives
        // {"PageIndex":"2","PageSize":"20","DealerId":"<dealer id>"}; the page number is read from
        // the shared index at the moment of the call.
        String params = "";
        params += "{";
        params += String.format("\"PageIndex\":\"%s\"", CarParamDataTool.pageIndex);
        int pageSize = 20;
        params += String.format(",\"PageSize\":\"%s\"", pageSize);

        EmployeeInfo employeeInfo = UserTool.getUserInfo(getActivity());
        params += String.format(",\"DealerId\":\"%s\"", employeeInfo.getDealerId());

        params += "}";

        HttpUtil.post(getActivity(), API.PM_Value_GetExpressWholesaleListNew, params, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String result) {
                if (listView != null) {
                    listView.setPullLoadEnable(true);
                }
                try {
                    JSONObject json = new JSONObject(result);
                    int restValue = json.getInt("ret");
                    // Only ret 1 counts as success; each array item is turned back into a string
                    // and mapped to CarExpressWholeSale by Gson, then appended, so two pages of 20
                    // rows leave 40 in dataSource.
                    if (restValue == 1) {
                        JSONArray jsonArray = json.getJSONArray("data");
                        Gson gson = new Gson();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String beanInfoString = jsonArray.get(i).toString();
                            CarExpressWholeSale purchaseInfo = gson.fromJson(beanInfoString, CarExpressWholeSale.class);
                            dataSource.add(purchaseInfo);
                        }
                        adapter.replaceAll(dataSource);
                        // The empty view follows the total list, not this page: an empty page 3
                        // after two full pages still hides it.
                        if (dataSource.size() <= 0) {
                            showNoResultView(true, 100000);
                        } else {
                            showNoResultView(false, 100000);
                        }
                    } else if (CarParamDataTool.pageIndex > 1) {
                        CarParamDataTool.pageIndex--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (CarParamDataTool.pageIndex > 1) {
                        CarParamDataTool.pageIndex--;
                    }
                }
            }

            @Override
            public void onErrors(VolleyError error) {
                // A transport error on the first page shows the empty view; on a later page it
                // only rolls the index back, leaving the loaded rows in place.
                if (CarParamDataTool.pageIndex == 1) {
                    showNoResultView(true, 100000);
                } else {
                    CarParamDataTool.pageIndex--;
                }
            }

            @Override
            public void onFinal() {
                // Runs after either outcome, so the loading animation and both pull indicators end
                // whether the request succeeded, failed or returned bad JSON.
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
