/*
 * Shows a paged, pull-to-refresh list of cars fetched from the server and filtered by region,
 * brand, age, price and sort order. Each filter panel is overlaid on rootLayout. A choice writes
 * its value into static fields of CarParamDataTool, sets pageIndex to 1, swaps in a new
 * dataSource, clears the adapter and calls requestCarData, which posts the shared parameters and
 * appends the parsed cars. A "filterChange" broadcast, registered from attach to detach, rebuilds
 * the labels from the shared values and restarts the same reload. The labels, dataSource and
 * adapter are fragment fields, so a recreated view gets back its rows and button texts.
 */
package obbetix.com.cn.center;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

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
import obbetix.customview.FilterPort.AgePort;
import obbetix.customview.FilterPort.BrandPort;
import obbetix.customview.FilterPort.LocationPort;
import obbetix.customview.FilterPort.SortPort;
import obbetix.customview.PricePort;
import obbetix.customview.RegionSelectButton;
import obbetix.customview.pulltorefresh.XListView;
import obbetix.model.BrandInfo;
import obbetix.model.CarSimpleData;
import obbetix.model.ModelInfo;
import obbetix.model.SerialInfo;
import obbetix.util.AppUtils;
import obbetix.util.BackEventUtils;
import obbetix.util.HttpUtil;
import com.android.volley.VolleyError;

/**
 * Acts as the list's refresh and load-more listener, the click handler for the title and filter
 * buttons, and the back handler that closes open panels.
 */
public class CarCenterFragment extends BaseFragment implements XListView.IXListViewListener,
        View.OnClickListener,BackEventUtils.OnBackPressedListener{
    private XListView listView;
    private LocationPort locationPort;  //区域筛选控件
    private PricePort pricePort;
    private AgePort agePort;
    private SortPort sortPort;  //排序筛选控件

    private BrandPort brandPort;

    /**
     * Created once, together with the first dataSource, and reattached to every recreated list;
     * after each change it is refilled from dataSource with replaceAll.
     */
    private CarCenterAdapter adapter;
    private Button filterBrandBtn,filterAgeBtn,filterPriceBtn,filterSortBtn;
    /**
     * Kept on the fragment, not the view, so a recreated view can reuse loaded cars. Responses
     * append only while this field still holds the list their request started with.
     */
    private ArrayList<CarSimpleData> dataSource;
    /**
     * Region button in the title bar; its label is copied into CarParamDataTool.area when a region
     * is picked and before the filter screen opens.
     */
    RegionSelectButton titleBtn;

    /**
     * Created in onAttach and unregistered in onDetach, so it lives as long as the attachment, not
     * the view.
     */
    private FilterChangeReceiver filterChangeReceiver;

    /**
     * True only while the first request started from initSubViews is running. It makes a recreated
     * view show the loading animation as well as attaching the adapter.
     */
    private boolean isLoading = false;
    /**
     * Button labels that outlive the view; an empty string keeps the layout's own text when
     * initSubViews or updateUI reapplies them.
     */
    private String titleBrand = "",titleAge = "",titlePrice = "",titleSort = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_carcenter,container,false);
        // Builds the panels and list and, on the first creation only, starts the first load.
        initSubViews(root);
        return root;
    }

    private void initSubViews(View root) {
        Log.i("carrouse","init subviews");
        // Runs before rootLayout is used below to host the filter panels.
        getRootLayout(root);
        root.setBackgroundColor(getResources().getColor(R.color.white));

        // The location, sort and brand panels are built with every view, while the age and price
        // panels are built on their first click in onClick.
        locationPort = new LocationPort(getActivity());
        rootLayout.addView(locationPort);

        sortPort = new SortPort(getActivity());
        rootLayout.addView(sortPort);

        brandPort = new BrandPort(getActivity());
        rootLayout.addView(brandPort);

        filterBrandBtn = ((Button) root.findViewById(R.id.carcenter_filter_brand));
        filterAgeBtn = ((Button) root.findViewById(R.id.carcenter_filter_age));
        filterPriceBtn = ((Button) root.findViewById(R.id.carcenter_filter_price));
        filterSortBtn = ((Button) root.findViewById(R.id.carcenter_filter_sort));

        filterBrandBtn.setOnClickListener(this);
        filterAgeBtn.setOnClickListener(this);
        filterPriceBtn.setOnClickListener(this);
        filterSortBtn.setOnClickListener(this);

        locationPort.setRegionChoseCallBack(new LocationPort.RegionChoseCallBack() {
            @Override
            public void onRegionSelected(int provinceId, int cityId, String provinceName, String cityName) {
                Log.i("locationport",provinceName + provinceId + cityName + cityId);
                // A sum of zero counts as no region, so the label is the whole country; for
                // example (5, 0) shows provinceName and (5, 12) shows cityName.
                if(provinceId + cityId == 0){
                    titleBtn.setRegionStr("全国");
                }else if(cityId == 0){
                    titleBtn.setRegionStr(provinceName);
                }else{
                    titleBtn.setRegionStr(cityName);
                }

                // Stores the shown label, not an id, next to the ids used for the request.
                CarParamDataTool.area = titleBtn.getRegionStr();
                CarParamDataTool.cityId = cityId;
                CarParamDataTool.provinceId = provinceId;

                CarParamDataTool.pageIndex = 1;
                // A fresh list, rather than clearing the old one, makes requestCarData drop any
                // reply still pending for the old list.
                dataSource = new ArrayList<CarSimpleData>();
                adapter.replaceAll(dataSource);

                showAnimationLoading(rootLayout, true);
                requestCarData();
                // Scrolls back to the top so the new first page is seen from its start.
                listView.smoothScrollToPosition(0);
            }
        });

        sortPort.setSortChoseCallBack(new SortPort.SortChoseCallBack() {
            @Override
            public void onSortSelected(int tpye, String desc) {
                titleSort = desc;
                filterSortBtn.setText(desc);
                // The sort type is stored as given and read by getRequestParam on the next
                // request.
                CarParamDataTool.Sort = tpye;
                CarParamDataTool.pageIndex = 1;
                dataSource = new ArrayList<CarSimpleData>();
                adapter.replaceAll(dataSource);
                showAnimationLoading(rootLayout, true);
                requestCarData();
                listView.smoothScrollToPosition(0);
            }

            @Override
            public void onDismiss() {
                filterSortBtn.setTextColor(getResources().getColor(R.color.black));
            }
        });

        brandPort.setBrandChoseCallBack(new BrandPort.BrandChoseCallBack() {
            @Override
            public void onBrandSelected(BrandInfo brandData, SerialInfo serialData, ModelInfo modelData) {
                // A null level counts as id 0 with an empty name, so brand-only or
                // brand-and-serial choices work.
                String brandName = "",serialName = "",modelName = "";
                int brandId = 0,serialId = 0,modelId = 0;

                if(brandData != null){
                    brandName = brandData.getBrandName();
                    brandId = brandData.getBrandId();
                }
                if(serialData!= null){
                    serialName = serialData.getSerialName();
                    serialId = serialData.getSerialId();
                }
                if(modelData != null){
                    modelName = modelData.getModelName();
                    modelId = modelData.getModelId();
                }

                String title = "";
                // Example: brand 3, serial 0, model 0 gives brandName; brand 3, serial 7, model 0
                // gives brandName + serialName; any other mix, such as a model without a serial,
                // leaves the title empty.
                if ((brandId + serialId + modelId) == 0){
                    title = "全部品牌";
                }else if(brandId > 0 && serialId <= 0 && modelId <= 0){
                    title = brandName;
                }else if(brandId > 0 && serialId > 0 && modelId <= 0){
                    title = brandName + serialName;
                }else if(brandId > 0 && serialId > 0 && modelId > 0){
                    title = brandName + serialName + modelName;
                }
                titleBrand = title;
                filterBrandBtn.setText(title);

                // brandTitle is kept in the shared state so updateUI can restore this label after
                // a broadcast.
                CarParamDataTool.brandTitle = title;
                CarParamDataTool.BrandId = brandId;
                CarParamDataTool.SerialId = serialId;
                CarParamDataTool.ModelId = modelId;

                CarParamDataTool.pageIndex = 1;
                dataSource = new ArrayList<CarSimpleData>();
                adapter.replaceAll(dataSource);
                showAnimationLoading(rootLayout, true);
                requestCarData();
                listView.smoothScrollToPosition(0);
            }

            @Override
            public void onDismiss() {
                filterBrandBtn.setTextColor(getResources().getColor(R.color.black));
            }
        });

        titleBtn = new RegionSelectButton(getActivity(),true);
        // Default label, replaced below when the location panel returns a last region.
        titleBtn.setRegionStr("广东");
        JSONObject obj = locationPort.getLastedRegion();
        if(obj != null){
            try {
                // The ids are stored as strings and parsed; a JSONException is printed and leaves
                // the default label and the shared ids unchanged.
                int cityId = Integer.parseInt(obj.getString("CityId"));
                int provinceId = Integer.parseInt(obj.getString("ProvinceId"));
                if(cityId > 0){
                    titleBtn.setRegionStr(obj.getString("CityName"));
                }else if (provinceId > 0){
                    // With only a province, the name is looked up from provinceId through
                    // AppUtils.getCityNameByCityid.
                    titleBtn.setRegionStr(AppUtils.getCityNameByCityid(provinceId));
                }else {
                    titleBtn.setRegionStr("全国");
                }

                // Only the ids are stored here; area is set later, when a region is picked or the
                // filter screen opens.
                CarParamDataTool.cityId = cityId;
                CarParamDataTool.provinceId = provinceId;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The id routes this button's clicks to the title_button case in onClick.
        titleBtn.setId(R.id.title_button);
        titleBtn.setOnClickListener(this);
        addCustomTitleView(root, titleBtn);

        // The right-hand button leads to the full filter screen through onClick's right_button
        // case.
        TextView right = getCustomTextView(" 筛选 ",R.id.right_button);
        right.setOnClickListener(this);
        addCustomRightButton(root,right);

        listView = (XListView) root.findViewById(R.id.carcenter_listview);

        // Pulling down calls onRefresh and reaching the end calls onLoadMore; auto load starts
        // load-more without a pull.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTime(getTime());
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CarCenterActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", Constant.FRAGMENTTYPE_CARDETAIL);
                // The code treats position 0 as a header row, so position - 1 indexes dataSource;
                // the chosen car's id goes to the detail screen.
                bundle.putInt("carId",dataSource.get(position - 1).getCarId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // A null list means this is the fragment's first view; later views reuse the kept list,
        // and an empty kept list brings back the no-result view.
        if(dataSource == null){
            dataSource = new ArrayList<CarSimpleData>();
            adapter = new CarCenterAdapter(getActivity(), dataSource);
            listView.setAdapter(adapter);
            isLoading = true;
            // the page index is shared with the other lists, which may have paged on
            CarParamDataTool.pageIndex = 1;
            requestCarData();
        }else if(dataSource.size() == 0){
            showNoResultView(true,100000);
        }

        if(isLoading){
            showAnimationLoading(rootLayout,true);
        }
        // On a recreated view this attaches the kept adapter to the new list; on the first view it
        // sets the same adapter again.
        listView.setAdapter(adapter);

        // Restores labels chosen before the view was recreated.
        if(titleBrand.length() > 0) filterBrandBtn.setText(titleBrand);
        if(titleAge.length() > 0) filterAgeBtn.setText(titleAge);
        if(titlePrice.length() > 0) filterPriceBtn.setText(titlePrice);
        if(titleSort.length() > 0) filterSortBtn.setText(titleSort);
    }

    /**
     * Reads the shared filters and pageIndex when called, so callers must write them before
     * calling.
     */
    private void requestCarData(){
        String param = CarParamDataTool.getRequestParam();
        // The list this request appends to. Callbacks arriving after dataSource was replaced are dropped.
        final ArrayList<CarSimpleData> requestList = dataSource;
        HttpUtil.post(getActivity(), API.PM_Value_GetCarSourceList,param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                if(requestList != dataSource) return;
                // Turns load-more back on, since showNoResultView turns it off when a result set
                // was empty.
                if(listView != null) listView.setPullLoadEnable(true);

                try {
                    JSONObject object = new JSONObject(responseString);
                    int ret = object.getInt("ret");
                    // Only ret == 1 adds rows; any other value, or bad JSON, leaves the list
                    // unchanged.
                    if(ret == 1){
                        JSONArray result = object.getJSONArray("data");
                        Gson gson = new Gson();
                        // Each element is turned back into a JSON string and parsed by Gson; the
                        // adapter is refilled after every added car.
                        for(int i = 0; i < result.length(); i++){
                            String jsonStr = (result.get(i)).toString();
                            CarSimpleData carSimpleData = gson.fromJson(jsonStr,CarSimpleData.class);
                            dataSource.add(carSimpleData);
                            adapter.replaceAll(dataSource);
                        }
                        // Checks the whole list, not this page, so an empty later page leaves the
                        // earlier rows showing.
                        if(dataSource.size() <= 0 ){
                            showNoResultView(true,100000);
                        }else{
                            showNoResultView(false,100000);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrors(VolleyError volleyError) {
                if(requestList != dataSource) return;
                // A failed first page shows the no-result view; a failed later page steps
                // pageIndex back, so with pageIndex 3 failing it returns to 2 and the next
                // onLoadMore asks for 3 again.
                if(CarParamDataTool.pageIndex == 1){
                    showNoResultView(true,100000);
                }else{
                    CarParamDataTool.pageIndex--;
                }
            }

            @Override
            public void onFinal() {
                if(requestList != dataSource) return;
                // Ends the loading animation and the pull indicators, and clears isLoading so a
                // recreated view no longer shows the animation.
                showAnimationLoading(rootLayout,false);
                isLoading = false;
                // listView is null once the view is destroyed, so a late reply only updates the
                // data fields.
                if(listView != null){
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.setRefreshTime(getTime());
                }

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are dropped here while dataSource, adapter and the labels stay on the fragment for
        // the next view.
        listView = null;
        locationPort =null;
        titleBtn = null;
        pricePort = null;
        agePort = null;
        filterSortBtn = null;
        filterBrandBtn = null;
        filterPriceBtn = null;
        filterPriceBtn = null;
    }

    private String getTime() {
        // Month-day hour:minute in the China locale, shown as the last refresh time.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    @Override
    public void onRefresh() {
        // The adapter is cleared here too, so it never shows rows that dataSource no longer holds.
        dataSource = new ArrayList<CarSimpleData>();
        adapter.replaceAll(dataSource);
        CarParamDataTool.pageIndex = 1;
        requestCarData();
    }

    @Override
    public void onLoadMore() {
        // Keeps the same dataSource so the next page is appended; onErrors undoes this step if
        // that page fails.
        CarParamDataTool.pageIndex++;
        requestCarData();
    }

    @Override
    public void onClick(View v) {
        // Every panel case first closes all panels, so at most one is open after a click.
        switch (v.getId()){
            case R.id.title_button:
                closeAllFilterPort();
                locationPort.runExpandAnimation(!locationPort.isExpand());
                break;
            case R.id.carcenter_filter_brand:
                Log.i("carcenter","click brand");
                closeAllFilterPort();
                brandPort.runExpandAnimation(!brandPort.isExpand());
                if(brandPort.isExpand()){
                    filterBrandBtn.setTextColor(getResources().getColor(R.color.black));
                }else{
                    filterBrandBtn.setTextColor(getResources().getColor(R.color.orange));
                }
                break;
            case R.id.carcenter_filter_age:
                Log.i("carcenter","click age");
                closeAllFilterPort();
                // The first click builds, adds and colours the age panel without calling
                // runExpandAnimation; later clicks toggle it.
                if(agePort == null){
                    agePort = new AgePort(getActivity());
                    rootLayout.addView(agePort);
                    filterAgeBtn.setTextColor(getResources().getColor(R.color.orange));

                    agePort.setAgeChoseCallBack(new AgePort.AgeChoseCallBack() {
                        @Override
                        public void onAgeSelected(int minAge, int maxAge) {
                            // Zero for both means no limit; minAge 1 and maxAge 3 give "1-3年".
                            if(minAge == 0 && maxAge == 0){
                                titleAge = "车龄不限";
                            }else{
                                titleAge = String.format("%s-%s年",minAge,maxAge);
                            }
                            filterAgeBtn.setText(titleAge);
                            CarParamDataTool.MaxAge = maxAge;
                            CarParamDataTool.MinAge = minAge;

                            CarParamDataTool.pageIndex = 1;
                            dataSource = new ArrayList<CarSimpleData>();
                            adapter.replaceAll(dataSource);
                            showAnimationLoading(rootLayout, true);
                            requestCarData();
                            listView.smoothScrollToPosition(0);
                        }

                        @Override
                        public void onDismiss() {
                            filterAgeBtn.setTextColor(getResources().getColor(R.color.black));
                        }
                    });
                }else{
                    agePort.runExpandAnimation(!agePort.isExpand());
                    if(!agePort.isExpand()){
                        filterAgeBtn.setTextColor(getResources().getColor(R.color.orange));
                    }else{
                        filterAgeBtn.setTextColor(getResources().getColor(R.color.black));
                    }
                }
                break;
            case R.id.carcenter_filter_price:
                Log.i("carcenter","click price");
                closeAllFilterPort();
                // Price follows the age pattern: built on first click, toggled afterwards.
                if(pricePort == null){
                    pricePort = new PricePort(getActivity());
                    rootLayout.addView(pricePort);
                    filterPriceBtn.setTextColor(getResources().getColor(R.color.orange));

                    pricePort.setPriceChoseCallBack(new PricePort.PriceChoseCallBack() {
                        @Override
                        public void onPriceSelected(int minPrice, int maxPrice) {
                            if(minPrice == 0 && maxPrice == 0){
                                titlePrice = "价格不限";
                            }else{
                                // For example minPrice 5 and maxPrice 10 give "5-10万".
                                titlePrice = String.format("%s-%s万",minPrice,maxPrice);
                            }
                            filterPriceBtn.setText(titlePrice);
                            CarParamDataTool.MaxPrice = maxPrice;
                            CarParamDataTool.MinPrice = minPrice;

                            CarParamDataTool.pageIndex = 1;
                            dataSource = new ArrayList<CarSimpleData>();
                            adapter.replaceAll(dataSource);
                            showAnimationLoading(rootLayout, true);
                            requestCarData();
                            listView.smoothScrollToPosition(0);
                        }

                        @Override
                        public void onDismiss() {
                            filterPriceBtn.setTextColor(getResources().getColor(R.color.black));
                        }
                    });
                }else{
                    pricePort.runExpandAnimation(!pricePort.isExpand());
                    if(!pricePort.isExpand()){
                        filterPriceBtn.setTextColor(getResources().getColor(R.color.orange));
                    }else{
                        filterPriceBtn.setTextColor(getResources().getColor(R.color.black));
                    }
                }
                break;
            case R.id.carcenter_filter_sort:
                Log.i("carcenter","click sort");
                closeAllFilterPort();
                sortPort.runExpandAnimation(!sortPort.isExpand());
                if(sortPort.isExpand()){
                    filterSortBtn.setTextColor(getResources().getColor(R.color.black));
                }else{
                    filterSortBtn.setTextColor(getResources().getColor(R.color.orange));
                }
                break;

            case R.id.right_button:
                // Copies the region label into the shared state before the filter screen opens.
                CarParamDataTool.area = titleBtn.getRegionStr();
                Intent intent = new Intent(getActivity(), CarCenterActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type",Constant.FRAGMENTTYPE_CARFILTER);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default: break;
        }
    }

    @Override
    public void showNoResultView(boolean show, int type) {
        super.showNoResultView(show, type);
        if(listView != null){
            if(show){
                listView.setPullLoadEnable(false);
                adapter.replaceAll(dataSource);
            }else{
                listView.setPullLoadEnable(true);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return closeAllFilterPort();
    }

    /**
     * Age and price may not exist yet and the location panel is nulled with the view, hence the
     * null checks; it returns true if any panel still reports isExpand right after being asked to
     * close.
     */
    private boolean closeAllFilterPort(){
        boolean returnValue = false;
        if(locationPort != null){
            locationPort.runExpandAnimation(false);
            if(locationPort.isExpand()) returnValue = true;
        }
        if(pricePort != null){
            pricePort.runExpandAnimation(false);
            if(pricePort.isExpand()) returnValue = true;
        }
        if(sortPort != null){
            sortPort.runExpandAnimation(false);
            if(sortPort.isExpand()) returnValue = true;
        }
        if(agePort != null){
            agePort.runExpandAnimation(false);
            if(agePort.isExpand()) returnValue = true;
        }
        if(brandPort != null){
            brandPort.runExpandAnimation(false);
            if(brandPort.isExpand()) returnValue = true;
        }
        return returnValue;
    }

    /**
     * Rebuilds the region, brand, age and price labels from CarParamDataTool; the sort label is
     * left as it is.
     */
    private void updateUI(){
        titleBtn.setRegionStr(CarParamDataTool.area);
        titleBrand = CarParamDataTool.brandTitle;

        // A positive sum means a range is set; MinAge 0 and MaxAge 5 give "0-5年", and 0 with 0
        // gives no limit.
        if(CarParamDataTool.MinAge + CarParamDataTool.MaxAge > 0){
            titleAge = String.format("%s-%s年",CarParamDataTool.MinAge,CarParamDataTool.MaxAge);
        }else{
            titleAge = "车龄不限";
        }
        if(CarParamDataTool.MinPrice + CarParamDataTool.MaxPrice > 0){
            titlePrice = String.format("%s-%s万",CarParamDataTool.MinPrice,CarParamDataTool.MaxPrice);
        }else{
            titlePrice = "价格不限";
        }

        if(titleBrand.length() > 0) filterBrandBtn.setText(titleBrand);
        if(titleAge.length() > 0) filterAgeBtn.setText(titleAge);
        if(titlePrice.length() > 0) filterPriceBtn.setText(titlePrice);
    }

    private void registerReceiver(){
        filterChangeReceiver = new FilterChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("filterChange");
        // Registered on the activity, so broadcasts arrive while the fragment is attached even
        // when it has no view.
        getActivity().registerReceiver(filterChangeReceiver,filter);
    }

    private void unRegistReceiver(){
        getActivity().unregisterReceiver(filterChangeReceiver);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        registerReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unRegistReceiver();
    }

    /**
     * On "filterChange" it refreshes the labels, then reloads page 1 with the filters already
     * stored in CarParamDataTool.
     */
    private class FilterChangeReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("filterChange")){
                updateUI();
                CarParamDataTool.pageIndex = 1;
                dataSource = new ArrayList<CarSimpleData>();
                adapter.replaceAll(dataSource);
                showAnimationLoading(rootLayout, true);
                requestCarData();
                listView.smoothScrollToPosition(0);
            }
        }
    }
}
