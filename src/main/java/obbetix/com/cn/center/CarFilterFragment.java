/*
 * Drives the car-filter screen: price, mileage and age range sliders, button groups for color,
 * displacement and emission standard, and region and brand panels, all read from and written to
 * the static fields of CarParamDataTool. Each change writes the new value into those fields, sets
 * pageIndex back to 1 and calls requestCarData, which posts the current parameters and shows the
 * returned match count on the submit button. The submit button broadcasts "filterChange" and
 * finishes the activity, leaving the chosen filters in the shared static fields. initSubViews must
 * run before any handler, because every handler uses the views and button lists it fills.
 */
package obbetix.com.cn.center;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.BaseFragment;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.customview.FilterPort.BrandPort;
import obbetix.customview.FilterPort.ColorChoseBtn;
import obbetix.customview.FilterPort.LocationPort;
import obbetix.customview.FilterPort.TagBtn;
import obbetix.customview.SliderPicker;
import obbetix.model.BrandInfo;
import obbetix.model.ModelInfo;
import obbetix.model.SerialInfo;
import obbetix.util.AppUtils;
import obbetix.util.HttpUtil;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

/**
 * Acts as the listener for every slider and button it creates, so onSlideEnd and onClick tell
 * sources apart by slider tag and view id.
 */
public class CarFilterFragment extends BaseFragment implements SliderPicker.SlideInterface, View.OnClickListener {

    private FrameLayout priceLayout;
    private FrameLayout milesLayout;
    private FrameLayout ageLayout;

    private LinearLayout colorRow1;
    private LinearLayout colorRow2;
    private LinearLayout colorRow3;
    /**
     * List order is meaningful: a button's index plus one is the value stored in
     * CarParamDataTool.Color_tag and used to restore the selection.
     */
    private ArrayList<ColorChoseBtn> colorBtnList = new ArrayList<>();

    private LinearLayout outputRow1;
    private LinearLayout outputRow2;
    /**
     * Index plus one is the Displacement code, so the first button sends 1 and the last sends 7.
     */
    private ArrayList<TagBtn> displacementBtnList = new ArrayList<>();

    private LinearLayout standarRow1;
    /**
     * Index plus two is the EmissionStandard code: the third button (index 2) sends 4.
     */
    private ArrayList<TagBtn> standarBtnList = new ArrayList<>();

    private ScrollView scrollView;
    private ProgressBar progressBar;
    private Button submitBtn;
    private Button filterArea;
    private Button filterBrand;
    /**
     * Overlay panels for region and brand selection, attached to rootLayout instead of the scroll
     * content.
     */
    private LocationPort locationPort;
    private BrandPort brandPort;

    private SliderPicker sliderPickerPrice;
    private SliderPicker sliderPickerMiles;
    private SliderPicker sliderPickerAge;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter, container, false);
        initSubViews(view);
        // Runs after initSubViews so progressBar and submitBtn already exist, and the count for
        // any filters kept from an earlier visit shows at once.
        requestCarData();
        return view;
    }

    private void initSubViews(View view) {
        setNavTitle(view, "更多筛选",true);

        TextView right = getCustomTextView(" 筛选记录 ", R.id.right_button);
        right.setOnClickListener(this);
        addCustomRightButton(view, right);
        // Comes before rootLayout is used further down to host the location and brand panels.
        getRootLayout(view);

        scrollView = (ScrollView) view.findViewById(R.id.filter_scrollview);
        priceLayout = (FrameLayout) view.findViewById(R.id.filter_price_layout);
        milesLayout = (FrameLayout) view.findViewById(R.id.filter_miles_layout);
        ageLayout = (FrameLayout) view.findViewById(R.id.filter_age_layout);

        colorRow1 = (LinearLayout) view.findViewById(R.id.filter_color_row1);
        colorRow2 = (LinearLayout) view.findViewById(R.id.filter_color_row2);
        colorRow3 = (LinearLayout) view.findViewById(R.id.filter_color_row3);

        outputRow1 = (LinearLayout) view.findViewById(R.id.filter_output_row1);
        outputRow2 = (LinearLayout) view.findViewById(R.id.filter_output_row2);

        standarRow1 = (LinearLayout) view.findViewById(R.id.filter_standar_row1);

        // Slider stops are in 万; the initial thumbs come from the stored MinPrice and MaxPrice, so
        // reopening the screen shows the previous range.
        int[] listPrice = new int[]{0, 3, 5, 8, 10, 15, 20, 30, 50, 70, 100, 200};
        // One LayoutParams instance serves all three sliders: 75dp high with 25dp side margins.
        FrameLayout.LayoutParams pl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pl.height = AppUtils.dip2px(75);
        pl.setMargins(AppUtils.dip2px(25), 0, AppUtils.dip2px(25), 0);
        sliderPickerPrice = new SliderPicker(getActivity(), listPrice, "万",
                CarParamDataTool.MinPrice, CarParamDataTool.MaxPrice);
        sliderPickerPrice.setSlideInterface(this);
        // The tags 1, 2 and 3 are what onSlideEnd switches on to choose which min/max pair to
        // update.
        sliderPickerPrice.setTag(1);
        priceLayout.addView(sliderPickerPrice, pl);

        // Mileage stops are in 万 and age stops in 年, both from 0 to 11.
        int[] listMiles = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        sliderPickerMiles = new SliderPicker(getActivity(), listMiles, "万",
                CarParamDataTool.MinMileage, CarParamDataTool.MaxMileage);
        sliderPickerMiles.setSlideInterface(this);
        sliderPickerMiles.setTag(2);
        milesLayout.addView(sliderPickerMiles, pl);

        int[] listAge = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        sliderPickerAge = new SliderPicker(getActivity(), listAge, "年",
                CarParamDataTool.MinAge, CarParamDataTool.MaxAge);
        sliderPickerAge.setSlideInterface(this);
        sliderPickerAge.setTag(3);
        ageLayout.addView(sliderPickerAge, pl);

        colorBtnList.add(new ColorChoseBtn(getActivity(), getCol(R.color.car_color_black), "黑色", R.id.color_btn1));
        colorBtnList.add(new ColorChoseBtn(getActivity(), getCol(R.color.car_color_silvergrey), "银灰色", R.id.color_btn2));
        colorBtnList.add(new ColorChoseBtn(getActivity(), getCol(R.color.car_color_dartgray), "深灰色", R.id.color_btn3));
        colorBtnList.add(new ColorChoseBtn(getActivity(), getCol(R.color.car_color_white), "白色", R.id.color_btn4));
        colorBtnList.add(new ColorChoseBtn(getActivity(), getCol(R.color.car_color_red), "红色", R.id.color_btn5));
        colorBtnList.add(new ColorChoseBtn(getActivity(), getCol(R.color.car_color_blue), "蓝色", R.id.color_btn6));
        colorBtnList.add(new ColorChoseBtn(getActivity(), getCol(R.color.car_color_champagne), "香槟色", R.id.color_btn7));
        colorBtnList.add(new ColorChoseBtn(getActivity(), getCol(R.color.car_color_green), "绿色", R.id.color_btn8));
        colorBtnList.add(new ColorChoseBtn(getActivity(), getCol(R.color.car_color_yellow), "黄色", R.id.color_btn9));
        colorBtnList.add(new ColorChoseBtn(getActivity(), getCol(R.color.car_color_orange), "橙色", R.id.color_btn10));
        colorBtnList.add(new ColorChoseBtn(getActivity(), getCol(R.color.car_color_purple), "紫色", R.id.color_btn11));
        colorBtnList.add(new ColorChoseBtn(getActivity(), getCol(R.color.car_color_brown), "咖啡色", R.id.color_btn12));
        // The last color has no solid color value and uses a drawable instead.
        colorBtnList.add(new ColorChoseBtn(getActivity(), "多彩色", R.id.color_btn13,R.drawable.color_other));

        // Shared by every color and tag button: 57dp by 30dp with a 12dp gap on the right.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, AppUtils.dip2px(12), 0);
        lp.width = AppUtils.dip2px(57);
        lp.height = AppUtils.dip2px(30);

        for (int i = 0; i < colorBtnList.size(); i++) {
            ColorChoseBtn btn = colorBtnList.get(i);
            btn.setOnClickListener(this);
            // Five buttons per row: indices 0–4 go to row 1, 5–9 to row 2 and 10–12 to row 3.
            if (i < 5)
                colorRow1.addView(btn, lp);
            else if (i < 10)
                colorRow2.addView(btn, lp);
            else colorRow3.addView(btn, lp);
        }

        displacementBtnList.add(new TagBtn(getActivity(), "1.0及以下", R.id.tag_btn1, 10));
        displacementBtnList.add(new TagBtn(getActivity(), "1.1L-1.6L", R.id.tag_btn2, 10));
        displacementBtnList.add(new TagBtn(getActivity(), "1.7L-2.0L", R.id.tag_btn3, 10));
        displacementBtnList.add(new TagBtn(getActivity(), "2.1L-2.5L", R.id.tag_btn4, 10));
        displacementBtnList.add(new TagBtn(getActivity(), "2.6L-3.0L", R.id.tag_btn5, 10));
        displacementBtnList.add(new TagBtn(getActivity(), "3.1L-4.0L", R.id.tag_btn6, 10));
        displacementBtnList.add(new TagBtn(getActivity(), "4.0L以上", R.id.tag_btn7, 10));
        for (int i = 0; i < displacementBtnList.size(); i++) {
            TagBtn btn = displacementBtnList.get(i);
            btn.setOnClickListener(this);
            // The first five displacement buttons fill row 1 and the remaining two go to row 2.
            if (i < 5)
                outputRow1.addView(btn, lp);
            else outputRow2.addView(btn, lp);

        }

        standarBtnList.add(new TagBtn(getActivity(), "国二", R.id.tag_btn8, 12));
        standarBtnList.add(new TagBtn(getActivity(), "国三", R.id.tag_btn9, 12));
        standarBtnList.add(new TagBtn(getActivity(), "国四", R.id.tag_btn10, 12));
        standarBtnList.add(new TagBtn(getActivity(), "国五", R.id.tag_btn11, 12));
        for (int i = 0; i < standarBtnList.size(); i++) {
            TagBtn btn = standarBtnList.get(i);
            btn.setOnClickListener(this);
            // With four buttons the index check excludes none, so all of them land in the single
            // row.
            if (i < 5)
                standarRow1.addView(btn, lp);
        }

        submitBtn = (Button) view.findViewById(R.id.filter_view_car);
        submitBtn.setOnClickListener(this);
        progressBar = (ProgressBar) view.findViewById(R.id.filter_progressbar);

        view.findViewById(R.id.filter_subscribe).setOnClickListener(this);
        view.findViewById(R.id.filter_reset).setOnClickListener(this);

        //选中初始筛选条件
        if (CarParamDataTool.Displacement > 0) {
            // Restores the stored choice: a Displacement of 3 selects index 2, "1.7L-2.0L"; a
            // value past the list length selects nothing.
            for (int i = 0; i < displacementBtnList.size(); i++) {
                if (i + 1 == CarParamDataTool.Displacement) {
                    displacementBtnList.get(i).setSelected(true);
                    break;
                }
            }
        }
        // Color_tag n selects the button at index n-1; 0 leaves every color unselected.
        if (CarParamDataTool.Color_tag > 0) {
            for (int i = 0; i < colorBtnList.size(); i++) {
                if (i + 1 == CarParamDataTool.Color_tag) {
                    colorBtnList.get(i).setSelected(true);
                    break;
                }
            }
        }
        if (CarParamDataTool.EmissionStandard > 0) {
            for (int i = 0; i < standarBtnList.size(); i++) {
                // Uses the offset of two: an EmissionStandard of 4 selects index 2, "国四"; 1 or
                // anything above 5 selects nothing.
                if (i + 2 == CarParamDataTool.EmissionStandard) {
                    standarBtnList.get(i).setSelected(true);
                    break;
                }
            }
        }


        filterArea = (Button) view.findViewById(R.id.filter_area);
        filterBrand = (Button) view.findViewById(R.id.filter_brand);
        filterArea.setOnClickListener(this);
        filterBrand.setOnClickListener(this);

        // Labels come from the stored text so they match the filters kept from an earlier visit.
        filterArea.setText(CarParamDataTool.area);
        filterBrand.setText(CarParamDataTool.brandTitle);

        // Both panels are added after the layout's existing children, so they draw above the
        // filter content.
        locationPort = new LocationPort(getActivity());
        rootLayout.addView(locationPort);
        brandPort = new BrandPort(getActivity());
        rootLayout.addView(brandPort);

        locationPort.setRegionChoseCallBack(new LocationPort.RegionChoseCallBack() {
            @Override
            public void onRegionSelected(int provinceId, int cityId, String provinceName, String cityName) {

                Log.i("locationport", "" + provinceName + provinceId + cityName + cityId);
                // A zero sum of the two ids means no region and shows "全国"; a province with city 0
                // shows the province name; otherwise the city name is shown.
                if (provinceId + cityId == 0) {
                    filterArea.setText("全国");
                } else if (cityId == 0) {
                    filterArea.setText(provinceName);
                } else {
                    filterArea.setText(cityName);
                }

                // The stored area text is taken from the label just set, so the label and the
                // stored value stay the same.
                CarParamDataTool.area = filterArea.getText().toString();
                CarParamDataTool.cityId = cityId;
                CarParamDataTool.provinceId = provinceId;
                CarParamDataTool.pageIndex = 1;
                requestCarData();
            }
        });

        brandPort.setBrandChoseCallBack(new BrandPort.BrandChoseCallBack() {
            @Override
            public void onBrandSelected(BrandInfo brand, SerialInfo serial, ModelInfo model) {

                // A null level leaves its name empty and its id 0, which the title rules below
                // treat as not chosen.
                String brandName = "", serialName = "", modelName = "";
                int brandId = 0, serialId = 0, modelId = 0;

                if (brand != null) {
                    brandName = brand.getBrandName();
                    brandId = brand.getBrandId();
                }
                if (serial != null) {
                    serialName = serial.getSerialName();
                    serialId = serial.getSerialId();
                }
                if (model != null) {
                    modelName = model.getModelName();
                    modelId = model.getModelId();
                }

                String title = "";
                // Title builds from the chosen prefix: brand only gives the brand name, brand plus
                // series concatenates both. Combinations outside these cases, such as a series
                // without a brand, leave the title empty.
                if (brandId + serialId + modelId == 0) {
                    title = "全部品牌";
                } else if (brandId > 0 && serialId <= 0 && modelId <= 0) {
                    title = brandName;
                } else if (brandId > 0 && serialId > 0 && modelId <= 0) {
                    title = brandName + serialName;
                } else if (brandId > 0 && serialId > 0 && modelId > 0) {
                    title = brandName + serialName + modelName;
                }

                filterBrand.setText(title);
                CarParamDataTool.brandTitle = title;
                CarParamDataTool.BrandId = brandId;
                CarParamDataTool.SerialId = serialId;
                CarParamDataTool.ModelId = modelId;
                CarParamDataTool.pageIndex = 1;
                requestCarData();
            }

            // Closing the panel without a choice changes nothing.
            @Override
            public void onDismiss() {

            }
        });
    }


    @Override
    public void onSlideEnd(SliderPicker sliderPicker, int tag, int value) {
        CarParamDataTool.pageIndex = 1;
        // The tag set in initSubViews is an Integer, unboxed here by the cast.
        int pickerTag = (int) sliderPicker.getTag();
        switch (pickerTag) {
            case 1://价格区间
                if (tag == 1) {
                    CarParamDataTool.MinPrice = value;
                } else {
                    CarParamDataTool.MaxPrice = value;
                }
                break;
            case 2://里程区间
                if (tag == 1) {
                    CarParamDataTool.MinMileage = value;
                } else {
                    CarParamDataTool.MaxMileage = value;
                }
                break;
            case 3://车龄区间
                if (tag == 1) {
                    CarParamDataTool.MinAge = value;
                } else {
                    CarParamDataTool.MaxAge = value;
                }
                break;
        }
        requestCarData();
    }

    @Override
    public void onSlide(SliderPicker sliderPicker, int tag, int value) {
        // Only logs during a drag; the stored values change in onSlideEnd.
        Log.i("slide", tag + " " + value);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id, so each created button needs a distinct id covered by one of
        // these cases.
        int id = view.getId();
        switch (id) {
            case R.id.color_btn1:
            case R.id.color_btn2:
            case R.id.color_btn3:
            case R.id.color_btn4:
            case R.id.color_btn5:
            case R.id.color_btn6:
            case R.id.color_btn7:
            case R.id.color_btn8:
            case R.id.color_btn9:
            case R.id.color_btn10:
            case R.id.color_btn11:
            case R.id.color_btn12:
            case R.id.color_btn13:
                int colorTag = 0;
                ColorChoseBtn btn = (ColorChoseBtn) view;
                // Clears every color and notes the clicked one's position, so only one color stays
                // selected: color_btn5 sits at index 4 and gives colorTag 5.
                for (int i = 0; i < colorBtnList.size(); i++) {
                    ColorChoseBtn b = colorBtnList.get(i);
                    b.setSelected(false);
                    if (btn.getId() == b.getId())
                        colorTag = i + 1;
                }
                btn.setSelected(true);

                CarParamDataTool.pageIndex = 1;
                // Color keeps the button's text for the request, while Color_tag decides whether
                // getRequestParam sends it.
                CarParamDataTool.Color = btn.getText();
                CarParamDataTool.Color_tag = colorTag;

                requestCarData();
                break;
            case R.id.tag_btn1:
            case R.id.tag_btn2:
            case R.id.tag_btn3:
            case R.id.tag_btn4:
            case R.id.tag_btn5:
            case R.id.tag_btn6:
            case R.id.tag_btn7:
                TagBtn btnOutput = (TagBtn) view;
                int displacementValue = 0;
                // Same single-selection scheme: the clicked button's index plus one becomes the
                // Displacement code.
                for (int i = 0; i < displacementBtnList.size(); i++) {
                    TagBtn b = displacementBtnList.get(i);
                    b.setSelected(false);
                    if (b.getId() == btnOutput.getId()) {
                        displacementValue = i + 1;
                    }
                }
                btnOutput.setSelected(true);

                CarParamDataTool.pageIndex = 1;
                CarParamDataTool.Displacement = displacementValue;

                requestCarData();
                break;
            case R.id.tag_btn8:
            case R.id.tag_btn9:
            case R.id.tag_btn10:
            case R.id.tag_btn11:
                int StandarValue = 0;
                TagBtn btnStandar = (TagBtn) view;
                for (int i = 0; i < standarBtnList.size(); i++) {
                    TagBtn b = standarBtnList.get(i);
                    b.setSelected(false);
                    if (b.getId() == btnStandar.getId()) {
                        // Index plus two gives the code, so tag_btn10 at index 2 stores
                        // EmissionStandard 4.
                        StandarValue = i + 2;
                    }
                }
                btnStandar.setSelected(true);

                CarParamDataTool.pageIndex = 1;
                CarParamDataTool.EmissionStandard = StandarValue;

                requestCarData();
                break;
            case R.id.filter_view_car://看车去
                // The new filters are not carried in the intent; receivers read them from
                // CarParamDataTool.
                Intent intent = new Intent("filterChange");
                getActivity().sendBroadcast(intent);
                getActivity().finish();
                break;
            case R.id.filter_subscribe://订阅
                // Subscribing requires a registered user; otherwise the login flow opens and
                // nothing is posted.
                if (!UserTool.isRegisted(getActivity())) {
                    AppUtils.turnLogin(getActivity());
                } else {
                    postSubscribe();
                }
                break;
            case R.id.filter_reset://清空
                // Clears the stored fields before resetUI so the brand label reads the reset
                // title. Area, province, city and pageIndex are left as they were.
                CarParamDataTool.resetCarParam();
                resetUI();
                requestCarData();
                break;
            case R.id.filter_area: //选择城市
                // Both panels are asked to collapse first, and the clicked one is then toggled
                // based on its expand state after that call.
                closeAllFilterPort();
                locationPort.runExpandAnimation(!locationPort.isExpand());
                break;
            case R.id.filter_brand://选择品牌
                closeAllFilterPort();
                brandPort.runExpandAnimation(!brandPort.isExpand());
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        priceLayout = null;
        milesLayout = null;
        ageLayout = null;
        colorRow1 = null;
        colorRow2 = null;
        colorRow3 = null;
        outputRow1 = null;
        outputRow2 = null;
        standarRow1 = null;
        scrollView = null;
        progressBar = null;
        submitBtn = null;
        locationPort = null;
        brandPort = null;

        sliderPickerPrice = null;
        sliderPickerAge = null;
        sliderPickerMiles = null;
    }

    private int getCol(int colorResId) {
        // Looks up a color resource through this fragment's resources.
        return this.getResources().getColor(colorResId);
    }

    /**
     * Posts the current filter parameters to the car source list endpoint. On a reply whose "ret"
     * is 1 the submit button reads "查看N条车源" with N from "count"; any other ret, unparseable JSON
     * or a network error leaves the text unchanged. onFinal hides the progress bar on either
     * outcome.
     */
    private void requestCarData() {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        String param = CarParamDataTool.getRequestParam();
        HttpUtil.post(getActivity(), API.PM_Value_GetCarSourceList, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    if (object.getInt("ret") == 1) {
                        int count = object.getInt("count");
                        if (submitBtn != null)
                            submitBtn.setText(String.format("查看%s条车源", count));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrors(VolleyError volleyError) {

            }

            @Override
            public void onFinal() {
                if (progressBar != null)
                    progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Adds the user's id to the filter JSON and posts it as a subscription. If the parameter
     * string fails to parse, the request goes out without UserId. The server's "msg" is shown on
     * reply, a fixed message on network error, and the progress HUD is dismissed in onFinal either
     * way.
     */
    private void postSubscribe() {
        showProgressHUD("正在通讯");
        String param = CarParamDataTool.getRequestParam();
        try {
            JSONObject object = new JSONObject(param);
            object.put("UserId", UserTool.getUserInfo(getActivity()).getUserId());
            param = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtil.post(getActivity(), API.PM_Value_PostCarSubscribe, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    Toast.makeText(getActivity(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrors(VolleyError volleyError) {
                Toast.makeText(getActivity(), "订阅失败，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinal() {
                dismissProgressHUD();
            }
        });
    }

    /**
     * 收起所有FilterPort
     * @return 收起后是否仍有FilterPort处于展开状态
     */
    private boolean closeAllFilterPort(){
        // Reports true when either panel still says it is expanded right after its collapse was
        // started; a null panel is skipped.
        boolean returnValue = false;
        if(locationPort != null){
            locationPort.runExpandAnimation(false);
            if(locationPort.isExpand())
                returnValue = true;
        }
        if(brandPort != null){
            brandPort.runExpandAnimation(false);
            if(brandPort.isExpand())
                returnValue = true;
        }
        return returnValue;
    }

    /**
     * Deselects every button group, takes the brand label from the stored title and returns the
     * sliders to their start positions; the area label is left unchanged.
     */
    private void resetUI(){
        for (int i = 0; i < colorBtnList.size(); i++) {
            ColorChoseBtn btn = colorBtnList.get(i);
            btn.setSelected(false);
        }
        for (int i = 0; i < displacementBtnList.size(); i++) {
            TagBtn btn = displacementBtnList.get(i);
            btn.setSelected(false);

        }
        for (int i = 0; i < standarBtnList.size(); i++) {
            TagBtn btn = standarBtnList.get(i);
            btn.setSelected(false);
        }
        filterBrand.setText(CarParamDataTool.brandTitle);
        sliderPickerPrice.reset();
        sliderPickerMiles.reset();
        sliderPickerAge.reset();
    }
}
