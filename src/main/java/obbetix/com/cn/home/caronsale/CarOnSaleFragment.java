/*
 * Shows the signed-in user's dealer cars with status 1 in a paged pull-to-refresh list and runs
 * batch actions on the cars the user ticks. requestCarData posts the page number, a page size of
 * 20, the status and the dealer id, appends the parsed rows to dataSource and hands that list to
 * the adapter; onRefresh starts over at page 1 with a new list, and onLoadMore moves to the next
 * page. The right navigation button toggles edit mode, where item taps toggle check flags and the
 * bottom bar offers refresh, take-offline and finish actions through batchRefresh, plus a
 * price-editing view whose confirm button posts each checked car's wholesale price. A successful
 * batch action shows a dialog whose button leaves edit mode, and leaving edit mode reloads the
 * list from page 1.
 */
package obbetix.com.cn.home.caronsale;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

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
import obbetix.util.DialogUtil;
import obbetix.util.HttpUtil;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

/**
 * Acts as the list's refresh and load listener, the adapter's callback for item taps and single
 * express changes, and the click listener for the navigation button and all five bottom-bar
 * buttons, so all user input arrives in this one class.
 */
public class CarOnSaleFragment extends BaseFragment implements XListView.IXListViewListener, CarOnSaleAdapter.DockClickCallBack, View.OnClickListener {

    private CarOnSaleAdapter adapter;
    private XListView listView;
    private LinearLayout bottomBar;

    /**
     * Backing list for the adapter and the source read by getCheckedData and getCheckedIds;
     * onRefresh replaces the instance and hands the new one to the adapter.
     */
    private ArrayList<CarSimpleData> dataSource;
    /**
     * One-based page index sent as PageIndex; onLoadMore raises it before requesting, and onErrors
     * lowers it again for any page after the first.
     */
    private int page = 1;

    private Button rightBtn;
    Button bottomBtn1;
    Button bottomBtn2;
    Button bottomBtn3;
    Button bottomBtn4;
    Button bottomBtnConfirm;

    /**
     * Decides whether an item tap toggles a check flag or opens the car's detail screen, and
     * whether the right button enters or leaves edit mode.
     */
    private boolean isEditMode = false;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_caronsale, container, false);

        /********************************* 导航栏 *********************************/
        setNavTitle(view, "在批车源", true);
        getRootLayout(view);
        rootView = view;

        // The navigation button is built in code and given R.id.right_button so the shared onClick
        // switch can tell it apart from the bottom-bar buttons.
        rightBtn = new Button(getActivity());
        rightBtn.setOnClickListener(this);
        rightBtn.setId(R.id.right_button);
        rightBtn.setBackgroundColor(getResources().getColor(R.color.clear));
        rightBtn.setTextColor(getResources().getColor(R.color.white));
        rightBtn.setText("批量");
        addCustomRightButton(view, rightBtn);
        /********************************* 底部操作条 *********************************/
        bottomBar = (LinearLayout) view.findViewById(R.id.caronsale_bottom_bar);
        // Hidden until edit mode is entered; enterEditMode keeps its visibility in step with
        // isEditMode.
        bottomBar.setVisibility(View.GONE);

        listView = (XListView) view.findViewById(R.id.caronsale_listview);

        /********************************* XListView配置 *********************************/
        listView.setPullRefreshEnable(true);
        // Load-more starts enabled; requestCarData turns it off once a page returns fewer than 20
        // rows.
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        // Label shows when the last load finished, as month-day hour:minute; requestCarData's
        // onFinal updates it again.
        listView.setRefreshTime(getTime());
        listView.setDividerHeight(1);

        /********************************* 获取数据, 构建列表 *********************************/
        showAnimationLoading(rootLayout, true);

        // The adapter gets the same list instance that responses append to, so the adapter and
        // dataSource agree before the first response arrives.
        dataSource = new ArrayList<CarSimpleData>();
        adapter = new CarOnSaleAdapter(getActivity(), dataSource);
        adapter.setCallback(this);
        listView.setAdapter(adapter);
        // 获取车源数据
        requestCarData();

        /********************************* 底部操作栏绑定点击事件 *********************************/
        bottomBtn1 = (Button) view.findViewById(R.id.caronsale_bottom_refresh);
        bottomBtn2 = (Button) view.findViewById(R.id.caronsale_bottom_approval);
        bottomBtn3 = (Button) view.findViewById(R.id.caronsale_bottom_offline);
        bottomBtn4 = (Button) view.findViewById(R.id.caronsale_bottom_finish);
        bottomBtnConfirm = (Button) view.findViewById(R.id.caronsale_bottom_confirm); // 底部确认按钮

        bottomBtn1.setOnClickListener(this);
        bottomBtn2.setOnClickListener(this);
        bottomBtn3.setOnClickListener(this);
        bottomBtn4.setOnClickListener(this);
        bottomBtnConfirm.setOnClickListener(this);

        return view;
    }

    //当点击item时
    @Override
    public void onMyItemClick(int position) {
        // In edit mode the position goes to the adapter's onItemCheckChange. Outside edit mode the
        // position indexes dataSource directly; this matches the adapter's rows because the
        // checked-only price view exists only in edit mode, and leaving edit mode hands dataSource
        // back to the adapter.
        if (isEditMode) {
            adapter.onItemCheckChange(position);
        } else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), CarCenterActivity.class);
            Bundle bundle = new Bundle();
            // The detail screen is chosen by the type extra and gets only the car's id, not the
            // row object.
            bundle.putInt("type", Constant.FRAGMENTTYPE_CARDETAIL);
            bundle.putInt("carId", dataSource.get(position).getCarId());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    // region: http request

    // 获取车源数据
    private void requestCarData() {
        // 初始化参数
        String param = "";
        // The body is built by hand, with every value quoted. For page 2 it reads
        // {"PageIndex":"2","PageSize":"20","CarStatus":"1",...}, followed by DealerId taken from
        // the stored user info.
        param += "{";
        param += String.format("\"PageIndex\":\"%s\"", page);
        param += String.format(",\"PageSize\":\"%s\"", 20);
        param += String.format(",\"CarStatus\":\"%s\"", 1);
        EmployeeInfo info = UserTool.getUserInfo(getActivity());
        param += String.format(",\"DealerId\":\"%s\"", info.getDealerId());
        param += "}";
        // 请求数据
        HttpUtil.post(getActivity(), API.PM_Value_GetCarSourceList, param, new HttpUtil.HttpInterface() {

            @Override
            public void onResponsed(String responseString) {
                if (listView != null) {
                    // Turned back on before parsing, so a parse error or a non-1 ret does not
                    // leave load-more off from an earlier last page.
                    listView.setPullLoadEnable(true);
                }
                // 遍历JSON
                try {
                    JSONObject object = new JSONObject(responseString);
                    // Only ret 1 is treated as data; any other value leaves the list, the
                    // load-more flag and the empty view as they were.
                    if (object.getInt("ret") == 1) {
                        // A page shorter than the page size of 20 counts as the last one. A reply
                        // of 13 rows turns load-more off, while exactly 20 rows keep it on, so a
                        // final full page costs one more request that returns zero rows.
                        JSONArray result = object.getJSONArray("data");
                        Gson gson = new Gson();
                        for (int i = 0; i < result.length(); i++) {
                            // Each element is turned back into a string and mapped by Gson onto
                            // CarSimpleData. Rows are appended, so page N adds to the rows of
                            // pages 1 to N-1.
                            String jsonStr = result.get(i).toString();
                            CarSimpleData carSimpleData = gson.fromJson(jsonStr, CarSimpleData.class);
                            dataSource.add(carSimpleData);
                            adapter.replaceAll(dataSource);
                        }
                        // An empty answer too, so rows the last action took away leave the list.
                        adapter.replaceAll(dataSource);
                        // 根据返回长度判断是否是最后一页
                        if (result.length() < 20)
                            listView.setPullLoadEnable(false);
                        else
                            listView.setPullLoadEnable(true);
                        //判断返回车源数量
                        if (dataSource.size() <= 0) {
                            // The empty view depends on the accumulated list, not on this page, so
                            // an empty later page keeps the earlier rows on screen.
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
                // A failed first page shows the empty view. A failed later page undoes
                // onLoadMore's increment, so the next load asks for the same page again.
                if (page == 1) {
                    showNoResultView(true, 100000);
                } else {
                    page--;
                }
            }

            @Override
            public void onFinal() {
                // Clears the loading animation started in onCreateView or onRefresh, then stops
                // both list spinners and stamps the refresh time.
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
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /**
     * Scrolls to the top, empties the list and restarts paging before requesting page 1 again.
     */
    @Override
    public void onRefresh() {
        if (listView != null) {
            listView.smoothScrollToPosition(0);
        }
        // The adapter is handed this new list at once, so its rows always match dataSource;
        // requestCarData fills it after a successful response, even an empty one. Any
        // check flags on the old items are dropped here.
        dataSource = new ArrayList<CarSimpleData>();
        adapter.replaceAll(dataSource);
        // Paging restarts at 1 after the list is emptied, so the first response fills the new list
        // from the top.
        page = 1;
        showAnimationLoading(rootLayout, true);
        requestCarData();
    }

    @Override
    public void onLoadMore() {
        // Raised before the request; onErrors rolls it back if the page fails.
        page++;
        requestCarData();
    }

    // endregion

    // region: 设置车源为急批

    // 网络请求: 设置单辆车源为急批
    private void setCarExpress(int carId, String value){
        // 设置标题
        showProgressHUD("正在通讯");
        // 初始化参数
        String param = String.format("[{\"CarId\":%s,\"SalePrice\":\"%s\"}]", carId, value);
        // 调用急批
        HttpUtil.post(getActivity(), API.PM_Value_PostExpressBatch, param, new HttpUtil.HttpInterface() {
            // The request body is a one-element array in the shape the batch confirm also sends to
            // this endpoint. carId 42 with value "9.8" gives [{"CarId":42,"SalePrice":"9.8"}],
            // with the id unquoted and the price passed on as given.
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    // On ret 1 the list reloads from page 1, so the new express price shows; any
                    // other ret only shows a failure toast and keeps the list.
                    if (object.getInt("ret") == 1) {
                        // 成功
                        Toast.makeText(getActivity(), "设置急批成功", Toast.LENGTH_SHORT).show();
                        // 重新获取数据
                        onRefresh();
                    } else {
                        // 失败
                        Toast.makeText(getActivity(), "设置急批失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrors(VolleyError volleyError) {
                // 失败
                Toast.makeText(getActivity(), " 网络错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinal() {
                // Closes the progress HUD opened before the request.
                dismissProgressHUD();
            }
        });
    }

    // 响应adapter的回调, 转急批
    @Override
    public void onChangeToExpressSingle(int carId, String value){
        // 网络请求: 设置单辆车源为急批
        this.setCarExpress(carId, value);
    }
    // endregion

    // region: batch 按钮事件
    @Override
    public void onClick(View v) {
        // Captured so the dialog listeners below can call batchRefresh on this fragment.
        final CarOnSaleFragment fragment = this;
        switch (v.getId()) {
            // 右边批量按钮
            case R.id.right_button:
                if (isEditMode) {
                    enterEditMode(false);
                } else {
                    enterEditMode(true);
                }
                break;
            // 刷新
            case R.id.caronsale_bottom_refresh:
                // Each bottom action first checks the selection and shows a notice dialog when
                // nothing is ticked, so these buttons never pass an empty id list to batchRefresh
                // or an empty array to the express endpoint.
                if (getCheckedData().size() == 0) {
                    DialogUtil.showDialog(getActivity(), "请先进行选择", "确定", null);
                } else {
                    DialogUtil.showDialog(getActivity(), "确认刷新所有选中车型吗？", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This button sends action type 1, take-offline sends 2 and finish
                            // sends 3. The ids are read when the user confirms, not when the
                            // dialog opens.
                            fragment.batchRefresh(1, getCheckedIds());
                        }
                    }, "取消");

                }
                break;
            // 编辑急批
            case R.id.caronsale_bottom_approval:
                if (getCheckedData().size() == 0) {
                    DialogUtil.showDialog(getActivity(), "请先进行选择", "确定", null);
                } else {
                    // Price editing narrows the adapter to the checked cars and switches it into
                    // sale-price editing. dataSource still holds every row, so getCheckedData on
                    // confirm finds the same checked objects.
                    adapter.replaceAll(getCheckedData());
                    adapter.setEditSale(true);

                    // Title and buttons change so that only confirm is reachable;
                    // enterEditMode(false) restores them.
                    setNavTitle(rootView, "修改批发价", true);
                    bottomBtn1.setVisibility(View.GONE);
                    bottomBtn2.setVisibility(View.GONE);
                    bottomBtn3.setVisibility(View.GONE);
                    bottomBtn4.setVisibility(View.GONE);

                    bottomBtnConfirm.setVisibility(View.VISIBLE);
                }
                break;
            // 下架车源
            case R.id.caronsale_bottom_offline:
                if (getCheckedData().size() == 0) {
                    DialogUtil.showDialog(getActivity(), "请先进行选择", "确定", null);
                } else {
                    DialogUtil.showDialog(getActivity(), "确认下架所有选中车型吗？", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fragment.batchRefresh(2, getCheckedIds());
                        }
                    }, "取消");
                }
                break;
            // 完成
            case R.id.caronsale_bottom_finish:
                if (getCheckedData().size() == 0) {
                    DialogUtil.showDialog(getActivity(), "请先进行选择", "确定", null);
                } else {
                    DialogUtil.showDialog(getActivity(), "确认已批所有选中车型吗？", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fragment.batchRefresh(3, getCheckedIds());
                        }
                    }, "取消");
                }
                break;
            case R.id.caronsale_bottom_confirm: // send
                if (getCheckedData().size() == 0) {
                    DialogUtil.showDialog(getActivity(), "请先进行选择", "确定", null);
                } else {
                    showProgressHUD("正在通讯");

                    // Builds one object per checked car, with CarId as a string and SalePrice
                    // fixed to two decimals. Locale.US keeps a dot as the separator, so a price of
                    // 12.5 is sent as "12.50".
                    JSONArray jsonArray = new JSONArray();
                    try {
                        for (CarSimpleData data: getCheckedData()) {
                            JSONObject requestObject = new JSONObject();
                            requestObject.put("CarId", data.getCarId() + "");
                            requestObject.put("SalePrice", String.format(Locale.US, "%.2f", Double.valueOf(data.getWholesalePrice())));
                            jsonArray.put(requestObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String paramsStr = jsonArray.toString();

                    // Posts to the same express endpoint as setCarExpress. On success the dialog's
                    // button leaves edit mode, which restores the normal layout and reloads the
                    // list.
                    HttpUtil.post(getActivity(), API.PM_Value_PostExpressBatch, paramsStr, new HttpUtil.HttpInterface() {
                        @Override
                        public void onResponsed(String responseString) {
                            Log.i("HttpUtil", responseString);
                            try {
                                JSONObject res = new JSONObject(responseString);
                                if (res.getInt("ret") == 1) {
                                    // 成功
                                    DialogUtil.showDialog(getActivity(), "操作成功", "确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // 退出批量模式
                                            enterEditMode(false);
                                        }
                                    });
                                } else {
                                    // A non-1 ret shows the server's msg text as it is.
                                    DialogUtil.showDialog(getActivity(), res.getString("msg"), "我知道了", null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onErrors(VolleyError volleyError) {
                            DialogUtil.showDialog(getActivity(), "网络连接失败。", "我知道了", null);
                        }

                        @Override
                        public void onFinal() {
                            dismissProgressHUD();
                        }
                    });


                }
                break;
        }

    }
    // endregion region: batch 按钮事件

    // region: 批处理车源

    // 网络请求批处理接口
    private void batchRefresh(int actionType, String ids) {
        // 设置提示
        showProgressHUD("正在通讯");
        // 初始化参数
        EmployeeInfo employeeInfo = UserTool.getUserInfo(getActivity());
        // CarId holds the comma-joined ids from getCheckedIds as one string, for example "5,9,12".
        // The numeric ActionType and the signed-in user's id go with it.
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("UserId", employeeInfo.getUserId());
            requestObject.put("CarId", ids);
            requestObject.put("ActionType", actionType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String paramsStr = requestObject.toString();
        // 请求网络
        HttpUtil.post(getActivity(), API.PM_Value_PostHandleCarSource, paramsStr, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                Log.i("HttpUtil", responseString);
                try {
                    JSONObject res = new JSONObject(responseString);
                    // Success does not reload at once. Only pressing the dialog button calls
                    // enterEditMode(false), whose onRefresh fetches the changed list.
                    if (res.getInt("ret") == 1) {
                        // 成功
                        DialogUtil.showDialog(getActivity(), "操作成功", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 退出批量模式
                                enterEditMode(false);
                            }
                        });
                    } else {
                        DialogUtil.showDialog(getActivity(), res.getString("msg"), "我知道了", null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrors(VolleyError volleyError) {
                DialogUtil.showDialog(getActivity(), "网络连接失败。", "我知道了", null);
            }

            @Override
            public void onFinal() {
                dismissProgressHUD();
            }
        });
    }

    // 进入编辑模式
    private void enterEditMode(boolean enter) {
        isEditMode = enter;

        // Price editing is switched off on both entry and exit, so the price view never carries
        // over into a new edit session.
        adapter.setEditSale(false);

        adapter.setEditMode(enter);
        bottomBar.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        if (enter) {
            // Pull-to-refresh and load-more are off in edit mode because onRefresh would replace
            // dataSource and drop the check flags, and a page load would change the rows being
            // selected.
            rightBtn.setText("取消");

            // 关闭上拉下拉
            listView.setPullRefreshEnable(false);
            listView.setPullLoadEnable(false);
        } else {
            rightBtn.setText("批量");

            // 开启上拉下拉
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(true);

            // Leaving edit mode also undoes the price-editing layout, whether or not it was shown.
            setNavTitle(rootView, "在批车源", true);
            bottomBtn1.setVisibility(View.VISIBLE);
            bottomBtn2.setVisibility(View.VISIBLE);
            bottomBtn3.setVisibility(View.VISIBLE);
            bottomBtn4.setVisibility(View.VISIBLE);

            bottomBtnConfirm.setVisibility(View.GONE);

            // 重新获取数据
            onRefresh();
        }
    }

    // 获取已选中数据
    private ArrayList<CarSimpleData> getCheckedData() {
        // Reads check flags from dataSource, not from the adapter's current rows, and keeps
        // dataSource order. An empty result means nothing is ticked.
        ArrayList<CarSimpleData> array = new ArrayList<CarSimpleData>();
        for (CarSimpleData carSimpleData : dataSource) {
            if (carSimpleData.isCheckStatus()) {
                array.add(carSimpleData);
            }
        }
        return array;
    }

    // 获取选中的ID
    private String getCheckedIds() {
        // Joins checked ids with commas and no spaces, so checked ids 5, 9 and 12 give "5,9,12".
        // With nothing checked the result is an empty string.
        String ids = "";
        for (CarSimpleData carSimpleData : dataSource) {
            if (carSimpleData.isCheckStatus()) {
                if (ids.length() == 0) {
                    ids = carSimpleData.getCarId() + "";
                } else {
                    ids = String.format("%s,%d", ids, carSimpleData.getCarId());
                }
            }
        }
        return ids;
    }
    // endregion 批处理车源

}
