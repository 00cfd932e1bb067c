/*
 * Lists the service shops of one service type twenty per page in a pull-to-refresh XListView, and
 * opens a shop's detail screen on tap. The type id and title come from the fragment arguments; the
 * id goes into every request and the title into the navigation bar. onRefresh resets page to 1 and
 * onLoadMore advances it, and both call requestProShopData. That method parses the "data" array
 * with Gson and appends it to dataSource, starting a new list when page is 1. A rejected reply,
 * bad JSON or a network error steps page back by one unless it is 1.
 */
package obbetix.com.cn.home.service;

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
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.constant.Constant;
import obbetix.customview.pulltorefresh.XListView;
import obbetix.model.ServiceShop;
import obbetix.util.HttpUtil;
import com.android.volley.VolleyError;

public class ServiceShopListFragment extends BaseFragment implements XListView.IXListViewListener{
    private XListView listView;
    private ArrayList<ServiceShop> dataSource;
    private ServiceShopAdapter adapter;
    /**
     * Page the next request asks for. It is raised before a load-more and lowered by the callbacks
     * when that load fails.
     */
    int page = 1;
    /**
     * typeId and title keep these defaults until onCreateView reads the arguments.
     */
    private int typeId = 0;
    private String title = "";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_service_list, container, false);

        // Same keys ServicePropertyListFragment puts in its bundle. A missing "typeId" reads as 0,
        // the usual Bundle default.
        title = getArguments().getString("title");
        typeId = getArguments().getInt("typeId");
        setNavTitle(v, title + "服务商列表", true);
        getRootLayout(v);

        listView = (XListView)v.findViewById(R.id.service_listview);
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
                bundle.putInt("type", Constant.FRAGMENTTYPE_SERVICE_DETAIL);
                // Positions are one ahead of dataSource indexes, so position 1 reads item 0.
                ServiceShop item = dataSource.get(position-1);
                // The whole shop travels as a Parcelable under "serviceShop", the key
                // ServiceDetailFragment reads.
                bundle.putParcelable("serviceShop", item);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        dataSource = new ArrayList<>();
        adapter = new ServiceShopAdapter(getActivity(), dataSource);
        listView.setAdapter(adapter);

        showAnimationLoading(rootLayout, true);
        requestProShopData();

        return v;
    }

    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    @Override
    public void onRefresh() {
        page = 1;
        // The response handler swaps in a new list when page 1 arrives and passes it to the
        // adapter through replaceAll, so the old rows stay until then.
        requestProShopData();
    }

    @Override
    public void onLoadMore() {
        // Raised first so the request body carries the next page.
        page++;
        requestProShopData();
    }

    private void requestProShopData() {

        // With typeId 5 on page 2 the body is {"PageIndex":"2","PageSize":"20","TypeId":"5"}, with
        // every value as a quoted string.
        String content = String.format("{\"PageIndex\":\"%s\",\"PageSize\":\"%s\",\"TypeId\":\"%s\"}", page, 20, typeId);

        HttpUtil.post(getActivity(), API.PM_Value_GetCarServiceShopList, content, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("ret") == 1) {
                        JSONArray array = object.getJSONArray("data");
                        // page is read when the reply arrives. A page-1 reply starts a new list,
                        // so refreshed results replace the old rows instead of appending to them.
                        if (page == 1) {
                            dataSource = new ArrayList<>();
                        }
                        Gson gson = new Gson();
                        for (int i = 0; i < array.length(); i++) {
                            String itemStr = array.get(i).toString();
                            ServiceShop item = gson.fromJson(itemStr, ServiceShop.class);
                            dataSource.add(item);
                        }
                        adapter.replaceAll(dataSource);

                        // Fewer than 20 items means the last page, so load-more is turned off. A
                        // full page keeps it on.
                        if (array.length() < 20) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }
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
            public void onErrors(VolleyError error) {
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onFinal() {
                // Hides the loading animation, stops whichever indicator started the request, and
                // stamps the refresh time.
                showAnimationLoading(rootLayout, false);
                if (listView != null) {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.setRefreshTime(getTime());
                }
            }
        });
    }
}
