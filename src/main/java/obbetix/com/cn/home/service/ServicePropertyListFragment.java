/*
 * Lists service types twenty per page in a pull-to-refresh XListView and opens the shop list for a
 * tapped type. onCreateView builds the list and adapter and fires the first request. onRefresh
 * resets to page 1 with a new empty list, and onLoadMore advances page; both then call
 * requestCarData. requestCarData posts the page, parses the "data" array with Gson, appends the
 * items to dataSource, hands that list to the adapter, and turns load-more off after a short page.
 * page and dataSource are shared between the listeners and the asynchronous callbacks.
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
import obbetix.model.ServiceProperty;
import obbetix.util.HttpUtil;
import com.android.volley.VolleyError;

public class ServicePropertyListFragment extends BaseFragment implements XListView.IXListViewListener{
    private XListView listView;
    private ArrayList<ServiceProperty> dataSource;
    private ServicePropertyAdapter adapter;
    /**
     * Page the next request asks for, starting at 1. onLoadMore raises it before requesting, and
     * rollBackPage lowers it when that request fails.
     */
    int page = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_service_list, container, false);
        setNavTitle(v, "服务类型", true);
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
                // Opens HomeActivity in shop-list mode with this type's name and id, under the
                // "title" and "typeId" keys ServiceShopListFragment reads.
                bundle.putInt("type", Constant.FRAGMENTTYPE_SERVICE_SHOP);
                // Positions are one ahead of dataSource indexes, so position 1 reads item 0.
                ServiceProperty item = dataSource.get(position - 1);
                bundle.putString("title", item.getPropertyName());
                bundle.putInt("typeId", item.getPropertyId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        dataSource = new ArrayList<>();
        adapter = new ServicePropertyAdapter(getActivity(), dataSource);
        listView.setAdapter(adapter);

        // The loading animation covers rootLayout until the request's onFinal hides it.
        showAnimationLoading(rootLayout, true);
        requestCarData();

        return v;
    }

    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }

    /**
     * Undoes a failed load-more only when page still equals the page that request asked for. If a
     * load-more from 2 to 3 fails, page returns to 2. If a refresh set page to 1 before that
     * failure arrived, 1 differs from 3 and page stays 1. A failed page-1 request never drops it
     * to 0.
     */
    private void rollBackPage(int requestedPage) {
        if (requestedPage > 1 && page == requestedPage) {
            page--;
        }
    }

    @Override
    public void onRefresh() {
        // A new list is swapped in and handed to the adapter at once, so the rows shown always
        // match dataSource. The response handler fills it.
        page = 1;
        dataSource = new ArrayList<>();
        adapter.replaceAll(dataSource);
        requestCarData();
    }

    @Override
    public void onLoadMore() {
        page++;
        requestCarData();
    }

    private void requestCarData() {

        // With page 3 the body is {"PageIndex":"3","PageSize":"20"}. Both values are sent as
        // quoted strings, and 20 must match the short-page check below.
        String content = String.format("{\"PageIndex\":\"%s\",\"PageSize\":\"%s\"}", page, 20);
        // Captured because page can change through a refresh or another load-more before this
        // callback runs.
        final int requestedPage = page;

        HttpUtil.post(getActivity(), API.PM_Value_GetCarServicePropertyList, content, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("ret") == 1) {
                        JSONArray array = object.getJSONArray("data");
                        Gson gson = new Gson();
                        for (int i = 0; i < array.length(); i++) {
                            String itemStr = array.get(i).toString();
                            ServiceProperty item = gson.fromJson(itemStr, ServiceProperty.class);
                            // Appends to whatever list dataSource refers to when the reply
                            // arrives; after a refresh that is the new empty list.
                            dataSource.add(item);
                        }
                        adapter.replaceAll(dataSource);

                        // Fewer than 20 items marks the last page and disables load-more. A final
                        // page of exactly 20 leaves it on, and the next load then returns a short
                        // or empty page.
                        if (array.length() < 20) {
                            listView.setPullLoadEnable(false);
                        } else {
                            listView.setPullLoadEnable(true);
                        }
                    } else {
                        // Any ret other than 1 counts as a failure for this page.
                        rollBackPage(requestedPage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    rollBackPage(requestedPage);
                }

            }

            @Override
            public void onErrors(VolleyError error) {
                rollBackPage(requestedPage);
            }

            @Override
            public void onFinal() {
                // Stops both the refresh and load-more indicators, whichever one started the
                // request, and stamps the refresh time. The null check skips this when the list
                // view is missing.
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
