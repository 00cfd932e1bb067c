/*
 * Shows a paged, pull-to-refresh list of wholesale car entries fetched by a POST request, filtered
 * by a region picker, and lets the user share an entry. Paging and region filters live in static
 * fields of CarParamDataTool, which other lists also use. onCreateView, onRefresh, onLoadMore and
 * the region callback each set pageIndex and then call requestCarData, which appends the parsed
 * rows to dataSource and hands the list to the adapter. When a request fails, the page index steps
 * back so the next load asks for the same page again. The adapter's share callback records a row
 * index and opens a share panel, whose buttons build text from that row for the WeChat or QQ
 * helpers.
 */
package obbetix.com.cn.approval;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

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
import obbetix.model.CarExpressWholeSale;
import obbetix.util.AppUtils;
import obbetix.util.HttpUtil;
import com.android.volley.VolleyError;

/**
 * Acts as the list's refresh and load-more listener, the click listener for the share panel, and
 * the adapter's share callback.
 */
public class ApprovalSaleFragment extends BaseFragment implements
        XListView.IXListViewListener,
        View.OnClickListener,
        ApprovalSaleAdapter.ShareCallBack {

    private XListView listView;

    /**
     * Rows from every page loaded so far. It is replaced by a new list on refresh or region
     * change, and the positions passed to onShareClick index into it.
     */
    private List<CarExpressWholeSale> dataSource;
    private ApprovalSaleAdapter adapter;
    private LocationPort locationPort;
    private ApprovalRegionChoseListener regionChoseListener;

    /**
     * Share panel overlay. It is inflated on the first share and only shown or hidden after that.
     */
    private RelativeLayout recommondView;
    private Tencent mTencent;
    /**
     * Row index set by onShareClick and read by onClick to pick the entry to share.
     */
    private int selectedPosition;
    /**
     * Large photo of the shared entry, loaded on a background thread in onClick and recycled in
     * onDestroy.
     */
    private Bitmap thumb;

    //回调接口
    public void setRegionChoseListener(ApprovalRegionChoseListener regionChoseListener) {
        // May be left null; the region callback checks for null before using it.
        this.regionChoseListener = regionChoseListener;
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_approval_sale, container, false);
        initSubViews(view);
        // The loading animation stays visible until the request's onFinal hides it.
        showAnimationLoading(this.rootLayout, true);
        // The page index is shared with the other lists; a new list starts at page 1.
        CarParamDataTool.pageIndex = 1;
        requestCarData();
        // QQ client handle, used only by the QQ share button.
        mTencent = AppUtils.getTencent(getActivity());
        return view;
    }

    //初始化
    private void initSubViews(View view) {
        getRootLayout(view);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        listView = (XListView) view.findViewById(R.id.listview_approval_sale);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setRefreshTime(getTime());
        listView.setDividerHeight(0);
        dataSource = new ArrayList<CarExpressWholeSale>();
        // The adapter starts with the same list instance that requestCarData appends to.
        adapter = new ApprovalSaleAdapter(getActivity(), dataSource);
        adapter.setmShareCallback(this);
        listView.setAdapter(adapter);

        //地址选择
        locationPort = new LocationPort(getActivity());
        this.rootLayout.addView(locationPort);
        locationPort.setRegionChoseCallBack(new LocationPort.RegionChoseCallBack() {
            @Override
            public void onRegionSelected(int provinceid, int
                    cityid, String provence, String city) {
                String area;
                // With both ids 0 the label is "全国". With a province id and city id 0 it is the
                // province name; any nonzero city id gives the city name.
                if ((provinceid + cityid) == 0) {
                    area = "全国";
                } else if (cityid == 0) {
                    area = provence;
                } else {
                    area = city;
                }
                // requestCarData reads these shared fields to decide which region filter to send.
                CarParamDataTool.area = area;
                CarParamDataTool.cityId = cityid;
                CarParamDataTool.provinceId = provinceid;

                CarParamDataTool.pageIndex = 1;

                // A fresh list keeps rows from the old region out of the new results.
                dataSource = new ArrayList<CarExpressWholeSale>();
                adapter.replaceAll(dataSource);
                showAnimationLoading(rootLayout, true);
                requestCarData();
                listView.smoothScrollToPosition(0);

                if (regionChoseListener != null)
                    regionChoseListener.onRegionChose(area);
            }
        });
    }

    /**
     * Label for the list's last-refresh time, in month-day hour:minute form.
     */
    private String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    @Override
    public void onRefresh() {
        // A refresh starts a new list at page 1. The adapter receives this list through replaceAll
        // at once, so it never shows rows the list no longer holds.
        dataSource = new ArrayList<CarExpressWholeSale>();
        adapter.replaceAll(dataSource);
        CarParamDataTool.pageIndex = 1;
        requestCarData();
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request; the response and error handlers step it back if
        // the page does not load.
        CarParamDataTool.pageIndex += 1;
        requestCarData();
    }

    //请求数据
    private void requestCarData() {
        // The JSON is built by hand, with every value quoted as a string. Example: page 2,
        // province 3, city 0 gives {"PageIndex":"2","PageSize":"20","ProvinceId":"3"}. A nonzero
        // city sends only CityId, and with both ids 0 no region key is sent.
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
        HttpUtil.post(getActivity(), API.PM_Value_GetExpressWholesaleListNew, param, new HttpUtil.HttpInterface() {
            //成功
            @Override
            public void onResponsed(String responseString) {
                // Load-more is switched back on with every response, whatever it contains.
                if (listView != null)
                    listView.setPullLoadEnable(true);
                try {
                    JSONObject object = new JSONObject(responseString);
                    // A ret of 1 marks success; any other value is treated as a failed page.
                    if (object.getInt("ret") == 1) {
                        JSONArray result = object.getJSONArray("data");
                        Gson gson = new Gson();
                        for (int i = 0; i < result.length(); i++) {
                            String jsonStr = result.get(i).toString();
                            CarExpressWholeSale carExpressWholeSale = gson.fromJson(jsonStr, CarExpressWholeSale.class);
                            dataSource.add(carExpressWholeSale);
                            // The adapter gets the whole list again after each row is added.
                            adapter.replaceAll(dataSource);
                        }
                        // The empty view depends on all rows loaded so far, not only on this page,
                        // so an empty later page keeps the existing rows visible.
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
            public void onErrors(VolleyError volleyError) {
                // A network error on the first page shows the empty view. On a later page it only
                // steps the index back.
                if (CarParamDataTool.pageIndex == 1) {
                    showNoResultView(true, 100000);
                } else {
                    CarParamDataTool.pageIndex--;
                }
            }

            @Override
            public void onFinal() {
                // Both the refresh and the load-more indicators are stopped, because this handler
                // cannot tell which gesture started the request.
                showAnimationLoading(rootLayout, false);
                if (listView != null) {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.setRefreshTime(getTime());
                }
            }
        });
    }

    //展开地址选择
    public void showLocationPort() {
        // Toggles the region picker between expanded and collapsed.
        locationPort.runExpandAnimation(!locationPort.isExpand());
    }

    //分享

    private void showSharePannel() {
        // The panel is added to the activity's window content only once, filling the window. Later
        // shares just make it visible again.
        if (recommondView == null) {
            recommondView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.share_pannal, null, false);
            recommondView.setOnClickListener(this);
            recommondView.findViewById(R.id.share_qq).setOnClickListener(this);
            recommondView.findViewById(R.id.share_timeline).setOnClickListener(this);
            recommondView.findViewById(R.id.share_wechat).setOnClickListener(this);
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            getActivity().getWindow().addContentView(recommondView, layoutParams);
        } else {
            recommondView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onShareClick(int index) {
        // The index must be stored before the panel opens, since onClick reads it when a share
        // button is tapped.
        selectedPosition = index;
        showSharePannel();
    }

    @Override
    public void onClick(View v) {
        // A tap on the panel background closes it. Any other view that reaches here is one of the
        // three share buttons.
        if (v.equals(recommondView)) {
            recommondView.setVisibility(View.GONE);
        } else {
            final CarExpressWholeSale carExpressWholeSale = dataSource.get(selectedPosition);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CarExpressWholeSale.PhotoEntity photo = carExpressWholeSale.getPhoto().get(0);
                    String photoUrl = photo.getPicturePath();
                    // Strips "_m" directly before the final extension, so "a/b_m.jpg" becomes
                    // "a/b.jpg". A path without that suffix is left unchanged. Only the first
                    // photo of the entry is used.
                    photoUrl = photoUrl.replaceAll("_m(\\.\\w+)$", "$1");
                    thumb = AppUtils.returnBitmap(photoUrl);
                }
            }).start();


            // The WeChat and timeline buttons call the same helper and differ only in the 0 or 1
            // argument and in the summary text.
            switch (v.getId()) {
                case R.id.share_wechat:{
                    String summary = getShareDetail(carExpressWholeSale);
                    String targetUrl = String.format("http://m.carsale.example/express/%s.html", carExpressWholeSale.getExpressId());
                    String desc = getShareDescription(carExpressWholeSale);
                    IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
                    AppUtils.shareToWeChat(getActivity(),0,api, summary, targetUrl, thumb, desc);
                    recommondView.setVisibility(View.GONE);

                    break;
                }
                case R.id.share_timeline: {
                    String summary = getShareDescription(carExpressWholeSale);
                    String desc = getShareDescription(carExpressWholeSale);
                    String targetUrl = String.format("http://m.carsale.example/express/%s.html", carExpressWholeSale.getExpressId());
                    IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
                    AppUtils.shareToWeChat(getActivity(),1,api, summary, targetUrl, thumb, desc);
                    recommondView.setVisibility(View.GONE);
                    break;
                }
                // QQ is given the photo URL as stored, without the suffix removal, instead of the
                // bitmap.
                case R.id.share_qq: {
                    String title = getShareDescription(carExpressWholeSale);
                    String summary = getShareDetail(carExpressWholeSale);
                    String targetUrl = String.format("http://m.carsale.example/express/%s.html", carExpressWholeSale.getExpressId());
                    CarExpressWholeSale.PhotoEntity photo = carExpressWholeSale.getPhoto().get(0);
                    String photoUrl = photo.getPicturePath();
                    AppUtils.shareToQQ(getActivity(), mTencent, title, summary, targetUrl, photoUrl);
                    recommondView.setVisibility(View.GONE);
                    break;
                }

            }
        }
    }

    /**
     * Each part is added only when its field is non-null and non-empty. Example: serial "A4",
     * mileage "3" and a positive price give "急批 A4,3万公里,【批发价格】** 万". The price value itself never
     * appears, only the fixed masked text.
     */
    private String getShareDescription(CarExpressWholeSale info) {
        String desc = "";
        if (info.getSerialName() != null && info.getSerialName().length() > 0) {
            desc = String.format("急批 %s,", info.getSerialName());
        }
        if (info.getRegistrationDate() != null && info.getRegistrationDate().length() > 0) {
            desc = String.format("%s%s上牌,", desc, info.getRegistrationDate());
        }
        if (info.getDrivingMileage() != null && info.getDrivingMileage().length() > 0) {
            desc = String.format("%s%s万公里,", desc, info.getDrivingMileage());
        }
        if (info.getSalePrice() > 0) {
            desc = String.format("%s【批发价格】** 万", desc);
        }
        if (info.getDescription() != null && info.getDescription().length() > 0) {
            desc = String.format("%s,%s", desc, info.getDescription());
        }
        return desc;
    }

    /**
     * Returns an empty string when both fields are missing; each part present ends with a space
     * and a newline.
     */
    private String getShareDetail(CarExpressWholeSale info) {
        String desc = "";
        if (info.getRegistrationDate() != null && info.getRegistrationDate().length() > 0) {
            desc = String.format("上牌时间: %s \n", info.getRegistrationDate());
        }
        if (info.getDealerShortName() != null && info.getDealerShortName().length() > 0) {
            desc = String.format("%s经销商: %s \n", desc, info.getDealerShortName());
        }
        return desc;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the last downloaded photo's pixel memory when the fragment is destroyed.
        if (thumb != null) {
            thumb.recycle();
        }
        thumb = null;
    }
}
