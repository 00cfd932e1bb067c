/*
 * Pages the current user's trade records from the server into a pull-to-refresh XListView and
 * opens a detail screen for a tapped record. onResume and onRefresh start a new dataSource and
 * reset page to 1, and onLoadMore advances page; all three then call requestBillData.
 * requestBillData posts the page, a page size of 20 and the user id. Each request remembers the
 * list it was made for and drops its response if dataSource has since been replaced, so a late
 * reply cannot append to a newer list. When a later page fails, page is stepped back so the next
 * load-more asks for it again.
 */
package obbetix.com.cn.home.wallet;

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
import obbetix.com.cn.activity.HomeActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.constant.Constant;
import obbetix.customview.pulltorefresh.XListView;
import obbetix.model.EmployeeInfo;
import obbetix.model.TradeRecordInfo;
import obbetix.util.HttpUtil;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

public class BillListFragment extends BaseFragment implements XListView.IXListViewListener{

    private XListView listView;
    private BilllistAdapter adapter;
    private ArrayList<TradeRecordInfo> dataSource;
    /**
     * One-based page index; only requestBillData's failure paths move it back.
     */
    private int page = 1;

    public BillListFragment(){

        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_billlist,container,false);
        setNavTitle(view,"账单",true);
        getRootLayout(view);
        initSubViews(view);
        return view;
    }

    private void initSubViews(View view){
        //账单列表
        listView = (XListView) view.findViewById(R.id.billlist_listview);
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
                intent.setClass(getActivity(), HomeActivity.class);
                Bundle bundle = new Bundle();
                //账单详情界面
                bundle.putInt("type", Constant.FRAGMENTTYPE_WALLET_BILL_DETAIL);
                // List positions are offset by one, so position 1 maps to dataSource index 0;
                // position 0 and positions past the last record are ignored.
                if (position < 1 || position > dataSource.size()){
                    return;
                }
                TradeRecordInfo tradeRecordInfo = dataSource.get(position-1);
                bundle.putParcelable("tradeinfo",tradeRecordInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // The loading animation stays up until the first request's onFinal hides it.
        showAnimationLoading(rootLayout,true);

        dataSource = new ArrayList<TradeRecordInfo>();
        adapter = new BilllistAdapter(getActivity(),dataSource);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the detail screen, so the list is always
        // reloaded from page 1.
        dataSource = new ArrayList<TradeRecordInfo>();
        page = 1;
        requestBillData();
    }

    private String getTime(){
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    @Override
    public void onRefresh() {
        dataSource = new ArrayList<TradeRecordInfo>();
        page = 1;
        requestBillData();
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request; the response handlers undo this if the page cannot be
        // loaded.
        page++;
        requestBillData();
    }

    private void requestBillData(){

        String param = "";
        param += "{";
        // The JSON is built by hand with every value quoted, e.g.
        // {"PageIndex":"2","PageSize":"20","UserId":"…"}.
        param += String.format("\"PageIndex\":\"%s\"",page);
        param += String.format(",\"PageSize\":\"%s\"",20);
        EmployeeInfo info = UserTool.getUserInfo(getActivity());
        param += String .format(",\"UserId\":\"%s\"",info.getUserId());
        param += "}";
        // Captures the current list so the callbacks can tell whether a refresh replaced it while
        // this request was in flight.
        final ArrayList<TradeRecordInfo> requestList = dataSource;
        HttpUtil.post(getActivity(), API.PM_Value_GetTradeRecordList,param,new HttpUtil.HttpInterface(){

            @Override
            public void onResponsed(String responseString) {
                // A refresh or resume has started a new list, so this stale response is discarded.
                if (requestList != dataSource){
                    return;
                }
                if (listView != null){
                    listView.setPullLoadEnable(true);
                }
                try{
                    JSONObject object = new JSONObject(responseString);
                    int ret = object.getInt("ret");
                    if (ret == 1){
                        JSONArray result = object.getJSONArray("data");
                        Gson gson = new Gson();
                        for (int i = 0 ; i < result.length() ; i ++){
                            String jsonStr = result.get(i).toString();
                            TradeRecordInfo tradeRecordInfo = gson.fromJson(jsonStr, TradeRecordInfo.class);
                            dataSource.add(tradeRecordInfo);
                        }
                        //刷新
                        adapter.replaceAll(dataSource);

                        // A short page means no more data. Example: 45 records give 20, 20 and
                        // then 5, which switches load-more off.
                        if (result.length() < 20){
                            listView.setPullLoadEnable(false);
                        }else {
                            listView.setPullLoadEnable(true);
                        }

                        if (dataSource.size() <= 0){
                            showNoResultView(true, 100000);
                        }else {
                            showNoResultView(false, 100000);
                        }
                    }else if (page > 1){
                        page--;
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    // Unparseable data on the first page shows the empty view; on later pages it
                    // rolls page back for a retry.
                    if (page == 1){
                        showNoResultView(true, 100000);
                    }else {
                        page--;
                    }
                }

            }

            @Override
            public void onErrors(VolleyError volleyError) {
                if (requestList != dataSource){
                    return;
                }
                // Same rule for network errors: empty view on page 1, otherwise roll back the
                // page.
                if (page == 1){
                    showNoResultView(true, 100000);
                }else {
                    page--;
                }
            }

            @Override
            public void onFinal() {
                // Clears the loading animation and both list indicators and stamps the refresh
                // time, whichever callback came first.
                showAnimationLoading(rootLayout,false);
                if (listView != null){
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.setRefreshTime(getTime());
                }
            }
        });
    }
}
