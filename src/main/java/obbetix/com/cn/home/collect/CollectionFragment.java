/*
 * Shows the user's favorite cars as a paged pull-to-refresh list. onCreateView wires the
 * XListView, creates an empty list and adapter, and sends the first request. Pull-down (onRefresh)
 * resets page to 1, and load-more (onLoadMore) advances it; both go through requestDealerData.
 * Each successful response adds parsed items to dataSource and hands the list to the adapter.
 * Failures on later pages roll page back, so the next load-more asks for the same page again.
 */
package obbetix.com.cn.home.collect;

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

public class CollectionFragment extends BaseFragment implements XListView.IXListViewListener{
    private XListView listView;
    private ArrayList<CarSimpleData> dataSource;
    private CollectionAdapter adapter;
    /**
     * One-based index of the page most recently requested.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection, container, false);
        setNavTitle(view, "我的收藏", true);
        getRootLayout(view);

        listView = (XListView) view.findViewById(R.id.collection_listview);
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
                // Subtracts one from the clicked position before indexing dataSource, so the row
                // reported as position 1 opens the first favorite's car detail.
                bundle.putInt("carId", dataSource.get(position-1).getCarId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        showAnimationLoading(rootLayout, true);
        dataSource = new ArrayList<>();
        adapter = new CollectionAdapter(getActivity(), dataSource);

        listView.setAdapter(adapter);
        requestDealerData();

        return view;
    }
    /**
     * Formats the current time as month-day hour:minute for the list's last-refreshed label.
     */
    private String getTime(){
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    @Override
    public void onRefresh() {
        this.page = 1;
        requestDealerData();
    }

    @Override
    public void onLoadMore() {
        this.page ++;
        requestDealerData();
    }

    private void requestDealerData(){
        // Builds the body by hand, e.g. {"PageIndex":"2","PageSize":"20","UserId":"..."}, with
        // every value quoted as a string.
        String param = "";
        param += "{";
        param += String.format("\"PageIndex\":\"%s\"", page);
        param += String.format(",\"PageSize\":\"%s\"", 20);
        EmployeeInfo info = UserTool.getUserInfo(getActivity());
        param += String.format(",\"UserId\":\"%s\"", info.getUserId());
        param += "}";
        HttpUtil.post(getActivity(), API.PM_Value_GetMyFavoriteList, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
				if (listView != null) {
					listView.setPullLoadEnable(true);
				}
                try {
                    JSONObject responseJson = new JSONObject(responseString);
                    int ret = responseJson.getInt("ret");
                    // Only ret 1 counts as success; any other value leaves the list and page
                    // unchanged.
                    if(ret ==1){
                        JSONArray result = responseJson.getJSONArray("data");
                        // A first page starts a fresh list, so a refresh drops rows loaded earlier
                        // instead of appending to them.
                        if(page == 1){
                            dataSource = new ArrayList<>();
                        }
                        Gson gson = new Gson();
                        for(int i=0; i<result.length(); i++){
                            String jsonStr = result.get(i).toString();
                            CarSimpleData carSimpleData = gson.fromJson(jsonStr, CarSimpleData.class);
                            dataSource.add(carSimpleData);
                        }
                        adapter.replaceAll(dataSource);

                        // A short page means there is no more data. With 35 favorites, page 1
                        // returns 20 and keeps load-more on; page 2 returns 15 and turns it off.
                        if(result.length()<20){
                            listView.setPullLoadEnable(false);
                        }else {
                            listView.setPullLoadEnable(true);
                        }
                        if(dataSource.size()<=0){
                            showNoResultView(true, 100000);
                        }else {
                            showNoResultView(false, 100000);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A failed later page is rolled back, so after a bad page 3 the next load-more
                    // asks for page 3 again. Page 1 is never decremented.
                    if(page > 1){
                        page--;
                    }
                }
            }
            @Override
            public void onErrors(VolleyError volleyError) {
                // On the first page a network error shows the empty view. On later pages the rows
                // already shown stay, and page is rolled back.
                if(page == 1){
                    showNoResultView(true, 100000);
                }else {
                    page--;
                }
            }
            @Override
            public void onFinal() {
                // Runs after either outcome, so the loading overlay and both pull indicators are
                // always cleared.
                showAnimationLoading(rootLayout, false);
                if(listView!=null) {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.setRefreshTime(getTime());
                }
            }
        });
    }

}
