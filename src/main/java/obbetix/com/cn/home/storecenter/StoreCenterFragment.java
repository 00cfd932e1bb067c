/*
 * Shows a paged, pull-to-refresh list of dealers filtered by region, and opens a dealer's store
 * page when a row is tapped. The region ids, region label and page index are static fields on
 * CarParamDataTool, so other screens can read and change them too. requestDealerData builds a JSON
 * body from those fields, posts it, and appends each parsed DealerInfo to dataSource. Refresh and
 * region changes start a new list and reset the page to 1. Load-more advances the page, and a
 * failed load-more moves it back again.
 */
package obbetix.com.cn.home.storecenter;

import android.content.Intent;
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
import obbetix.com.cn.activity.HomeActivity;
import obbetix.com.cn.center.CarParamDataTool;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.constant.Constant;
import obbetix.customview.FilterPort.LocationPort;
import obbetix.customview.RegionSelectButton;
import obbetix.customview.pulltorefresh.XListView;
import obbetix.model.DealerInfo;
import obbetix.util.AppUtils;
import obbetix.util.HttpUtil;
import com.android.volley.VolleyError;

public class StoreCenterFragment extends BaseFragment implements XListView.IXListViewListener {

    private RegionSelectButton rightBtn;
    private LocationPort locationPort;
    private XListView listView;
    /**
     * Responses append to this list. Refresh and region changes replace it with a new, empty list
     * and hand that list to the adapter before the next request.
     */
    private ArrayList<DealerInfo> dataSource;
    private StoreCenterAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_storecenter, container, false);

        setNavTitle(view, "商家中心", true);
        getRootLayout(view);

        rightBtn = new RegionSelectButton(getActivity(), false);
        // The region the list is filtered by (shared with the car centre), until a stored choice replaces it.
        rightBtn.setRegionStr(CarParamDataTool.area);
        addCustomRightButton(view, rightBtn);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the region panel: it expands when collapsed and collapses when expanded.
                locationPort.runExpandAnimation(!locationPort.isExpand());
            }
        });


        locationPort = new LocationPort(getActivity());
        rootLayout.addView(locationPort);
        locationPort.setRegionChoseCallBack(new LocationPort.RegionChoseCallBack() {
            @Override
            public void onRegionSelected(int province, int city, String provinceStr, String cityStr) {
                // Picks the label from the ids. Province 0 and city 0 gives 全国, province 5 with
                // city 0 shows the province name, and any non-zero city shows the city name.
                if (province + city == 0) {
                    rightBtn.setRegionStr("全国");
                } else {
                    if (city == 0) {
                        rightBtn.setRegionStr(provinceStr);
                    } else {
                        rightBtn.setRegionStr(cityStr);
                    }
                }

                // Writes the choice into the shared state that requestDealerData reads, and
                // restarts paging so the new region loads from its first page.
                CarParamDataTool.area = rightBtn.getRegionStr();
                CarParamDataTool.cityId = city;
                CarParamDataTool.provinceId = province;
                CarParamDataTool.pageIndex = 1;

                // Clears the visible rows right away, so the old region's dealers are not shown
                // while the request is running.
                dataSource = new ArrayList<>();
                adapter.replaceAll(dataSource);

                showAnimationLoading(rootLayout, true);
                requestDealerData();

                listView.smoothScrollToPosition(0);
            }
        });

        // Restores the saved region's ids and button label.
        JSONObject obj = locationPort.getLastedRegion();
        if (obj != null) {
            try {
                int city = Integer.parseInt(obj.getString("CityId"));
                int province = Integer.parseInt(obj.getString("ProvinceId"));
                // The city takes precedence, then the province, and otherwise the label falls back
                // to nationwide. Both ids are stored either way.
                if (city > 0) {
                    rightBtn.setRegionStr(obj.getString("CityName"));
                } else if (province > 0) {
                    // the stored city entry carries no province name
                    rightBtn.setRegionStr(AppUtils.getCityNameByCityid(province));
                } else {
                    rightBtn.setRegionStr("全国");
                }
                CarParamDataTool.cityId = city;
                CarParamDataTool.provinceId = province;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        listView = (XListView) view.findViewById(R.id.store_listview);
        listView.setPullRefreshEnable(true);
        // Together with auto-load, reaching the end of the list calls onLoadMore.
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTime(getTime());
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), HomeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", Constant.FRAGMENTTYPE_STOREINDEX);
                // List positions are offset by one from dataSource indices, so row position 1 maps
                // to element 0.
                DealerInfo dealerInfo = dataSource.get(position - 1);
                bundle.putInt("dealerId", dealerInfo.getDealerId());
                // Passes both the id and the whole parcelable dealer to the store page.
                bundle.putParcelable("dealerInfo", dealerInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Hidden again in the request's onFinal callback.
        showAnimationLoading(rootLayout, true);

        dataSource = new ArrayList<>();
        // The adapter is given the same list object that responses append to.
        adapter = new StoreCenterAdapter(getActivity(), dataSource);
        listView.setAdapter(adapter);
        // The shared page index may stand where another list left it.
        CarParamDataTool.pageIndex = 1;

        requestDealerData();

        return view;
    }

    /**
     * Formats the current time as month-day hour:minute, used as the "last refreshed" label.
     */
    private String getTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return dateFormat.format(new Date());
    }

    @Override
    public void onRefresh() {
        // The adapter is handed this new list at once, so rows and dataSource stay in step.
        dataSource = new ArrayList<>();
        adapter.replaceAll(dataSource);
        CarParamDataTool.pageIndex = 1;
        requestDealerData();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request. onErrors moves it back, so the next load-more
        // asks for the same page again.
        ++CarParamDataTool.pageIndex;
        requestDealerData();
    }

    private void requestDealerData() {
        // Builds the JSON body by hand, with every value quoted as a string. For page 2, province
        // 5 and city 0, the body is {"PageIndex":"2","PageSize":"20","ProvinceId":"5"}. A non-zero
        // city sends CityId instead, and when both ids are 0 no region key is sent at all.
        String param = "";
        param += "{";
        param += String.format("\"PageIndex\":\"%s\"", CarParamDataTool.pageIndex);
        param += String.format(",\"PageSize\":\"%s\"", 20);
        if (CarParamDataTool.cityId == 0 && CarParamDataTool.provinceId > 0) {
            param += String.format(",\"ProvinceId\":\"%s\"", CarParamDataTool.provinceId);
        } else if (CarParamDataTool.cityId > 0) {
            param += String.format(",\"CityId\":\"%s\"", CarParamDataTool.cityId);
        }

        param += "}";
        HttpUtil.post(getActivity(), API.PM_Value_GetDealerList, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                if (listView != null) {
                    // Load-more is switched back on after every response.
                    listView.setPullLoadEnable(true);
                }

                try {
                    JSONObject object = new JSONObject(responseString);
                    // Responses whose ret is not 1 are ignored, and the list is left unchanged.
                    if (object.getInt("ret") == 1) {

                        JSONArray result = object.getJSONArray("data");
                        Gson gson = new Gson();
                        for (int i = 0; i < result.length(); i++) {
                            String jsonStr = result.get(i).toString();
                            DealerInfo dealerInfo = gson.fromJson(jsonStr, DealerInfo.class);
                            // Appends to the current dataSource, so pages accumulate until the
                            // next refresh or region change replaces the list.
                            dataSource.add(dealerInfo);
                        }
                        adapter.replaceAll(dataSource);
                        // The no-result view follows the total row count, not the size of this
                        // page. An empty later page still leaves the earlier rows shown.
                        if (dataSource.size() > 0) {
                            showNoResultView(false, 100000);
                        } else {
                            showNoResultView(true, 100000);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrors(VolleyError volleyError) {
                // A failure on the first page shows the no-result view. On later pages, only the
                // page number is rolled back.
                if (CarParamDataTool.pageIndex == 1) {
                    showNoResultView(true, 100000);
                } else {
                    CarParamDataTool.pageIndex--;
                }

            }

            @Override
            public void onFinal() {
                showAnimationLoading(rootLayout, false);
                if (listView != null) {
                    // Both spinners are stopped regardless of which gesture started the request.
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.setRefreshTime(getTime());
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the shared page index so the next screen that uses it starts from page 1.
        CarParamDataTool.pageIndex = 1;
    }
}
