/*
 * Shows the urgent-buy list in a pull-to-refresh XListView, fetching pages of 20
 * CarExpressPurchase records from the GetExpressPurchaseListNew endpoint. The page index and
 * region filter live in static fields of CarParamDataTool, so every caller sets them before
 * requestCarData reads them to build the request. First creation, refresh and a region change
 * start again at page 1. Load-more increments the page, and a failed or rejected page rolls it
 * back. A LocationPort panel added to the root layout picks the region, and the chosen label goes
 * out through ApprovalRegionChoseListener.
 */
package obbetix.com.cn.approval;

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
import obbetix.customview.FilterPort.LocationPort;
import obbetix.customview.pulltorefresh.XListView;
import obbetix.model.CarExpressPurchase;
import obbetix.util.HttpUtil;
import com.android.volley.VolleyError;

public class ApprovalBuyFragment extends BaseFragment implements XListView.IXListViewListener{
    private XListView listView;
    /**
     * Holds every page loaded so far. Response callbacks append to whichever list this field
     * refers to at that moment.
     */
    private List<CarExpressPurchase> dataSource;
    private LocationPort locationPort;
    private ApprovalRegionChoseListener regionChoseListener;
    private ApprovalBuyAdapter adapter;

    public void setRegionChoseListener(ApprovalRegionChoseListener regionChoseListener) {
        this.regionChoseListener = regionChoseListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_approval_buy, container,false);

        initSubViews(view);
        // A null list means first creation, which fetches page 1. On a later view recreation the
        // existing list is wrapped in a new adapter without fetching again.
        if(dataSource==null)
        {
            dataSource = new ArrayList<CarExpressPurchase>();
            adapter = new ApprovalBuyAdapter(getActivity(),dataSource);
            listView.setAdapter(adapter);
            showAnimationLoading(rootLayout, true);
            // The page index is shared with the other lists; a new list starts at page 1.
            CarParamDataTool.pageIndex = 1;
            requestCarData();
        }
        else
        {
            adapter = new ApprovalBuyAdapter(getActivity(),dataSource);
            listView.setAdapter(adapter);
        }

        return view;
    }
    private void initSubViews(View view)
    {
        getRootLayout(view);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        listView = (XListView)view.findViewById(R.id.listview_approval_buy);

        // Enables pull-to-refresh, manual and automatic load-more; onRefresh and onLoadMore below
        // receive those events.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTime(getTime());
        listView.setDividerHeight(0);

        locationPort = new LocationPort(getActivity());
        rootLayout.addView(locationPort);
        locationPort.setRegionChoseCallBack(new LocationPort.RegionChoseCallBack() {
            @Override
            public void onRegionSelected(int provinceId, int cityId, String provinceName, String cityName) {
                String text;
                // Picks the label: provinceId 0 and cityId 0 gives "全国" (nationwide), provinceId 5
                // with cityId 0 gives the province name, and any nonzero cityId gives the city
                // name.
                if(provinceId +cityId ==0) text = "全国";
                else if(cityId ==0) text = provinceName;
                else text = cityName;

                // Stored in the static filter fields that requestCarData reads, with paging reset
                // so the new region starts at page 1.
                CarParamDataTool.area = text;
                CarParamDataTool.cityId = cityId;
                CarParamDataTool.provinceId = provinceId;
                CarParamDataTool.pageIndex = 1;

                // Swaps in an empty list and pushes it to the adapter at once, so the old region's
                // rows disappear before the new request returns.
                dataSource = new ArrayList<CarExpressPurchase>();
                adapter.replaceAll(dataSource);

                showAnimationLoading(rootLayout, true);
                requestCarData();
                listView.smoothScrollToPosition(0);

                if(regionChoseListener!=null)regionChoseListener.onRegionChose(text);
            }
        });
    }

    private String getTime() {

        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return (format.format(new Date()));
    }

    @Override
    public void onRefresh() {
        // Only the field is replaced here; the adapter keeps showing the old rows until the
        // response fills the new list and calls replaceAll.
        dataSource = new ArrayList<CarExpressPurchase>();
        CarParamDataTool.pageIndex =1;
        requestCarData();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request, and the response and error callbacks undo this
        // when the page does not load.
        CarParamDataTool.pageIndex++;
        requestCarData();
    }
    private void requestCarData()
    {
        String param = "";
        param+="{";
        // Values are sent as quoted strings. With page 2 and no region the body is
        // {"PageIndex":"2","PageSize":"20"}. Province 5 with city 0 adds ,"ProvinceId":"5", and
        // any positive cityId sends CityId instead of ProvinceId.
        param += String.format("\"PageIndex\":\"%s\"",CarParamDataTool.pageIndex);
        param += String.format(",\"PageSize\":\"%s\"", 20);
        if(CarParamDataTool.cityId == 0 && CarParamDataTool.provinceId>0)
            param += String.format(",\"ProvinceId\":\"%s\"",CarParamDataTool.provinceId );
        else if(CarParamDataTool.cityId>0)
            param += String.format(",\"CityId\":\"%s\"", CarParamDataTool.cityId);
        param+="}";
        HttpUtil.post(getActivity(), API.PM_Value_GetExpressPurchaseListNew, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {

                // Load-more is re-enabled on every response.
                if(listView!=null) listView.setPullLoadEnable(true);

                try {
                    JSONObject jso = new JSONObject(responseString);
                    if (jso.getInt("ret") == 1) {
                        JSONArray jsoout = jso.getJSONArray("data");
                        Gson gson = new Gson();
                        // Each array element is parsed on its own with Gson and appended, so a
                        // later page extends the earlier ones.
                        for(int i = 0; i < jsoout.length(); i++) {
                            String jsonStr = jsoout.get(i).toString();
                            CarExpressPurchase carBuy = gson.fromJson(jsonStr, CarExpressPurchase.class);
                            dataSource.add(carBuy);
                        }
                        adapter.replaceAll(dataSource);
                        // An empty list after a successful response shows the no-result view; any
                        // rows hide it.
                        if(dataSource.size()<=0)
                            showNoResultView(true, 100000);
                        else
                            showNoResultView(false, 100000);
                    } else if (CarParamDataTool.pageIndex > 1) {
                        // A rejected later page is rolled back so the next load-more asks for the
                        // same page again. Page 1 is never decremented below 1.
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
            public void onErrors(VolleyError volleyError) {
                // A network failure on page 1 shows the no-result view; on a later page it only
                // rolls the index back.
                if(CarParamDataTool.pageIndex ==1 )
                    showNoResultView(true,100000);
                else CarParamDataTool.pageIndex--;
            }

            @Override
            public void onFinal() {

                // Hides the loading animation, stops both list indicators and stamps the refresh
                // time.
                showAnimationLoading(rootLayout, false);
                if(listView!=null)
                {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.setRefreshTime(getTime());
                }
            }
        });
    }

    public void showLocationPort()
    {
        // Toggles the region panel: it expands when collapsed and collapses when expanded.
        locationPort.runExpandAnimation(!locationPort.isExpand());
    }

}
