/*
 * Lists cars matching one subscription, with five sort tabs, pull-to-refresh and paging.
 * onCreateView copies the subscription's filters into SubscribeParamDataTool's static fields and
 * sets the title from CarListTool names. initSubViews then clicks the first tab, which sets order
 * 1 and sends the first request. requestCarData stores the sort, builds the body from those static
 * fields and appends the parsed rows to dataSource. A tab change or refresh restarts with a new
 * list at pageIndex 1, while load-more increments pageIndex and appends.
 */
package obbetix.com.cn.home.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import obbetix.com.cn.center.CarCenterAdapter;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.constant.Constant;
import obbetix.customview.TopTabButton;
import obbetix.customview.pulltorefresh.XListView;
import obbetix.model.BrandInfo;
import obbetix.model.CarSimpleData;
import obbetix.model.ModelInfo;
import obbetix.model.SerialInfo;
import obbetix.model.SubscribeInfo;
import obbetix.util.AppUtils;
import obbetix.util.CarListTool;
import obbetix.util.HttpUtil;
import com.android.volley.VolleyError;

public class SubscribeDetailFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {

    XListView listView;
    TopTabButton tab1;
    TopTabButton tab2;
    TopTabButton tab3;
    TopTabButton tab4;
    TopTabButton tab5;

    /**
     * Starts at 0, which matches no tab tag, so the first performClick passes the same-order check
     * in onClick.
     */
    int currentOrder = 0;
    /**
     * Holds all pages loaded so far; replaced by an empty list on a tab change or refresh.
     */
    private ArrayList<CarSimpleData> dataSource;
    private CarCenterAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscribe_info, container, false);
        SubscribeInfo subscribeInfo = getArguments().getParcelable("info");
        setTitle(subscribeInfo, view);

        getRootLayout(view);
        // The reset clears Sort and brandTitle, which the subscription does not supply. pageIndex,
        // provinceId and cityId are not touched by the reset, so they are set explicitly below.
        SubscribeParamDataTool.resetCarParam();
        SubscribeParamDataTool.pageIndex =1;
        SubscribeParamDataTool.provinceId=subscribeInfo.getProvinceId();
        SubscribeParamDataTool.cityId=subscribeInfo.getCityId();
        SubscribeParamDataTool.BrandId=subscribeInfo.getBrandId();
        SubscribeParamDataTool.SerialId=subscribeInfo.getSerialId();
        SubscribeParamDataTool.ModelId=subscribeInfo.getModelId();
        SubscribeParamDataTool.Displacement=subscribeInfo.getDisplacement();
        SubscribeParamDataTool.EmissionStandard=subscribeInfo.getEmissionStandard();
        SubscribeParamDataTool.MaxPrice=subscribeInfo.getMaxPrice();
        SubscribeParamDataTool.MinPrice=subscribeInfo.getMinPrice();
        SubscribeParamDataTool.MaxAge=subscribeInfo.getMaxAge();
        SubscribeParamDataTool.MinAge=subscribeInfo.getMinAge();
        SubscribeParamDataTool.MaxMileage=subscribeInfo.getMaxMileage();
        SubscribeParamDataTool.MinMileage=subscribeInfo.getMinMileage();
        SubscribeParamDataTool.Color=subscribeInfo.getColor();
        // getRequestParam sends Color only with a positive Color_tag
        SubscribeParamDataTool.Color_tag = TextUtils.isEmpty(subscribeInfo.getColor()) ? 0 : 1;

        // The first tab click inside initSubViews sends the first request before dataSource and
        // adapter are created below; the response handler uses whatever those fields hold when it
        // runs.
        initSubViews(view);
        dataSource=new ArrayList<>();
        adapter=new CarCenterAdapter(getActivity(),dataSource);
        listView.setAdapter(adapter);

        return view;
    }

    /**
     * Looks up each positive id in the CarListTool lists, loading a list only if it is null; an id
     * with no match leaves its name empty.
     */
    public void setTitle(SubscribeInfo sinfo, View view) {
        String brandName="";
        String serialName="";
        String modelName="";
        if(sinfo.getBrandId()>0){
            if(CarListTool.brandList==null){
                CarListTool.brandList = CarListTool.getBrandList(getActivity());
            }
            for(BrandInfo brandInfo:CarListTool.brandList){
                if(brandInfo.getBrandId()==sinfo.getBrandId()){
                    brandName=brandInfo.getBrandName();
                    break;
                }
            }
        }
        if(sinfo.getSerialId()>0){
            if(CarListTool.serialList==null){
                CarListTool.serialList = CarListTool.getSerialList(getActivity());
            }
            for (SerialInfo serialInfo:CarListTool.serialList){
                if(serialInfo.getSerialId()== sinfo.getSerialId()){
                    serialName = serialInfo.getSerialName();
                    break;
                }
            }

        }
        if(sinfo.getModelId()>0){
            if(CarListTool.modelList==null){
                CarListTool.modelList=CarListTool.getModelList(getActivity());
            }
            for(ModelInfo modelInfo:CarListTool.modelList){
                if(modelInfo.getModelId()==sinfo.getModelId()){
                    modelName = modelInfo.getModelName();
                    break;
                }
            }
        }

        // Names are joined without a separator, e.g. brand "A", series "B", model 0 gives "AB".
        // Brand > 0 with series ≤ 0 shows only the brand, even when the model id is positive.
        if(sinfo.getBrandId()>0&& sinfo.getSerialId()>0&& sinfo.getModelId()>0){
            setNavTitle(view,brandName+serialName+modelName,true);
        }else if(sinfo.getBrandId()>0&& sinfo.getSerialId()>0&& sinfo.getModelId()<=0){
            setNavTitle(view,brandName+serialName,true);
        }else if(sinfo.getBrandId()>0&&sinfo.getSerialId()<=0){
            setNavTitle(view,brandName,true);
        }else if(sinfo.getBrandId()<=0){
            setNavTitle(view,"全部品牌",true);
        }
    }

    private void initSubViews(View view) {
        listView = (XListView) view.findViewById(R.id.listview);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTime(getTime());
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                intent.setClass(getActivity(), CarCenterActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type",Constant.FRAGMENTTYPE_CARDETAIL);
                // Position 0 and positions past the data rows start nothing; otherwise position n
                // maps to index n-1.
                if (position < 1 || position > dataSource.size()) {
                    return;
                }
                bundle.putInt("carId",dataSource.get(position-1).getCarId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        tab1 = (TopTabButton) view.findViewById(R.id.subscribe_detail_tab1);
        tab2 = (TopTabButton) view.findViewById(R.id.subscribe_detail_tab2);
        tab3 = (TopTabButton) view.findViewById(R.id.subscribe_detail_tab3);
        tab4 = (TopTabButton) view.findViewById(R.id.subscribe_detail_tab4);
        tab5 = (TopTabButton) view.findViewById(R.id.subscribe_detail_tab5);

        // Tags 1 to 5 are compared with currentOrder in onClick and equal the order each tab sets.
        tab1.setTag(1);
        tab2.setTag(2);
        tab3.setTag(3);
        tab4.setTag(4);
        tab5.setTag(5);

        tab1.setTextSize(AppUtils.dip2px(4.0F));
        tab2.setTextSize(AppUtils.dip2px(4.0F));
        tab3.setTextSize(AppUtils.dip2px(4.0F));
        tab4.setTextSize(AppUtils.dip2px(4.0F));
        tab5.setTextSize(AppUtils.dip2px(4.0F));

        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);
        tab5.setOnClickListener(this);

        // Selects tab1 and sends the first request with Sort 1.
        tab1.performClick();
    }

    @Override
    public void onClick(View v) {
        int tag = (Integer) v.getTag();
        // Re-tapping the selected tab does not refetch.
        if (tag == currentOrder) {//排序没有发生变化
            return;
        }
        tab1.setSelected(false);
        tab2.setSelected(false);
        tab3.setSelected(false);
        tab4.setSelected(false);
        tab5.setSelected(false);
        // Scrolls to the top because the list is about to be replaced by page 1 of the new order.
        listView.smoothScrollToPosition(0);
        switch (v.getId()){
            case R.id.subscribe_detail_tab1:
                tab1.setSelected(true);
                currentOrder=1;
                break;
            case R.id.subscribe_detail_tab2:
                tab2.setSelected(true);
                currentOrder=2;
                break;
            case R.id.subscribe_detail_tab3:
                tab3.setSelected(true);
                currentOrder=3;
                break;
            case R.id.subscribe_detail_tab4:
                tab4.setSelected(true);
                currentOrder=4;
                break;
            case R.id.subscribe_detail_tab5:
                tab5.setSelected(true);
                currentOrder=5;
                break;
            default:
                break;
        }

        // A new list and page 1 make the next response start the rows fresh instead of appending
        // to the old order.
        dataSource = new ArrayList<>();
        SubscribeParamDataTool.pageIndex=1;
        requestCarData(currentOrder);
    }

    private void requestCarData(int sortOrder) {
        // Stored in the static field that getRequestParam reads; tab orders 1 to 5 pass its Sort >
        // 0 test, so the sort is sent.
        SubscribeParamDataTool.Sort = sortOrder;
        final String param = SubscribeParamDataTool.getRequestParam();
        HttpUtil.post(getActivity(), API.PM_Value_GetCarSourceList, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                if (listView != null) {
                    // Load-more is enabled after every response and never turned off here.
                    listView.setPullLoadEnable(true);
                }
                try {
                    JSONObject object = new JSONObject(responseString);
                    if (object.getInt("ret") == 1) {
                        JSONArray result = object.getJSONArray("data");
                        Gson gson = new Gson();
                        for (int i = 0; i < result.length(); i++) {
                            String jsonStr = result.get(i).toString();
                            CarSimpleData carSimpleData = gson.fromJson(jsonStr, CarSimpleData.class);
                            // Rows are appended, so page 2 follows page 1; replaceAll then
                            // receives the whole accumulated list.
                            dataSource.add(carSimpleData);
                        }
                        adapter.replaceAll(dataSource);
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
                // A failed first page shows the no-result view. A later page rolls pageIndex back,
                // e.g. 3 fails and becomes 2, so the next load-more asks for page 3 again.
                if (SubscribeParamDataTool.pageIndex == 1) {
                    showNoResultView(true, 100000);
                } else {
                    SubscribeParamDataTool.pageIndex--;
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


    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
                Locale.CHINA);
        return format.format(new Date());
    }

    @Override
    public void onRefresh() {
        // Drops all loaded pages and refetches page 1 in the current order.
        dataSource = new ArrayList<>();
        SubscribeParamDataTool.pageIndex =1;
        requestCarData(currentOrder);
    }

    @Override
    public void onLoadMore() {
        // Raises the page before the request; onErrors lowers it again if the request fails.
        SubscribeParamDataTool.pageIndex++;
        requestCarData(currentOrder);
    }
}
