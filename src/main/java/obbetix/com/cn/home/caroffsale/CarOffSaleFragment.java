/*
 * Shows the dealer's cars from the server in a pull-to-refresh list, 20 per page, and opens a
 * car's detail screen when a row is tapped. onCreateView sets up the list and adapter and loads
 * page 1. onRefresh swaps in an empty list and reloads page 1, and onLoadMore moves to the next
 * page. requestCarData posts the page request and appends the parsed rows to dataSource, which the
 * adapter shares. On a failed later page it steps page back, so the next load-more asks for the
 * same page again.
 */
package obbetix.com.cn.home.caroffsale;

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

public class CarOffSaleFragment extends BaseFragment implements XListView.IXListViewListener {

    /**
     * One-based index of the page last requested. For example, if page 2 fails, page returns to 1
     * and the next load-more requests 2 again.
     */
    private int page = 1;
    private XListView listView;
    private ArrayList<CarSimpleData> dataSource;
    private CarOffSaleAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_caroffsale, container, false);

        setNavTitle(view, "下架车源", true);
        getRootLayout(view);

        listView = (XListView) view.findViewById(R.id.caroffsale_listview);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTime(getTime());
        listView.setDividerHeight(1);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CarCenterActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", Constant.FRAGMENTTYPE_CARDETAIL);
                // Subtracts one from the list position to index dataSource, so the row at list
                // position 1 maps to the first car.
                bundle.putInt("carId", dataSource.get(position - 1).getCarId());
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });


        // The loading animation stays up until onFinal hides it.
        showAnimationLoading(rootLayout, true);
        dataSource = new ArrayList<>();

        adapter = new CarOffSaleAdapter(getActivity(), dataSource);
        listView.setAdapter(adapter);

        // 从服务器拉数据源
        requestCarData();

        return view;
    }

    /**
     * 获得下架车源
     */
    private void requestCarData() {


        // Every value is written as a quoted string, e.g.
        // {"PageIndex":"1","PageSize":"20","CarStatus":"3","DealerId":"…"}. The 20 here must match
        // the short-page check in the response handler.
        String param = "";
        param += "{";
        param += String.format("\"PageIndex\":\"%s\"", page);
        param += String.format(",\"PageSize\":\"%s\"", 20);
        param += String.format(",\"CarStatus\":\"%s\"", 3);

        EmployeeInfo info = UserTool.getUserInfo(getActivity());
        param += String.format(",\"DealerId\":\"%s\"", info.getDealerId());

        param += "}";

        HttpUtil.post(getActivity(), API.PM_Value_GetCarSourceList, param, new HttpUtil.HttpInterface() {

            @Override
            public void onResponsed(String responseString) {

                // Load-more is re-enabled as soon as any response arrives, and the success branch
                // then narrows it by page size.
                if (listView != null) {
                    listView.setPullLoadEnable(true);
                }


                try {
                    JSONObject object = new JSONObject(responseString);
                    int ret = object.getInt("ret");

                    // Any ret other than 1 counts as failure, and a later page undoes its
                    // increment.
                    if (ret == 1) {

                        JSONArray result = object.getJSONArray("data");
                        Gson gson = new Gson();
                        for (int i = 0; i < result.length(); i++) {
                            String jsonStr = result.get(i).toString();
                            CarSimpleData carSimpleData = gson.fromJson(jsonStr, CarSimpleData.class);
                            dataSource.add(carSimpleData);
                            // The adapter is handed the same list after every added row, so it
                            // always shows the full accumulated data.
                            adapter.replaceAll(dataSource);
                        }

                        // A page with fewer than 20 rows is taken as the last one, e.g. 13 rows
                        // turns load-more off. Exactly 20 leaves it on, and a following empty page
                        // then turns it off.
                        if (result.length() < 20)
                            listView.setPullLoadEnable(false);
                        else
                            listView.setPullLoadEnable(true);

                        // The empty view follows the whole accumulated list, not just this page,
                        // so an empty page 3 still keeps earlier rows visible.
                        if (dataSource.size() <= 0)
                            showNoResultView(true, 100000);
                        else
                            showNoResultView(false, 100000);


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
            public void onErrors(VolleyError volleyError) {
                // A network error on the first page shows the empty view, while a later page only
                // rolls page back.
                if (page == 1) {
                    showNoResultView(true, 100000);
                } else {
                    page--;
                }
            }

            @Override
            public void onFinal() {

                // Ends both pull gestures and stamps the refresh time after the request finishes.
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
     * @return 时间 MM-dd HH:mm
     */
    private String getTime() {
        // Formats the current time as month-day hour:minute, e.g. "03-07 14:05", for the pull
        // header.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    @Override
    public void onRefresh() {
        // A fresh list is used before requesting page 1 so new rows are not appended to the old
        // ones. The adapter receives it through replaceAll right away.
        dataSource = new ArrayList<>();
        adapter.replaceAll(dataSource);
        page = 1;
        requestCarData();
    }

    @Override
    public void onLoadMore() {

        // page is advanced before the request, and the failure paths undo it.
        page++;
        requestCarData();
    }
}
