/*
 * A drop-down panel for picking a province and city, which stays invisible until
 * runExpandAnimation(true) slides it down from above its own height. On the first opening,
 * initPicker turns RegionTool's province list into a two-wheel OptionsPicker, and
 * initLocationClient creates a Baidu LocationClient. Each location fix is posted to the city
 * lookup API, and the returned city moves the wheels and is stored under "locatecity". The four
 * quick buttons and the confirm button report a choice through RegionChoseCallBack and close the
 * panel. The fixed-city buttons and confirm also store the choice under "chosecity", which
 * initPicker and getLastedRegion read back, and release() stops location updates.
 */
package obbetix.customview.FilterPort;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.bigkoo.pickerview.OptionsPicker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import obbetix.com.cn.obbetix.MainActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.model.ProvinceInfo;
import obbetix.model.ProvinceInfo.CityListEntity;
import obbetix.util.AppUtils;
import obbetix.util.HttpUtil;
import obbetix.util.LocationUtils;
import obbetix.util.RegionTool;
import obbetix.util.SharePreferenceUtils;
import com.android.volley.VolleyError;

/**
 * One onClick serves the locating label, the four quick buttons and the confirm button, all wired
 * in init.
 */
public class LocationPort extends LinearLayout implements View.OnClickListener {

    private RegionChoseCallBack regionChoseCallBack;

    /**
     * Root inflated from location_port; it holds the locating label, the buttons and the container
     * that the picker is added to. release() sets it to null.
     */
    private RelativeLayout view;
    /**
     * Length in milliseconds of both slide animations.
     */
    private long duration = 200;
    /**
     * Both animations are built on first use and then reused, so their slide distance is fixed by
     * getHeight() at that moment.
     */
    private Animation animationOpen;
    private Animation animationClose;
    private OptionsPicker regionPicker;
    /**
     * Parallel lists fed to the picker: index i of options1Items and options1Infos is a province,
     * and options2Items.get(i) and options2Infos.get(i) hold its cities in the same order, so
     * wheel positions map straight to these entries.
     */
    private ArrayList<String> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ProvinceInfo> options1Infos = new ArrayList<>();
    private ArrayList<ArrayList<ProvinceInfo.CityListEntity>> options2Infos = new ArrayList<>();
    /**
     * Created once by initLocationClient; the listener is registered only when no located city was
     * stored.
     */
    private LocationClient locationClient;
    private BDLocationListener locationListerner;
    private Gson gson;
    /**
     * Holds the server's JSON for the last located city, written in onResponsed and read in init
     * and onClick.
     */
    private static final String key_locate_city = "locatecity";
    /**
     * Holds the last chosen city as Gson JSON of a CityListEntity, read back as a JSONObject by
     * initPicker and getLastedRegion.
     */
    private static final String key_chose_city = "chosecity";
    private TextView locatingTv;
    private Activity mContext;
    /**
     * Set in init when a stored located city has a non-empty CityName; while true,
     * initLocationClient builds the client but does not start it.
     */
    private boolean isLastLocated = false;
    /**
     * When true, each province's city list gets a leading "不限" entry with city id 0, and the first
     * quick button stays enabled. When false, that button is disabled and no such entry is added.
     */
    private boolean isFilter = true;
    

    /**
     * Without a callback, the quick buttons and confirm only close the panel and store nothing.
     */
    public void setRegionChoseCallBack(RegionChoseCallBack regionChoseCallBack) {
        this.regionChoseCallBack = regionChoseCallBack;
    }

    /**
     * Keeps isFilter at its default of true.
     */
    public LocationPort(Activity context) {
        super(context);
        init(context);
    }

    /**
     * isFilter is assigned before init so that init can disable the first quick button when it is
     * false.
     */
    public LocationPort(Activity context,boolean isFilter) {
        super(context);
        this.isFilter = isFilter;
        init(context);
    }

    /**
     * Province list loaded in init; initPicker converts it into the parallel option lists.
     */
    ArrayList<ProvinceInfo> regionInfos;

    private void init(Activity context) {
        mContext = context;
        view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.location_port, null);
        locatingTv = (TextView) view.findViewById(R.id.locationport_locatingtv);

        locatingTv.setOnClickListener(this);
        gson = new Gson();
        // Clearing first leaves the inflated root as the only child.
        removeAllViews();
        addView(view);
        // The panel starts hidden; isExpand() depends on this visibility.
        setVisibility(INVISIBLE);
        if(!isFilter){
            findViewById(R.id.locationport_btnhot1).setEnabled(false);
        }
        findViewById(R.id.locationport_confirm).setOnClickListener(this);
        findViewById(R.id.locationport_btnhot1).setOnClickListener(this);
        findViewById(R.id.locationport_btnhot2).setOnClickListener(this);
        findViewById(R.id.locationport_btnhot3).setOnClickListener(this);
        findViewById(R.id.locationport_btnhot4).setOnClickListener(this);
        regionInfos = RegionTool.getRegionInfo(context);

        // The "?" default is not valid JSON, so when nothing is stored the JSONObject constructor
        // throws and the exception is caught, which leaves the label text from the layout and
        // isLastLocated false.
        String lastLocated = SharePreferenceUtils.getStringByKey(context, key_locate_city, "?");
        try {
            JSONObject object = new JSONObject(lastLocated);
            String cityName = object.getString("CityName");

            if (cityName != null && cityName.length() > 0) {
                isLastLocated = true;
                locatingTv.setText(cityName);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returning true consumes every touch on the panel, so touches do not reach the views
        // behind it.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

     
    }

    /**
     * Acts only when the requested state differs from isExpand(), so repeated calls do nothing.
     * Opening builds the picker and location client before sliding in. Visibility becomes VISIBLE
     * when the open slide starts but turns INVISIBLE only when the close slide ends, so isExpand()
     * stays true during closing.
     */
    public void runExpandAnimation(boolean expand) {
        if (expand != isExpand()) {
            if (expand) {
                initPicker();
                initLocationClient();
                startAnimation(getOpenAnimation());
                try {
                    // For any other activity type the cast throws and the exception is caught; the
                    // class check also skips subclasses, so the tab bar call runs only when the
                    // host is exactly MainActivity.
                    MainActivity act = (MainActivity) mContext;
                    if (act.getClass() == MainActivity.class) {
                        act.disissTabbar(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                startAnimation(getCloseAnimation());
                try {
                    MainActivity act = (MainActivity) mContext;
                    if (act.getClass() == MainActivity.class) {
                        act.disissTabbar(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The slide starts one panel height above its resting place; for example, a panel 600 px tall
     * moves from y -600 to 0 over 200 ms.
     */
    private Animation getOpenAnimation() {

        if (animationOpen == null) {
            animationOpen = new TranslateAnimation(0, 0,
                    this.getHeight() * -1, 0);
            animationOpen.setDuration(duration);

            animationOpen.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Log.i("animation", "onAnimationStart");
                    // The keyboard is hidden and the panel made visible at the start, so the slide
                    // itself is seen.
                    AppUtils.dismissKeyboard(mContext);
                    LocationPort.this.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.i("animation", "onAnimationEnd");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    Log.i("animation", "onAnimationRepeat");
                }
            });
        }
        return animationOpen;
    }

    /**
     * The reverse of the open slide, from 0 up to minus the panel height measured when first
     * built.
     */
    private Animation getCloseAnimation() {
        if (animationClose == null) {
            animationClose = new TranslateAnimation(0, 0, 0
                    , (this.getHeight()) * -1);
            animationClose.setDuration(duration);
            animationClose.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Log.i("animation", "onAnimationStart");

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.i("animation", "onAnimationEnd");
                    // Hiding only after the slide keeps the panel visible while it moves away.
                    LocationPort.this.setVisibility(INVISIBLE);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    Log.i("animation", "onAnimationRepeat");

                }
            });
        }
        return animationClose;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.locationport_locatingtv://重新设定到定位城市
                // Uses the same "?" fallback as init: with no stored located city the parse fails
                // and nothing changes.
                String lastLocated = SharePreferenceUtils.getStringByKey(mContext, key_locate_city, "?");
                try {
                    JSONObject object = new JSONObject(lastLocated);
                    String cityName = object.getString("CityName");
                    if (cityName != null && cityName.length() > 0) {
                        // Only moves the wheels; nothing is reported or stored until confirm is
                        // pressed.
                        setSelectedPicker(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Ids 0 and 0 mean no limit (the whole country). No choice
            // is saved here, so the previously stored choice remains.
            case R.id.locationport_btnhot1://不限
                if(regionChoseCallBack!=null){
                    regionChoseCallBack.onRegionSelected(0, 0, "不限", "不限");
                }
                runExpandAnimation(false);
                break;
            case R.id.locationport_btnhot2://北京
                // Reports fixed ids, then stores an equivalent CityListEntity as the chosen city
                // so that the next picker build selects it; the two buttons below follow the same
                // pattern.
                if (regionChoseCallBack != null) {
                    regionChoseCallBack.onRegionSelected(110000, 110100, "北京", "北京");
                    CityListEntity city = new ProvinceInfo.CityListEntity();
                    city.setCityId(110100);
                    city.setProvinceId(110000);
                    city.setCityName("北京");
                    city.setPinYin("beijing");
                    SharePreferenceUtils.saveStringByKey(mContext, key_chose_city, gson.toJson(city, CityListEntity.class));
                }
                runExpandAnimation(false);
                break;
            case R.id.locationport_btnhot3://广州
                if (regionChoseCallBack != null) {
                    regionChoseCallBack.onRegionSelected(440000, 440100, "广东", "广州");
                    CityListEntity city = new ProvinceInfo.CityListEntity();
                    city.setCityId(440100);
                    city.setProvinceId(440000);
                    city.setCityName("广州");
                    city.setPinYin("guangzhou");
                    SharePreferenceUtils.saveStringByKey(mContext, key_chose_city, gson.toJson(city, CityListEntity.class));
                }
                runExpandAnimation(false);
                break;
            case R.id.locationport_btnhot4://佛山
                if (regionChoseCallBack != null) {
                    regionChoseCallBack.onRegionSelected(440000, 440600, "广东", "佛山");
                    CityListEntity city = new ProvinceInfo.CityListEntity();
                    city.setCityId(440600);
                    city.setProvinceId(440000);
                    city.setCityName("佛山");
                    city.setPinYin("foshan");
                    SharePreferenceUtils.saveStringByKey(mContext, key_chose_city, gson.toJson(city, CityListEntity.class));
                }
                runExpandAnimation(false);
                break;
            case R.id.locationport_confirm://点击确定
                // Closing starts before the wheels are read; the indices map through the parallel
                // lists, so wheels at [2, 0] with isFilter true give province 2 and its leading
                // "不限" entry with city id 0.
                runExpandAnimation(false);
                if (regionChoseCallBack != null) {
                    int[] array = regionPicker.getWheelOptions().getCurrentItems();
                    ProvinceInfo pinfo = options1Infos.get(array[0]);

                    CityListEntity cinfo = options2Infos.get(array[0]).get(array[1]);
                    regionChoseCallBack.onRegionSelected(pinfo.getProvinceId(), cinfo.getCityId(), options1Items.get(array[0]), options2Items.get(array[0]).get(array[1]));
                    // The stored entry is what initPicker restores when it next builds the picker.
                    SharePreferenceUtils.saveStringByKey(mContext, key_chose_city, gson.toJson(cinfo, CityListEntity.class));
                }
                break;
        }
    }

    /**
     * Based on visibility; see runExpandAnimation for when it changes.
     */
    public boolean isExpand() {
        return getVisibility() == VISIBLE;
    }

    /**
     * The body runs only while regionPicker is null, so later openings reuse the picker and the
     * lists built here.
     */
    private void initPicker() {
       
        if (regionPicker == null) {
            regionPicker = new OptionsPicker(mContext);
          
            for (int i = 0; i < regionInfos.size(); i++) {//添加省
                ProvinceInfo info = regionInfos.get(i);
                options1Items.add(info.getProvinceName());
                options1Infos.add(info);
                // getRealId() is parsed by Gson as the JSON array of this province's cities.
                String json = info.getRealId();
                List<ProvinceInfo.CityListEntity> c = gson.fromJson(json
                        , new TypeToken<List<CityListEntity>>() {
                        }.getType());
                //添加市
                ArrayList<String> citys = new ArrayList<>();
                if(isFilter){//判断是否是筛选条件
                    ProvinceInfo.CityListEntity nolimitCity = new ProvinceInfo.CityListEntity();
                    nolimitCity.setCityId(0);
                    nolimitCity.setProvinceId(info.getProvinceId());
                    nolimitCity.setCityName("不限");
                    nolimitCity.setPinYin("buxian");
                    // Inserted at index 0, so with isFilter true each city's wheel index is one
                    // higher than its position in the parsed list.
                    c.add(0,nolimitCity);
                }
                
                for (int n = 0; n < c.size(); n++) {
                    
                    CityListEntity city = c.get(n);
                    citys.add(city.getCityName());
                }


                options2Items.add(citys);
                // The cast relies on Gson building an ArrayList for a List type.
                options2Infos.add((ArrayList<ProvinceInfo.CityListEntity>)c);
               
            }

       
            regionPicker.setPicker(options1Items, options2Items, null, true);
            regionPicker.setLabels(null, null, null);
            // Starts at the first province and city; a stored choice below overrides this.
            regionPicker.setSelectOptions(0, 0, 0);
            LinearLayout pickerView = (LinearLayout) view.findViewById(R.id.locationport_picker_view);
            pickerView.addView(regionPicker);


            //设置当前选择的省市
            String lastLocated = SharePreferenceUtils.getStringByKey(mContext, key_chose_city, "?");
            try {
                JSONObject object = new JSONObject(lastLocated);
                String cityName = object.getString("CityName");

                if (cityName != null && cityName.length() > 0) {
                    setSelectedPicker(object);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops the picker, the view and the client; the client is stopped before its listener is
     * unregistered.
     */
    public void release() {
        regionPicker = null;
        view = null;
        if (locationClient != null) {
            locationClient.stop();
            if (locationListerner != null) {
                locationClient.unRegisterLocationListener(locationListerner);
            }
        }
        locationClient = null;

    }

    /**
     * Builds the client and listener once. Each fix is posted to the city lookup API, whose "data"
     * object must carry CityName, and also ProvinceId and CityId for setSelectedPicker.
     */
    private void initLocationClient() {
        if (locationClient == null) {
            locationClient = LocationUtils.getLocationClient(mContext, false);
            locationListerner = new BDLocationListener() {
                /**
                 * 定位请求回调函数
                 *
                 * @param bdLocation 定位结果
                 */
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {

                    Log.i("location", " Longitude: " + bdLocation.getLongitude() + "  Latitude:" + bdLocation.getLatitude());
                    String paramsStr = "{\"lng\":\"%s\",\"lat\":\"%s\"}";
                    // For example, longitude 113.26 and latitude 23.13 give
                    // {"lng":"113.26","lat":"23.13"}.
                    paramsStr = String.format(paramsStr, bdLocation.getLongitude(), bdLocation.getLatitude());

                    HttpUtil.post(mContext, API.PM_Value_GetCityByLocation, paramsStr, new HttpUtil.HttpInterface() {
                        @Override
                        public void onResponsed(String responseString) {
                            try {
                                JSONObject result = new JSONObject(responseString).getJSONObject("data");

                                // When the returned name equals the label, a repeat fix for the
                                // same city leaves the user's wheel choice as it is.
                                if (!result.getString("CityName").equals(locatingTv.getText().toString())) {//定位地点和上次定位不一样切换到新地点
                                    setSelectedPicker(result);
                                }

                                locatingTv.setText(result.getString("CityName"));
                                String v = result.toString();
                                Log.i("locate", v);
                                // Once stored, the next init shows this name and sets
                                // isLastLocated, so location is not started again.
                                SharePreferenceUtils.saveStringByKey(mContext, key_locate_city, v);//保存定位城市

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onErrors(VolleyError volleyError) {

                        }

                        @Override
                        public void onFinal() {

                        }
                    });

                }
            };
            if (!isLastLocated) {//未定位过，开启定位
                // With a located city already stored, the listener is built but never registered,
                // so no fix arrives.
                locationClient.registerLocationListener(locationListerner);
                locationClient.start();
            }
        }
    }

    /**
     * Finds the province whose id equals ProvinceId, then the city in that province whose id
     * equals CityId; a miss at either step falls back to index 0. For example, an unknown CityId
     * selects index 0, which is "不限" when isFilter is true. A missing key throws JSONException,
     * which is caught, and nothing is selected.
     */
    private void setSelectedPicker(JSONObject locatedCity) {
        int provinceIndex = 0;
        try {
            for (int i = 0; i < options1Infos.size(); i++) {
                ProvinceInfo p = options1Infos.get(i);
                if (locatedCity.getInt("ProvinceId") == p.getProvinceId()) {
                    provinceIndex = i;
                    break;
                }
            }
            int cityIndex = 0;
            ArrayList<ProvinceInfo.CityListEntity> c = options2Infos.get(provinceIndex);
            for (int n = 0; n < c.size(); n++) {
                CityListEntity city = c.get(n);
                if (locatedCity.getInt("CityId") == city.getCityId()) {
                    cityIndex = n;
                    break;
                }
            }
            // The picker is null before the first opening and after release().
            if (regionPicker != null) {
                regionPicker.setSelectOptions(provinceIndex, cityIndex);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored "chosecity" JSON, or null when nothing is stored (the "?" default fails
     * to parse) or the text is not a JSON object.
     */
    public JSONObject getLastedRegion() {
        String lastLocated = SharePreferenceUtils.getStringByKey(mContext, key_chose_city, "?");
        JSONObject object = null;
        try {
            object = new JSONObject(lastLocated);
        } catch (JSONException e) {
            return null;
        }
        return object;
    }

    /**
     * Receives province and city ids with their display names; when isFilter is true, confirm can
     * give city id 0 for a whole-province choice.
     */
    public interface RegionChoseCallBack {
        public void onRegionSelected(int provinceCode, int cityCode, String provinceName, String cityName);
    }
}
