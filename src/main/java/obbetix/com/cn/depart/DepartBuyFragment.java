/*
 * Hosts the purchase-request form: a ListView driven by DepartBuyAdapter, a brand picker panel and
 * a region picker panel added to the root layout, and a footer confirm button. When the arguments
 * carry an existing entry, the adapter's model is replaced with one built from it, so the form
 * edits that entry. Taps on the first two rows toggle the matching panel, and picker callbacks
 * write into adapter.departBuyModel. Confirm clears focus so typed text reaches the model,
 * validates it, posts it as JSON and reports the result in a dialog, while back closes an open
 * panel before leaving.
 */
package obbetix.com.cn.depart;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.BaseFragment;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.customview.FilterPort.BrandPort;
import obbetix.customview.FilterPort.LocationPort;
import obbetix.customview.WarningHint;
import obbetix.model.BrandInfo;
import obbetix.model.CarExpressPurchase;
import obbetix.model.DepartBuyModel;
import obbetix.model.ModelInfo;
import obbetix.model.SerialInfo;
import obbetix.util.AppUtils;
import obbetix.util.DialogUtil;
import obbetix.util.HttpUtil;
import com.android.volley.VolleyError;

/**
 * 急求发布
 */

public class DepartBuyFragment extends BaseFragment implements View.OnClickListener
{
    private ListView listView;
    private ArrayList<String> titleList;

    private DepartBuyAdapter adapter;
    private BrandPort brandPort;
    private LocationPort locationPort;
    /**
     * Set only when the arguments carry an entry to edit; non-null means edit mode.
     */
    CarExpressPurchase expressInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_depart_car, container, false);

        // getArguments() must not be null, so a Bundle has to be passed even for a new request,
        // with "expressInfo" left out.
        CarExpressPurchase express = getArguments().getParcelable("expressInfo");
        if (express != null)
        {
            setNavTitle(view, "急求发布(修改)", true);
            expressInfo = express;
        }else
        {
            setNavTitle(view, "急求发布", true);
        }

        initSubViews(view);

        // Runs after initSubViews so the adapter exists. The fresh model replaces the one the
        // adapter seeded from the user info, so phone, dealer and inputer come from the saved
        // entry instead.
        if (expressInfo != null)
        {
            //修改时
            DepartBuyModel departBuyModel = new DepartBuyModel();
            departBuyModel.setCityId(expressInfo.getCityId());
            // The city name is looked up from the id, since the entry carries only the id.
            departBuyModel.setCityName(AppUtils.getCityNameByCityid(expressInfo.getCityId()));
            departBuyModel.setSerialId(expressInfo.getSerialId());
            departBuyModel.setCarTitle(expressInfo.getSerialName());
            departBuyModel.setDealerId(expressInfo.getDealerId());
            departBuyModel.setInputer(expressInfo.getInputer());
            departBuyModel.setLinkPhone(expressInfo.getLinkPhone());
            departBuyModel.setDescription(expressInfo.getDescription());
            departBuyModel.setExpressId(expressInfo.getExpressId());

            adapter.departBuyModel = departBuyModel;
            adapter.notifyDataSetChanged();
        }
        return view;
    }

    private void initSubViews(View view)
    {
        getRootLayout(view);

        view.setBackgroundColor(getResources().getColor(R.color.light_gray));

        listView = (ListView) view.findViewById(R.id.departcar_listview);

        // Any change in scroll state hides the soft keyboard, so scrolling away from a focused
        // field does not leave the keyboard up.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                AppUtils.dismissKeyboard(getActivity());
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The confirm button sits in the list footer and scrolls with the rows; its clicks go to
        // this fragment's onClick.
        RelativeLayout footer = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.departcar_footer, null, false);
        footer.findViewById(R.id.departcart_footer_confirm).setOnClickListener(this);
        listView.addFooterView(footer);

        // The order of these titles fixes the positions that the adapter and onItemSelect switch
        // on: 0 car, 1 location, 2 description, 3 phone.
        titleList = new ArrayList<>();
        titleList.add("车辆信息");
        titleList.add("所在地");
        titleList.add("需求说明");
        titleList.add("手机号");

        adapter = new DepartBuyAdapter(getActivity(), titleList);
        // Separators come from the rows' own line views, so the list divider is hidden.
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);

        adapter.setDepartCarItemInterface(new DepartBuyAdapter.DepartCarItemInterface() {
            @Override
            public void onItemSelect(int position) {

                // Each tap toggles the panel, so a second tap on the same row closes it. The
                // panels are created just below, before any tap can arrive.
                if (position == 0)
                {
                    brandPort.runExpandAnimation(!brandPort.isExpand());
                }else
                {
                    if (position == 1)
                    {
                        locationPort.runExpandAnimation(!locationPort.isExpand());
                    }
                }
            }
        });

        /*****   品牌    *******/
        brandPort = new BrandPort(getActivity(), false, false) ;
        // Both panels are added to the root layout from getRootLayout, over the list.
        rootLayout.addView(brandPort);

        brandPort.setBrandChoseCallBack(new BrandPort.BrandChoseCallBack() {
            @Override
            public void onBrandSelected(BrandInfo brandInfo, SerialInfo serialInfo, ModelInfo modelInfo) {

                String serial_title = "";
                String brand_title = "";
                int brand_id = 0;
                int serial_id = 0;
                int model_id = 0;

                if (brandInfo!=null) {
                    brand_title = brandInfo.getBrandName();
                    brand_id = brandInfo.getBrandId();
                }
                if (serialInfo!=null){
                    serial_title = serialInfo.getSerialName();
                    serial_id = serialInfo.getSerialId();
                }
                if (modelInfo!=null){
                    modelInfo.getModelName();
                    model_id = modelInfo.getModelId();
                }

                // Title rules: brand 5 with serial 0 and model 0 gives just the brand name; brand
                // 5 with serial 12 gives brand plus serial name, and adding a model id keeps that
                // same text. All ids 0 gives the all-brands label, and other mixes, such as a
                // serial without a brand, leave the title empty.
                String title = "";
                if (brand_id + serial_id + model_id == 0)
                {
                    title = "全部品牌";
                }else
                {
                    if (brand_id > 0 && serial_id <= 0 && model_id <= 0)
                    {
                        title = brand_title;
                    }else
                    {
                        if (brand_id > 0 && serial_id > 0 && model_id <= 0)
                            title = brand_title + serial_title;
                        else
                        {
                            if (brand_id > 0 && serial_id > 0 && model_id > 0)
                            {
                                title = brand_title + serial_title;
                            }
                        }
                    }
                }

                // Only the serial id and title are stored. The list is refreshed in onDismiss when
                // the panel closes, not here.
                adapter.departBuyModel.setSerialId(serial_id);
                adapter.departBuyModel.setCarTitle(title);
            }

            @Override
            public void onDismiss() {

                adapter.notifyDataSetChanged();
            }
        });
        /****  地区  *****/
        locationPort = new LocationPort(getActivity(), false);
        rootLayout.addView(locationPort);

        locationPort.setRegionChoseCallBack(new LocationPort.RegionChoseCallBack() {
            @Override
            public void onRegionSelected(int key1, int key2, String title1, String title2) {
                Log.i("locationport", title1 + key1 + title2 + key2);
                String title ="";

                // Both keys 0 is the nationwide choice. key2 0 means only the first level was
                // picked, so its name is shown; otherwise the second level's name is shown. The
                // city id is key2 in every case, so a nationwide or first-level-only pick leaves
                // it 0, and checkDataAvailable then asks for a city.
                if (key1 + key2 == 0)
                {
                    title = "全国";
                }else
                {
                    if (key2 == 0){
                        title = title1;
                    }else
                    {
                        title = title2;
                    }
                }

                adapter.departBuyModel.setCityName(title);
                adapter.departBuyModel.setCityId(key2);

                adapter.notifyDataSetChanged();
            }
        });

        view.findViewById(R.id.navigation_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The back arrow asks for confirmation, then calls back(), which may only close an
                // open panel instead of leaving.
                DialogUtil.showDialog(getActivity(), "是否退出急求发布?", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        back();
                    }
                }, "取消");
            }
        });
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id)
        {
            case R.id.departcart_footer_confirm :
                // A tap on the button leaves the focus in the field being typed in; clearing it
                // writes that field to the model.
                listView.clearFocus();
                // When checkDataAvailable fails it has already shown its own hint, so nothing more
                // happens here.
                if (checkDataAvailable())
                {
                    showProgressHUD("加载中");
                    String param = getPostParam();
                    // The whole model is sent as the request body; see getPostParam.
                    HttpUtil.post(getActivity(), API.PM_Value_PostExpressPurchase, param, new HttpUtil.HttpInterface() {
                        @Override
                        public void onResponsed(String responseString) {

                            try {
                                JSONObject jsonObject = new JSONObject(responseString);
                                // ret equal to 1 means success. Any other value, a body that is
                                // not JSON or lacks ret, and a network error all show the same
                                // failure dialog and keep the form open.
                                int ret = jsonObject.getInt("ret");
                                if (ret == 1)
                                {
                                    //成功
                                    MobclickAgent.onEvent(getActivity(), "umeng_express_purchase_car");
                                    // The fragment goes back only after the success dialog is
                                    // confirmed.
                                    DialogUtil.showDialog(getActivity(), "发布成功", "确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            back();
                                        }
                                    });

                                }else
                                {
                                    DialogUtil.showDialog(getActivity(), "发布失败", "确定", null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                DialogUtil.showDialog(getActivity(), "发布失败", "确定", null);

                            }
                        }

                        @Override
                        public void onErrors(VolleyError volleyError) {
                            DialogUtil.showDialog(getActivity(), "发布失败", "确定", null);
                        }

                        @Override
                        public void onFinal() {

                            // Hides the progress indicator shown before posting.
                            dismissProgressHUD();
                        }
                    });
                }


                break;
        }
    }

    /**
     * Checks fields in a fixed order and shows a hint for the first one that fails. The order is:
     * serial id above 0, city id above 0, a description of 10 to 400 characters inclusive, then a
     * phone number that AppUtils.isMobileNum accepts. For example, a 9-character description gets
     * the too-short hint and 401 characters gets the too-long hint, while 10 or 400 pass.
     */
    private boolean checkDataAvailable()
    {
        boolean available = false;

        DepartBuyModel departBuyModel = adapter.departBuyModel;

        if (departBuyModel.getSerialId() <= 0)
        {
            WarningHint.showInLayout(rootLayout, getActivity(), "请选择车辆信息");
        }else
        {
            if (departBuyModel.getCityId() <= 0)
            {
                WarningHint.showInLayout(rootLayout, getActivity(), "请选择所在城市");
            }else
            {
                if (departBuyModel.getDescription() == null || departBuyModel.getDescription().length() < 10)
                {
                    WarningHint.showInLayout(rootLayout, getActivity(), "最少输入10字符车辆概述");
                }else
                {
                    if (departBuyModel.getDescription().length() > 400)
                    {
                        WarningHint.showInLayout(rootLayout, getActivity(), "输入的车辆概述字数超出");
                    }else
                    {
                        if (!AppUtils.isMobileNum(departBuyModel.getLinkPhone()))
                        {
                            WarningHint.showInLayout(rootLayout, getActivity(), "联系电话格式有误");
                        }else
                            available = true;
                    }
                }
            }
        }
        return available;
    }

    private String getPostParam()
    {
        // Serializes the adapter's current model with Gson's default field mapping, so each id,
        // including expressId when editing, goes into the request exactly as set on the model.
        Gson gson = new Gson();
        DepartBuyModel departBuyModel = adapter.departBuyModel;
        String value = gson.toJson(departBuyModel);

        return value;
    }

    @Override
    public void back() {

        // Closes at most one open panel per call, brand before location; the fragment itself is
        // left only when neither panel is open.
        if (brandPort != null && brandPort.isExpand())
            brandPort.runExpandAnimation(false);
        else
        if (locationPort != null && locationPort.isExpand())
            locationPort.runExpandAnimation(false);

        else
        super.back();
    }
}
