/*
 * Shows one dealer's store page: a pull-to-refresh list of that dealer's cars under a header with
 * contact details, three dock buttons and a share panel. onCreateView reads dealerId and an
 * optional dealerInfo from the arguments, builds the list and header, then fires two independent
 * POST requests: requestCarData for a page of cars and getDealerInfo for the header. Both response
 * handlers call updateUI, which fills the header from the shared dealerInfo field. The page field
 * is shared by onRefresh, onLoadMore and requestCarData, and a failed load rolls it back. Sharing
 * reads dealerInfo plus a thumbnail bitmap that getDealerInfo downloads on a background thread.
 */
package obbetix.com.cn.home.storecenter;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.BaseFragment;
import obbetix.com.cn.activity.CarCenterActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.constant.Constant;
import obbetix.customview.ActionSheet;
import obbetix.customview.pulltorefresh.XListView;
import obbetix.model.CarSimpleData;
import obbetix.model.DealerInfo;
import obbetix.model.EmployeeInfo;
import obbetix.util.AppUtils;
import obbetix.util.HttpUtil;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

/**
 * Serves as the list's refresh and load-more listener and as the single click handler for the
 * share button, the three dock items and the share panel, with onClick telling them apart by view
 * or id.
 */
public class StoreIndexFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener {

    // 车源信息列表
    private List<CarSimpleData> dataSource;
    // 车源信息适配器
    private StoreIndexAdapter adapter;
    // 当前页面序号
    int page = 1;
    // 商家信息
    int dealerId = 0;
    // 列表
    private XListView listView;
    // 商家信息
    private TextView viewCount, contact, tel, dealerName, address;
    // 头部信息
    private LinearLayout headerView;
    /**
     * Starts from the arguments (may be null) and is replaced each time getDealerInfo succeeds;
     * clicks on the share button and dock1 are ignored while it is null.
     */
    private DealerInfo dealerInfo;
    // 分享页面
    private RelativeLayout recommondView;
    //腾讯分享
    private Tencent mTencent;
    //微信分享
    private Bitmap thumb;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_storeindex, container, false);
        MobclickAgent.onEvent(getActivity(), "umeng_store_page");

        // 获取商家信息
        dealerId = getArguments().getInt("dealerId");
        // If no dealerInfo was passed the header stays blank until the dealer request returns.
        dealerInfo = getArguments().getParcelable("dealerInfo");

        String title = getArguments().getString("title");
        // A missing or empty title falls back to the default store-page title.
        if (null != title && title.length() > 0) {
            setNavTitle(view, title, true);
        } else {
            setNavTitle(view, "商家主页", true);
        }

        //右侧分享按钮
        ImageView btnRight = new ImageView(getActivity());
        // The id lets onClick route this view through the right_button case.
        btnRight.setId(R.id.right_button);
        btnRight.setImageResource(R.drawable.icon_statusbar_share);
        btnRight.setOnClickListener(this);
        addCustomRightButton(view, btnRight);

        // Runs before rootLayout is handed to showAnimationLoading below.
        getRootLayout(view);

        // 初始化车源信息列表
        listView = (XListView) view.findViewById(R.id.storeindex_listview);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        // The refresh time label is set again in onFinal after every request.
        listView.setRefreshTime(getTime());
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Two rows precede the first car in the list's positions, so position 2 maps to
                // dataSource index 0; for example position 5 opens the car at dataSource.get(3),
                // and taps on the first two rows do nothing.
                if (position >= 2) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CarCenterActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putInt("type", Constant.FRAGMENTTYPE_CARDETAIL);
                    bundle.putInt("carId", dataSource.get(position - 2).getCarId());
                    intent.putExtras(bundle);

                    startActivity(intent);
                }
            }
        });
        // Hidden again in requestCarData's onFinal, so the car request alone decides when loading
        // ends.
        showAnimationLoading(rootLayout, true);

        // 商店头部
        headerView = (LinearLayout) inflater.inflate(R.layout.store_index_header, null, false);
        listView.addHeaderView(headerView);

        headerView.findViewById(R.id.dock1).setOnClickListener(this);
        headerView.findViewById(R.id.dock2).setOnClickListener(this);
        headerView.findViewById(R.id.dock3).setOnClickListener(this);

        // Each dock item has the same dock_text and dock_img children; dock3's text becomes the
        // view count in updateUI, so it is kept in a field.
        TextView t1 = (TextView) headerView.findViewById(R.id.dock1).findViewById(R.id.dock_text);
        TextView t2 = (TextView) headerView.findViewById(R.id.dock2).findViewById(R.id.dock_text);
        viewCount = (TextView) headerView.findViewById(R.id.dock3).findViewById(R.id.dock_text);

        t1.setText("打电话");
        t2.setText("发消息");

        ImageView i1 = (ImageView) headerView.findViewById(R.id.dock1).findViewById(R.id.dock_img);
        ImageView i2 = (ImageView) headerView.findViewById(R.id.dock2).findViewById(R.id.dock_img);
        ImageView i3 = (ImageView) headerView.findViewById(R.id.dock3).findViewById(R.id.dock_img);
        i1.setImageResource(R.drawable.icon_emergency_call);
        i2.setImageResource(R.drawable.icon_emergency_msg);
        i3.setImageResource(R.drawable.icon_emergency_view);

        // 商家信息
        contact = (TextView) headerView.findViewById(R.id.store_index_contact);
        tel = (TextView) headerView.findViewById(R.id.store_index_tel);
        address = (TextView) headerView.findViewById(R.id.store_index_address);
        dealerName = (TextView) headerView.findViewById(R.id.store_index_dealername);


        // 车源信息
        dataSource = new ArrayList<>();
        // The adapter is built around the same list instance that the response handler appends to.
        adapter = new StoreIndexAdapter(getActivity(), dataSource);
        listView.setAdapter(adapter);

        // 请求车源信息
        requestCarData();

        // 请求经销商信息(头部)
        getDealerInfo(dealerId);


        //分享
        mTencent = AppUtils.getTencent(getActivity());

        return view;
    }

    /**
     * 请求车源信息
     */

    private void requestCarData() {
        // Builds the JSON body by hand with both numbers quoted, e.g. page 2 and dealer 15 give
        // {"PageIndex":"2","DealerId":"15"}.
        String param = "";

        param += "{";
        param += String.format("\"PageIndex\":\"%s\"", page);
        param += String.format(",\"DealerId\":\"%s\"", dealerId);
        param += "}";

        HttpUtil.post(getActivity(), API.PM_Value_GetCarSourceList, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                // Load-more is switched back on whenever a response arrives, whatever its content.
                if (null != listView) {
                    listView.setPullLoadEnable(true);
                }
                try {
                    JSONObject object = new JSONObject(responseString);
                    // Only ret 1 is handled; any other value leaves the list unchanged.
                    if (object.getInt("ret") == 1) {
                        JSONArray result = object.getJSONArray("data");
                        Gson gson = new Gson();
                        // Each element is parsed with Gson and appended to the current list, so
                        // later pages accumulate below earlier ones.
                        for (int i = 0; i < result.length(); i++) {
                            String jsonStr = result.get(i).toString();
                            CarSimpleData carSimpleData = gson.fromJson(jsonStr, CarSimpleData.class);
                            dataSource.add(carSimpleData);
                            adapter.replaceAll(dataSource);
                            updateUI();
                        }
                        if (dataSource.size() < 1) {
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrors(VolleyError volleyError) {
                // A failure on the first page shows the no-result view; on later pages the counter
                // steps back, so if a load from 2 to 3 fails, page returns to 2 and the next pull
                // asks for 3 again.
                if (page == 1) {
                    showNoResultView(true, 100000);
                } else {
                    page--;
                }
            }

            @Override
            public void onFinal() {
                // Runs after success or error and stops both the refresh and the load-more
                // indicators, since either one may have started the request.
                showAnimationLoading(rootLayout, false);
                if (null != listView) {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.setRefreshTime(getTime());
                }
            }
        });
    }

    private String getTime() {
        // Two-digit month and day followed by 24-hour time, shown as the list's last refresh time.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Clears the adapter, restarts from page 1 and requests both the cars and the dealer
        // details again.
        dataSource = new ArrayList<>();
        adapter.replaceAll(dataSource);
        page = 1;
        requestCarData();

        getDealerInfo(dealerId);
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        // The next page is appended by requestCarData; on failure onErrors undoes this increment.
        page++;
        requestCarData();
    }

    private void updateUI() {
        // Called from both response handlers, so it only writes when dealer details exist.
        if (null != dealerInfo) {
            contact.setText("联系人:" + dealerInfo.getLinkMan());
            tel.setText("联系电话:" + dealerInfo.getLinkPhone());
            address.setText(dealerInfo.getAddress());
            dealerName.setText(dealerInfo.getDealerName());
            viewCount.setText(String.valueOf(dealerInfo.getHits()));
        }
    }

    @Override
    public void onClick(View v) {
        // The panel root is itself clickable, so a tap on its backdrop hides it; this is checked
        // before the id switch.
        if (v.equals(recommondView)) {
            recommondView.setVisibility(View.GONE);
        } else {
            int id = v.getId();
            switch (id) {
                case R.id.right_button:
                    if (null == dealerInfo) {
                        break;
                    }
                    // The panel is inflated once, laid over the whole window content at full size,
                    // and later taps only make it visible again.
                    if (null == recommondView) {
                        recommondView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.share_pannal, null, false);
                        recommondView.setOnClickListener(this);
                        recommondView.findViewById(R.id.share_qq).setOnClickListener(this);
                        recommondView.findViewById(R.id.share_timeline).setOnClickListener(this);
                        recommondView.findViewById(R.id.share_wechat).setOnClickListener(this);
                        ActionBar.LayoutParams pl = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
                        getActivity().getWindow().addContentView(recommondView, pl);
                    } else {
                        recommondView.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.dock1:
                    // Does nothing until dealerInfo is set, from the arguments or from
                    // getDealerInfo.
                    if (null == dealerInfo) {
                        break;
                    }
                    ActionSheet menuView = new ActionSheet(getActivity());
                    // The dealer's phone number is shown as the sheet's title; confirming logs an
                    // analytics event and places the call.
                    menuView.showMenuWithTitle(dealerInfo.getLinkPhone(), "确定", "取消");
                    menuView.setConfirmListener(new ActionSheet.ActionSheetConfirmListener() {
                        @Override
                        public void onConfirm() {
                            MobclickAgent.onEvent(getActivity(), "umeng_call_store");
                            AppUtils.makePhoneCall(dealerInfo.getLinkPhone(), getActivity());
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    break;
                case R.id.dock2:
                    // Opens a private chat only when the chat SDK instance and dealer details
                    // exist and the dealer is not the signed-in user.
                    if (null != RongIM.getInstance() && null != dealerInfo) {
                        EmployeeInfo myInfo = UserTool.getUserInfo(getActivity());
                        if (!dealerInfo.getUserId().equals(myInfo.getUserId())) {

                            // Dashes are removed from the user id to form the chat target, and the
                            // title becomes link man plus short name in brackets, e.g. "A" and "B"
                            // give "A(B)".
                            String targetUserId = dealerInfo.getUserId().replace("-", "");
                            String title = dealerInfo.getLinkMan();
                            if (null != dealerInfo.getDealerShortName() && dealerInfo.getDealerShortName().length() > 0) {
                                title += "(" + dealerInfo.getDealerShortName() + ")";
                            }
                            Log.i("conversation", "targetUserId:" + targetUserId);
                            RongIM.getInstance().startPrivateChat(getActivity(), targetUserId, title);
                        }
                    }
                    break;
                case R.id.share_wechat:
                    String summary = dealerInfo.getDealerShortName();
                    // The share link is the base URL, the dealer id and a slash, e.g. id 42 gives
                    // BashMUrl + "42/".
                    String targetUrl = String.format("%s%d/", API.BashMUrl, dealerInfo.getDealerId());
                    String desc = getShareDetail();

                    IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
                    // Passes 0 as the scene value here and 1 in the timeline case, which also
                    // sends an empty description; both use the thumbnail fetched in getDealerInfo,
                    // which may still be null.
                    AppUtils.shareToWeChat(getActivity(), 0, api, summary, targetUrl, thumb, desc);
                    recommondView.setVisibility(View.GONE);
                    break;
                case R.id.share_timeline:
                    summary = dealerInfo.getDealerShortName();
                    targetUrl = String.format("%s%d/", API.BashMUrl, dealerInfo.getDealerId());

                    api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
                    AppUtils.shareToWeChat(getActivity(), 1, api, summary, targetUrl, thumb, "");
                    recommondView.setVisibility(View.GONE);
                    break;
                case R.id.share_qq:
                    String title = dealerInfo.getDealerShortName();
                    String detail = getShareDetail();
                    targetUrl = String.format("%s%d/", API.BashMUrl, dealerInfo.getDealerId());
                    // The QQ share passes the logo URL itself rather than the downloaded bitmap.
                    String photoUrl = dealerInfo.getLogo();

                    AppUtils.shareToQQ(getActivity(), mTencent, title, detail, targetUrl, photoUrl);
                    recommondView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private void getDealerInfo(int dealerId) {
        // Same hand-built JSON as the car request, with the id quoted as a string.
        String param = String.format("{\"DealerId\":\"%s\"}", dealerId);
        HttpUtil.post(getActivity(), API.PM_Value_GetDealerInfo, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    // On ret 1 the parsed details replace dealerInfo and the header is refreshed
                    // at once, before the logo download starts.
                    if (object.getInt("ret") == 1) {
                        JSONObject result = object.getJSONObject("data");
                        Gson gson = new Gson();
                        dealerInfo = gson.fromJson(result.toString(), DealerInfo.class);
                        updateUI();
                        // Downloads the share thumbnail off the main thread; thumb keeps its
                        // earlier value until this thread assigns it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // 去掉"_m"后缀的商家 logo 地址
                                String photoUrl = dealerInfo.getLogo().replaceAll("_m(\\.\\w+)$", "$1");
                                // An empty logo URL leaves no thumbnail instead of attempting a
                                // download.
                                if (photoUrl.length() > 0) {
                                    thumb = AppUtils.returnBitmap(photoUrl);
                                } else {
                                    thumb = null;
                                }
                            }
                        }).start();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored, so the header keeps whatever dealerInfo it already had.
            @Override
            public void onErrors(VolleyError volleyError) {

            }

            @Override
            public void onFinal() {

            }
        });
    }

    /**
     * 分享内容
     */
    private String getShareDetail() {
        String result;
        // Two lines of share text, the address then the phone number, used by the WeChat session
        // and QQ shares.
        result = String.format("公司地址: %s \n联系方式: %s", dealerInfo.getAddress(), dealerInfo.getLinkPhone());
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Recycles the shared thumbnail bitmap when the fragment is destroyed and clears the
        // field.
        if (null != thumb) {
            thumb.recycle();
        }
        thumb = null;
    }
}
