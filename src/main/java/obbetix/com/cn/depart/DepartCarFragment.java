/*
 * Runs the form for publishing a used car, or for editing one when a positive carId argument is
 * given. The adapter's CarSourceComplex is the shared model: the brand panel, the location panel
 * and the bottom picker each write their choice into it and refresh the list. Several of those
 * writes also start a price-valuation lookup, whose reply is stored on the adapter as well. Photos
 * arrive through receivePhotos, upload one at a time, and keep their server replies in the upload
 * header's list. The confirm button validates the model and the photos, serialises both into one
 * JSON body and posts it, then shows a success or failure dialog.
 */
package obbetix.com.cn.depart;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.BaseFragment;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.customview.FilterPort.BrandPort;
import obbetix.customview.FilterPort.LocationPort;
import obbetix.customview.FilterPort.PickerView;
import obbetix.customview.UploadHeader;
import obbetix.customview.WarningHint;
import obbetix.model.BrandInfo;
import obbetix.model.CarSourceComplex;
import obbetix.model.Dictionary;
import obbetix.model.EvalPrice;
import obbetix.model.ImageUploadModel;
import obbetix.model.ModelInfo;
import obbetix.model.SerialInfo;
import obbetix.util.AppUtils;
import obbetix.util.DialogUtil;
import obbetix.util.HttpUtil;
import obbetix.util.volley.ResponseListener;
import com.android.volley.VolleyError;

/**
 * Fragment behind the publish form; it owns the three overlay panels and feeds their selections
 * into the adapter's model, which every callback here reads through adapter.carSourceComplex.
 */
public class DepartCarFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Holds the CarSourceComplex being edited and the last valuation reply; almost every callback
     * in this class reads or updates one of them.
     */
    private DepartCarAdapter adapter;
    private ListView listView;
    /**
     * List header whose uploadList holds each photo's path, upload reply and status; this class
     * uses 0 for waiting, 1 for uploading and 2 for uploaded.
     */
    private UploadHeader uploadHeader;
    /**
     * Row titles; the index of each title is the position tested in onItemSelect and the picker
     * tag tested in onPickerSelected.
     */
    private ArrayList<String> titleList;
    /**
     * Id of the listing being edited, or 0 for a new one; it selects the adapter's edit mode and
     * which analytics event a successful publish records.
     */
    private int defaultCarId;

    /**
     * The three overlays are added on top of the root layout in initSubViews, and a single
     * PickerView instance is reused for every list-style field.
     */
    private BrandPort brandPort;
    private LocationPort locationPort;
    private PickerView pickerView;

    /**
     * Decode options shared by all photo uploads; initSubViews sets inSampleSize to 2, so each
     * decoded bitmap has half the width and height, a quarter of the pixels.
     */
    BitmapFactory.Options options = new BitmapFactory.Options();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_depart_car, container, false);
        // Bundle.getInt yields 0 when the key is absent, and 0 falls into the new-listing branch.
        int carId = getArguments().getInt("carId");
        if (carId > 0)
        {
            setNavTitle(view, "车辆发布(修改)", true);
            // defaultCarId has to be set before requestCarComplex formats it into the request and
            // before initSubViews hands defaultCarId > 0 to the adapter as its edit flag.
            defaultCarId = carId;
            requestCarComplex();
        }
        else setNavTitle(view, "车辆发布", true);

        initSubViews(view);
        return view;
    }

    /**
     * Builds the list with its confirm footer and photo header, the adapter over the field titles,
     * and the brand, location and picker overlays with the callbacks that write into the adapter's
     * model.
     */
    private void initSubViews(View view)
    {
        getActivity().getWindow().setBackgroundDrawableResource(R.drawable.blank);
        getRootLayout(view);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        listView = (ListView) view.findViewById(R.id.departcar_listview);
        // Any change of scroll state hides the soft keyboard, so it does not stay over rows the
        // user scrolls to.
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                AppUtils.dismissKeyboard(getActivity());
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });

        // The footer's confirm button is routed to onClick, which validates and posts the form.
        RelativeLayout footer = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.departcar_footer, null, false);
        footer.findViewById(R.id.departcart_footer_confirm).setOnClickListener(this);
        listView.addFooterView(footer);

        // On older Android versions ListView only accepts header and footer views added before
        // setAdapter, which is the order kept here.
        uploadHeader = new UploadHeader(getActivity(), this);
        uploadHeader.setHintText();
        listView.addHeaderView(uploadHeader);

        // Order matters: inserting or removing a title shifts every position number in
        // onItemSelect and every tag in onPickerSelected.
        titleList = new ArrayList<>();
        titleList.add("车辆信息");
        titleList.add("所在地");
        titleList.add("里程");
        titleList.add("车身颜色");
        titleList.add("内饰颜色");
        titleList.add("是否一手车");
        titleList.add("上牌时间");
        titleList.add("年检到期");
        titleList.add("保险到期");
        titleList.add("车船税到期");
        titleList.add("原车用途");
        titleList.add("车况");
        titleList.add("排放标准");
        titleList.add("定期保养");
        titleList.add("证件齐全");
        titleList.add("销售价");
        titleList.add("是否急批");
        titleList.add("批发价");
        titleList.add("估值参考");
        titleList.add("车辆概述");
        titleList.add("车辆卖点");
        titleList.add("联系人");
        titleList.add("联系电话");

        adapter = new DepartCarAdapter(getActivity(), titleList);
        // onCreateView sets defaultCarId before calling this method, so an edit opens the adapter
        // in edit mode.
        adapter.setIsEdit(defaultCarId > 0);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        adapter.setDepartCarItemInterface(new DepartCarAdapter.DepartCarItemInterface()
        {
            @Override
            public void onItemSelect(int position)
            {
                // Position -1 only closes the bottom picker if it is open and opens nothing else.
                if (position == -1)
                {
                    if (pickerView.isExpand()) pickerView.runExpandAnimation(false);
                } else
                {
                    AppUtils.dismissKeyboard(getActivity());
                    // Brand and location rows toggle their own panel and close the bottom picker,
                    // so it does not stay open under the panel.
                    if (position == 0)
                    {
                        brandPort.runExpandAnimation(!brandPort.isExpand());
                        if (pickerView.isExpand()) pickerView.runExpandAnimation(false);
                    } else if (position == 1)
                    {
                        locationPort.runExpandAnimation(!locationPort.isExpand());
                        if (pickerView.isExpand()) pickerView.runExpandAnimation(false);
                    } else if (position == 3)
                    {
                        // The tag records which row opened the picker; onPickerSelected compares
                        // it with the same row numbers to decide which field receives the choice.
                        pickerView.setTag(position);
                        pickerView.setInfoMap1(generateColors());
                        pickerView.setInfoMap2(null);
                        pickerView.runExpandAnimation(true);
                    } else if (position == 4)
                    {
                        pickerView.setTag(position);
                        pickerView.setInfoMap1(generateUpholsteryColor());
                        pickerView.setInfoMap2(null);
                        pickerView.runExpandAnimation(true);
                    } else if (position == 6)
                    {
                        pickerView.setTag(position);
                        // Registration year: with current year Y the list runs from Y down to Y-19
                        // (20 entries), with a month column.
                        pickerView.setInfoMap1(generateLastYears(20, 0));
                        pickerView.setInfoMap2(generateMonths());
                        pickerView.runExpandAnimation(true);
                    } else if (position == 7)
                    {
                        // Inspection, insurance and tax rows open only once a registration date
                        // exists, because choosing that date fills defaults for all three.
                        if (adapter.carSourceComplex.getRegisteDate().length() != 0)
                        {
                            pickerView.setTag(position);
                            // Offset 2 starts two years ahead: with current year Y the ten entries
                            // run from Y+2 down to Y-7.
                            pickerView.setInfoMap1(generateLastYears(10, 2));
                            pickerView.setInfoMap2(generateMonths());
                            pickerView.runExpandAnimation(true);
                        }
                    } else if (position == 8)
                    {
                        if (adapter.carSourceComplex.getRegisteDate().length() != 0)
                        {
                            pickerView.setTag(position);
                            // Three years with offset 2 gives Y+2, Y+1 and Y, each with a month
                            // column.
                            pickerView.setInfoMap1(generateLastYears(3, 2));
                            pickerView.setInfoMap2(generateMonths());
                            pickerView.runExpandAnimation(true);
                        }
                    } else if (position == 9)
                    {
                        if (adapter.carSourceComplex.getRegisteDate().length() != 0)
                        {
                            pickerView.setTag(position);
                            // Year only (Y, Y-1, Y-2); onPickerSelected stores just the year for
                            // this tag.
                            pickerView.setInfoMap1(generateLastYears(3, 0));
                            pickerView.setInfoMap2(null);
                            pickerView.runExpandAnimation(true);
                        }
                    } else if (position == 10)
                    {
                        pickerView.setTag(position);
                        pickerView.setInfoMap1(generateUsage());
                        pickerView.setInfoMap2(null);
                        pickerView.runExpandAnimation(true);
                    } else if (position == 11)
                    {
                        pickerView.setTag(position);
                        pickerView.setInfoMap1(generateCondition());
                        pickerView.setInfoMap2(null);
                        pickerView.runExpandAnimation(true);
                    } else if (position == 12)
                    {
                        pickerView.setTag(position);
                        pickerView.setInfoMap1(generateEmissionStandar());
                        pickerView.setInfoMap2(null);
                        pickerView.runExpandAnimation(true);
                    }
                }
            }
        });

        brandPort = new BrandPort(getActivity(), false, true);
        rootLayout.addView(brandPort);
        brandPort.setBrandChoseCallBack(new BrandPort.BrandChoseCallBack()
        {
            @Override
            public void onBrandSelected(BrandInfo brand, SerialInfo serial, ModelInfo model)
            {
                // Empty names and zero ids stand for a level the user did not pick, so the title
                // rules below can test the ids alone.
                String brandName = "", serialName = "", modelName = "";
                int brandId = 0, serialId = 0, modelId = 0;
                if (brand != null)
                {
                    brandName = brand.getBrandName();
                    brandId = brand.getBrandId();
                }
                if (serial != null)
                {
                    serialName = serial.getSerialName();
                    serialId = serial.getSerialId();
                }
                if (model != null)
                {
                    modelName = model.getModelName();
                    modelId = model.getModelId();
                }
                String title = "";
                // Nothing picked gives "全部品牌"; brand only gives brandName; brand and serial give
                // the two names joined; all three give all three joined. Any other id combination
                // leaves the title empty.
                if (brandId + serialId + modelId == 0) title = "全部品牌";
                else if (brandId > 0 && serialId <= 0 && modelId <= 0) title = brandName;
                else if (brandId > 0 && serialId > 0 && modelId <= 0) title = brandName + serialName;
                else if (brandId > 0 && serialId > 0 && modelId > 0) title = brandName + serialName + modelName;
                // A modelId of 0 is stored as is; checkDataAvailable later rejects it with
                // "请选择车辆信息".
                adapter.carSourceComplex.setModelId(modelId);
                adapter.carSourceComplex.setCarTitle(title);
            }

            @Override
            public void onDismiss()
            {
                // The list refresh and the valuation attempt wait until the panel closes rather
                // than running on each selection.
                adapter.notifyDataSetChanged();
                checkShouldshowEvalPrice();
            }
        });

        locationPort = new LocationPort(getActivity(), false);
        rootLayout.addView(locationPort);
        locationPort.setRegionChoseCallBack(new LocationPort.RegionChoseCallBack()
        {
            @Override
            public void onRegionSelected(int regions1, int region2, String name1, String name2)
            {
                Log.i("locationport", "" + name1 + regions1 + name2 + region2);
                // Both ids 0 gives "全国", region2 0 gives name1, otherwise name2. cityId takes
                // region2, so a first-level-only choice stores 0 and fails the city check when
                // publishing.
                String cityName = regions1 + region2 == 0 ? "全国" : (region2 == 0 ? name1 : name2);
                adapter.carSourceComplex.setCityName(cityName);
                adapter.carSourceComplex.setCityId(region2);
                adapter.notifyDataSetChanged();
                // City is one of the valuation inputs, so a new lookup is attempted with the
                // updated model.
                checkShouldshowEvalPrice();
            }
        });
        pickerView = new PickerView(getActivity());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gravity BOTTOM anchors the picker to the bottom edge of the root layout.
        lp.gravity = Gravity.BOTTOM;
        rootLayout.addView(pickerView, lp);
        pickerView.setPickerChoseCallBack(new PickerView.PickerChoseCallBack()
        {
            @Override
            public void onPickerSelected(int tag, String field1, String field2, String value1, String value2)
            {
                if (tag == 3)
                {
                    adapter.carSourceComplex.setCarColor(field1);
                    adapter.notifyDataSetChanged();
                } else if (tag == 4)
                {
                    adapter.carSourceComplex.setUpholsteryColor(field1);
                    adapter.notifyDataSetChanged();
                } else if (tag == 6)
                {
                    // Stored as year-month from the picker values, for example "Y-6", because
                    // generateMonths gives unpadded month numbers.
                    adapter.carSourceComplex.setRegisteDate(value1 + "-" + value2);
                    int year = Integer.parseInt(value1);
                    // Inspection default: diff is years since registration. Above 6 or odd gives
                    // next year, even gives two years ahead; for example 3 years gives Y+1, 4
                    // years gives Y+2, and 0 (registered this year) gives Y+2, all in the
                    // registration month.
                    int diff = getCurrentYear() - year;
                    if (diff > 6) adapter.carSourceComplex.setVerificationDate((getCurrentYear() + 1) + "-" + value2);
                    else
                    {
                        if (diff % 2 == 1)
                        {
                            adapter.carSourceComplex.setVerificationDate((getCurrentYear() + 1) + "-" + value2);
                        } else
                        {
                            adapter.carSourceComplex.setVerificationDate((getCurrentYear() + 2) + "-" + value2);
                        }
                    }
                    // Insurance defaults to next year in the same month and tax to next year;
                    // choosing rows 7 to 9 afterwards overwrites these defaults.
                    adapter.carSourceComplex.setSALIDate((getCurrentYear() + 1) + "-" + value2);
                    adapter.carSourceComplex.setTaxDate(getCurrentYear() + 1);
                    adapter.notifyDataSetChanged();
                    // Registration date is a valuation input, so a new lookup is attempted.
                    checkShouldshowEvalPrice();
                } else if (tag == 7)
                {
                    adapter.carSourceComplex.setVerificationDate(value1 + "-" + value2);
                    adapter.notifyDataSetChanged();
                } else if (tag == 8)
                {
                    adapter.carSourceComplex.setSALIDate(value1 + "-" + value2);
                    adapter.notifyDataSetChanged();
                } else if (tag == 9)
                {
                    // Tax expiry is kept as an integer year; the month column is not offered for
                    // this tag.
                    adapter.carSourceComplex.setTaxDate(Integer.parseInt(value1));
                    adapter.notifyDataSetChanged();
                } else if (tag == 10)
                {
                    adapter.carSourceComplex.setCarUse(field1);
                    adapter.notifyDataSetChanged();
                } else if (tag == 11)
                {
                    adapter.carSourceComplex.setCarCondition(field1);
                    adapter.notifyDataSetChanged();
                } else if (tag == 12)
                {
                    adapter.carSourceComplex.setEmissionStandard(field1);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        options.inSampleSize = 2;

    }

    /**
     * Body colour choices; every entry uses the same text as key and value.
     */
    private ArrayList<Dictionary> generateColors()
    {
        ArrayList<Dictionary> list = new ArrayList<>();
        Dictionary d = new Dictionary();
        d.setKey("黑色");
        d.setValue("黑色");
        list.add(d);
        d = new Dictionary();
        d.setKey("银灰色");
        d.setValue("银灰色");
        list.add(d);
        d = new Dictionary();
        d.setKey("深灰色");
        d.setValue("深灰色");
        list.add(d);
        d = new Dictionary();
        d.setKey("白色");
        d.setValue("白色");
        list.add(d);
        d = new Dictionary();
        d.setKey("红色");
        d.setValue("红色");
        list.add(d);
        d = new Dictionary();
        d.setKey("蓝色");
        d.setValue("蓝色");
        list.add(d);
        d = new Dictionary();
        d.setKey("香槟色");
        d.setValue("香槟色");
        list.add(d);
        d = new Dictionary();
        d.setKey("绿色");
        d.setValue("绿色");
        list.add(d);
        d = new Dictionary();
        d.setKey("黄色");
        d.setValue("黄色");
        list.add(d);
        d = new Dictionary();
        d.setKey("橙色");
        d.setValue("橙色");
        list.add(d);
        d = new Dictionary();
        d.setKey("紫色");
        d.setValue("紫色");
        list.add(d);
        d = new Dictionary();
        d.setKey("咖啡色");
        d.setValue("咖啡色");
        list.add(d);
        d = new Dictionary();
        d.setKey("多彩色");
        d.setValue("多彩色");
        list.add(d);
        return list;
    }

    /**
     * Upholstery choices, dark and light; key and value are the same text.
     */
    private ArrayList<Dictionary> generateUpholsteryColor()
    {
        ArrayList<Dictionary> list = new ArrayList<>();
        Dictionary d = new Dictionary();
        d.setKey("深色");
        d.setValue("深色");
        list.add(d);
        d = new Dictionary();
        d.setKey("浅色");
        d.setValue("浅色");
        list.add(d);
        return list;
    }

    /**
     * Builds count years counting down from the current year plus offset; the key has a 年 suffix
     * and the value holds bare digits, which onPickerSelected later parses with Integer.parseInt.
     * Example: count 3, offset 0 gives Y, Y-1, Y-2.
     */
    private ArrayList<Dictionary> generateLastYears(int count, int offset)
    {
        ArrayList<Dictionary> list = new ArrayList<>();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        year += offset;
        for (int i = 0; i < count; i++)
        {
            Dictionary d = new Dictionary();
            d.setKey((year - i) + "年");
            d.setValue((year - i) + "");
            list.add(d);
        }
        return list;
    }

    /**
     * Read fresh on each call; the date defaults in onPickerSelected use it.
     */
    private int getCurrentYear()
    {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        return year;
    }

    /**
     * Months 1 to 12 without zero padding; keys carry a 月 suffix and values are the bare number.
     */
    private ArrayList<Dictionary> generateMonths()
    {
        ArrayList<Dictionary> list = new ArrayList<>();
        for (int i = 0; i < 12; i++)
        {
            Dictionary d = new Dictionary();
            d.setKey((i + 1) + "月");
            d.setValue((i + 1) + "");
            list.add(d);
        }
        return list;
    }

    /**
     * Usage choices; key and value are the same text, and the picker's field1 is stored as the
     * car's usage.
     */
    private ArrayList<Dictionary> generateUsage()
    {
        ArrayList<Dictionary> list = new ArrayList<>();
        Dictionary d = new Dictionary();
        d.setKey("非运营");
        d.setValue("非运营");
        list.add(d);
        d = new Dictionary();
        d.setKey("运营");
        d.setValue("运营");
        list.add(d);
        d = new Dictionary();
        d.setKey("营转非");
        d.setValue("营转非");
        list.add(d);
        d = new Dictionary();
        d.setKey("其他");
        d.setValue("其他");
        list.add(d);
        return list;
    }

    /**
     * Condition choices, from no accident to flooded; key and value are the same text.
     */
    private ArrayList<Dictionary> generateCondition()
    {
        ArrayList<Dictionary> list = new ArrayList<>();
        Dictionary d = new Dictionary();
        d.setKey("无事故");
        d.setValue("无事故");
        list.add(d);
        d = new Dictionary();
        d.setKey("轻微");
        d.setValue("轻微");
        list.add(d);
        d = new Dictionary();
        d.setKey("重大");
        d.setValue("重大");
        list.add(d);
        d = new Dictionary();
        d.setKey("水浸");
        d.setValue("水浸");
        list.add(d);
        return list;
    }

    /**
     * Emission standard choices, levels one to five; key and value are the same text.
     */
    private ArrayList<Dictionary> generateEmissionStandar()
    {
        ArrayList<Dictionary> list = new ArrayList<>();
        Dictionary d = new Dictionary();
        d.setKey("国一");
        d.setValue("国一");
        list.add(d);
        d = new Dictionary();
        d.setKey("国二");
        d.setValue("国二");
        list.add(d);
        d = new Dictionary();
        d.setKey("国三");
        d.setValue("国三");
        list.add(d);
        d = new Dictionary();
        d.setKey("国四");
        d.setValue("国四");
        list.add(d);
        d = new Dictionary();
        d.setKey("国五");
        d.setValue("国五");
        list.add(d);
        return list;
    }

    @Override
    public void onClick(View v)
    {
        // The footer confirm button is the only view handled here.
        switch (v.getId())
        {
            case R.id.departcart_footer_confirm:
                // A tap on the button leaves the focus in the field being typed in; clearing it
                // writes that field to the model.
                listView.clearFocus();
                // Each failing check in checkDataAvailable has already shown its own hint, so a
                // false result needs no further message here.
                if (checkDataAvailable())
                {
                    showProgressHUD("加载中");
                    // getPostParam parses every photo's upload reply, so it has to run after
                    // validation has confirmed that all photos are in status 2.
                    String param = getPostParam();
                    HttpUtil.post(getActivity(), API.PM_Value_PostCarSourceInfo, param,
                            new HttpUtil.HttpInterface()
                            {
                                @Override
                                public void onResponsed(String responseString)
                                {
                                    try
                                    {
                                        JSONObject jsonObject = new JSONObject(responseString);
                                        // ret equal to 1 counts as success; any other value or an
                                        // unparsable reply shows the failure dialog.
                                        if (jsonObject.getInt("ret") == 1)
                                        {
                                            // The analytics event tells an edit apart from a new
                                            // listing by defaultCarId.
                                            if (defaultCarId > 0)
                                                MobclickAgent.onEvent(getActivity(), "umeng_depart_changeInfo_car");
                                            else MobclickAgent.onEvent(getActivity(), "umeng_depart_car");
                                            DialogUtil.showDialog(getActivity(), "发布成功", "确定",
                                                    new DialogInterface.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            // Confirming the success dialog leaves through
                                                            // back(), which first closes an open brand or
                                                            // location panel.
                                                            back();
                                                        }
                                                    });
                                        } else
                                        {
                                            DialogUtil.showDialog(getActivity(), "发布失败", "确定", null);
                                        }
                                    } catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                        DialogUtil.showDialog(getActivity(), "发布失败", "确定", null);
                                    }

                                }

                                @Override
                                public void onErrors(VolleyError volleyError)
                                {
                                    DialogUtil.showDialog(getActivity(), "发布失败", "确定", null);
                                }

                                @Override
                                public void onFinal()
                                {
                                    // onFinal hides the progress HUD however the request ended.
                                    dismissProgressHUD();
                                }
                            });
                }
                break;
        }
    }

    /**
     * Adds picked photos to the header in status 0 and schedules an upload. Tag 65537 adds every
     * path in the list; 65536 adds only the first. Any other tag adds nothing but still schedules
     * startUpload for photos already waiting.
     */
    public void receivePhotos(ArrayList<String> photoUrls, int tag)
    {
        Log.i("photoPicker", "" + photoUrls + " and tag: " + tag);
        Date nowDate = new Date();
        if (tag == 65537)
        {
            for (String url : photoUrls)
            {
                ImageUploadModel model = new ImageUploadModel();
                model.setPath(url);
                model.setUplodStatus(0);
                // The upload tag is the current time in milliseconds plus a random 0 to 99.
                model.setTag(nowDate.getTime() + new Random().nextInt(100));
                uploadHeader.uploadList.add(model);
            }
            uploadHeader.notifyData();
        } else if (tag == 65536)
        {
            ImageUploadModel model = new ImageUploadModel();
            model.setPath(photoUrls.get(0));
            model.setUplodStatus(0);
            model.setTag(nowDate.getTime() + new Random().nextInt(100));
            uploadHeader.uploadList.add(model);
            uploadHeader.notifyData();
        }
        // After 200 ms startUpload begins with the first waiting photo; later photos follow
        // through its success callback.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                startUpload(uploadHeader.uploadList);
            }
        }, 200);
    }

    /**
     * Replaces the header's list with a fresh copy of the edited models and redraws it; no upload
     * is started from here.
     */
    public void modelAfterEdit(ArrayList<ImageUploadModel> models)
    {
        uploadHeader.uploadList = new ArrayList<>();
        uploadHeader.uploadList.addAll(models);
        uploadHeader.notifyData();
    }

    /**
     * Uploads at most one photo per call: the first status-0 item is set to 1, decoded and posted,
     * then the loop breaks. The success callback stores the reply, sets status 2 and calls
     * startUpload again, so photos go one after another until none is waiting. The error callback
     * resets the photo to 0 and does not continue the chain.
     */
    private void startUpload(final ArrayList<ImageUploadModel> models)
    {
        for (final ImageUploadModel model : models)
        {
            if (model.getUplodStatus() != 0) continue;
            // indexOf finds the same position in the header list, so only that row is redrawn.
            final int index = models.indexOf(model);
            ImageUploadModel m = uploadHeader.uploadList.get(index);
            m.setUplodStatus(1);
            uploadHeader.uploadList.set(index, m);
            uploadHeader.notifyData(index);

            String postImageUrl = String.format(API.requestURL, API.PM_Value_PostPic);
            // Decoded with the shared options at half width and height before posting.
            Bitmap imageToUpload = BitmapFactory.decodeFile(model.getPath(), options);
            HttpUtil.postImageDataWithPath(getActivity(), postImageUrl, imageToUpload, new ResponseListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    Log.i("HttpUtil", error.toString());
                    // Back to 0, so a later startUpload call, for example from the next
                    // receivePhotos, picks this photo up again.
                    model.setUplodStatus(0);
                    uploadHeader.notifyData(models.indexOf(model));
                    DialogUtil.showDialog(getActivity(), "网络连接失败。", "我知道了", null);
                }

                @Override
                public void onResponse(Object response)
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject((String) response);
                        // The "data" string is kept as the upload result; getPostParam later
                        // parses it as a JSON photo object.
                        String responsePath = jsonObject.getString("data");
                        Log.i("HttpUtil", "上传成功" + responsePath);
                        int index = models.indexOf(model);
                        ImageUploadModel m = uploadHeader.uploadList.get(index);
                        m.setUploadResult(responsePath);
                        m.setUplodStatus(2);
                        uploadHeader.uploadList.set(index, m);
                        uploadHeader.notifyData(index);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                        DialogUtil.showDialog(getActivity(), "网络连接失败。", "我知道了", null);
                        dismissProgressHUD();
                    }
                    // Runs after a good reply and after a parse failure alike, moving on to the
                    // next waiting photo.
                    startUpload(uploadHeader.uploadList);
                }
            });
            break;
        }
    }

    /**
     * Runs the checks in a fixed order and shows a hint for the first one that fails; the
     * valuation checks return false at once, the rest set result to false.
     */
    private boolean checkDataAvailable()
    {
        CarSourceComplex carSourceComplex = adapter.carSourceComplex;

        boolean result = true;
        // The minimum photo count comes from the header; photos still uploading count toward it
        // here but are rejected by the final status loop.
        if (uploadHeader.uploadList.size() < uploadHeader.minUploadCount)
        {
            WarningHint.showInLayout(rootLayout, getActivity(), String.format("最少上传%s张照片", uploadHeader.minUploadCount));
            result = false;
        } else if (carSourceComplex.getModelId() <= 0)
        {
            WarningHint.showInLayout(rootLayout, getActivity(), "请选择车辆信息");
            result = false;
        } else if (carSourceComplex.getCityId() <= 0)
        {
            WarningHint.showInLayout(rootLayout, getActivity(), "请选择所在城市");
            result = false;
        } else if (carSourceComplex.getDrivingMileage().length() == 0 ||
                parseMileage(carSourceComplex.getDrivingMileage()) <= 0)
        {
            WarningHint.showInLayout(rootLayout, getActivity(), "请输入正确的里程");
            result = false;
        } else
        {
            if (carSourceComplex.getCarColor().length() <= 0)
            {
                WarningHint.showInLayout(rootLayout, getActivity(), "请选择车身颜色");
            }
            if (carSourceComplex.getUpholsteryColor().length() <= 0)
            {
                WarningHint.showInLayout(rootLayout, getActivity(), "请选择内饰颜色");
            }
            if (carSourceComplex.getRegisteDate().length() <= 0)
            {
                WarningHint.showInLayout(rootLayout, getActivity(), "请选择上牌时间");
                result = false;
            } else if (carSourceComplex.getVerificationDate().length() <= 0)
            {
                WarningHint.showInLayout(rootLayout, getActivity(), "请选择年检到期时间");
                result = false;
            } else if (carSourceComplex.getSALIDate().length() <= 0)
            {
                WarningHint.showInLayout(rootLayout, getActivity(), "请选择交强险到期时间");
                result = false;
            } else if (carSourceComplex.getTaxDate() <= 0)
            {
                WarningHint.showInLayout(rootLayout, getActivity(), "请选择车船税到期时间");
                result = false;
            } else if (carSourceComplex.getCarUse().length() <= 0)
            {
                WarningHint.showInLayout(rootLayout, getActivity(), "请选择原车用途");
                result = false;
            } else if (carSourceComplex.getCarCondition().length() <= 0)
            {
                WarningHint.showInLayout(rootLayout, getActivity(), "请选择车况");
                result = false;
            } else if (carSourceComplex.getSalePrice() <= 0)
            {
                WarningHint.showInLayout(rootLayout, getActivity(), "销售价不能为0");
                result = false;
            } else if (carSourceComplex.getSalePrice() > 1000)
            {
                WarningHint.showInLayout(rootLayout, getActivity(), "销售价不能大于 1000 万");
                result = false;
            } else if (carSourceComplex.getWholesalePrice() <= 0)
            {
                WarningHint.showInLayout(rootLayout, getActivity(), "批发价不能为0");
                result = false;
            } else if (carSourceComplex.getWholesalePrice() > 1000)
            {
                WarningHint.showInLayout(rootLayout, getActivity(), "批发价不能大于 1000 万");
                result = false;
            } else if (adapter.getEvalPrice() == null)
            {
                WarningHint.showInLayout(rootLayout, getActivity(), "报价参数有误");
                result = false;
            } else
            {
                if (adapter.getEvalPrice() != null)
                {
                    // Status "1" means a valuation came back; the wholesale price may not exceed
                    // the first entry's dealer_low_sold_price (for example 12.5 against 11.0 is
                    // rejected). Otherwise an error_code other than "1" shows the reply's own
                    // error_msg.
                    if (adapter.getEvalPrice().getStatus().equals("1"))
                    {
                        float evalPrice = (float) adapter.getEvalPrice().getEval_prices().get(0).getDealer_low_sold_price();
                        if (evalPrice < carSourceComplex.getWholesalePrice())
                        {
                            WarningHint.showInLayout(rootLayout, getActivity(), "批发价不能高于个人交易价最高价");
                            return false;
                        }
                    } else if (!adapter.getEvalPrice().getError_code().equals("1"))
                    {
                        WarningHint.showInLayout(rootLayout, getActivity(), adapter.getEvalPrice().getError_msg());
                        return false;
                    }
                }
                // Contact name, phone format and description length are checked only after the
                // valuation checks pass.
                if (carSourceComplex.getLinkMan().length() <= 0)
                {
                    WarningHint.showInLayout(rootLayout, getActivity(), "联系人不能为空");
                    result = false;
                } else if (!AppUtils.isMobileNum(carSourceComplex.getLinkPhone()))
                {
                    WarningHint.showInLayout(rootLayout, getActivity(), "联系电话格式有误");
                    result = false;
                } else if (carSourceComplex.getDescription().length() < 10)
                {
                    WarningHint.showInLayout(rootLayout, getActivity(), "最少输入10字符车辆概述");
                    result = false;
                } else if (carSourceComplex.getDescription().length() > 400)
                {
                    WarningHint.showInLayout(rootLayout, getActivity(), "输入的车辆概述字数超出");
                    result = false;
                } else for (ImageUploadModel model : uploadHeader.uploadList)
                {
                    if (model.getUplodStatus() != 2)
                    {
                        WarningHint.showInLayout(rootLayout, getActivity(), "请等待图片上传完毕");
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the parsed number, or 0 when the text is not a number: "12.5" gives 12.5, "" gives
     * 0.
     */
    private float parseMileage(String mileage)
    {
        try
        {
            return Float.parseFloat(mileage);
        } catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * Builds the JSON request body. Each photo's stored reply loses the base URL plus
     * "UploadFiles" and every "_m" before Gson parses it into a CarPhoto. replaceAll treats both
     * as regular expressions, so a dot in the base URL matches any character.
     */
    private String getPostParam()
    {
        Gson gson = new Gson();
        CarSourceComplex carSourceComplex = adapter.carSourceComplex;
        ArrayList<CarSourceComplex.CarPhoto> photoList = new ArrayList<>();
        for (ImageUploadModel model : uploadHeader.uploadList)
        {
            String json = model.getUploadResult();
            json = json.replaceAll(API.BashUrl + "UploadFiles", "").replaceAll("_m", "");
            CarSourceComplex.CarPhoto carPhoto = gson.fromJson(json, CarSourceComplex.CarPhoto.class);
            photoList.add(carPhoto);
        }
        carSourceComplex.setCarPhotoList(photoList);
        // The first entry of uploadList becomes the default picture, so the list order decides it;
        // get(0) throws on an empty list, and validation runs first.
        CarSourceComplex.CarPhoto defaultPhoto = photoList.get(0);
        carSourceComplex.setDefaultPhoto(defaultPhoto.getPicturePath());
        String json = gson.toJson(carSourceComplex);
        return json;
    }

    /**
     * Loads an existing listing into the form. Its photos enter the header in status 2, with the
     * Gson JSON of each photo as the upload result, so getPostParam parses them the same way as
     * fresh uploads.
     */
    private void requestCarComplex()
    {
        // The car id is sent as a JSON string value, for example {"CarId":"42"}.
        String param = String.format("{\"CarId\":\"%s\"}", defaultCarId);
        HttpUtil.post(getActivity(), API.PM_Value_GetCarSourceInfo, param, new HttpUtil.HttpInterface()
        {
            @Override
            public void onResponsed(String responseString)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.getInt("ret") == 1)
                    {
                        JSONObject result = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        CarSourceComplex carSourceInfo = gson.fromJson(result.toString(), CarSourceComplex.class);
                        // The reply carries a city id; the displayed name is looked up locally
                        // from that id.
                        carSourceInfo.setCityName(AppUtils.getCityNameByCityid(carSourceInfo.getCityId()));
                        ArrayList<CarSourceComplex.CarPhoto> CarPhotoList = carSourceInfo.getCarPhotoList();
                        for (CarSourceComplex.CarPhoto photo : CarPhotoList)
                        {
                            ImageUploadModel model = new ImageUploadModel();
                            model.setPath(photo.getPicturePath());
                            model.setUplodStatus(2);
                            model.setUploadResult(gson.toJson(photo));
                            uploadHeader.uploadList.add(model);
                        }
                        uploadHeader.notifyData();
                        // The adapter's model is replaced as a whole; the callbacks read
                        // adapter.carSourceComplex on each call, so they work on the loaded object
                        // from here on.
                        adapter.setCarSourceComplex(carSourceInfo);
                        adapter.notifyDataSetChanged();
                        checkShouldshowEvalPrice();
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            // A network error leaves the form empty, with no message to the user.
            @Override
            public void onErrors(VolleyError volleyError)
            {
            }

            @Override
            public void onFinal()
            {
            }
        });
    }

    /**
     * Closes an open brand panel first, then an open location panel, and leaves the screen only
     * when neither is open; the bottom picker is not checked here.
     */
    @Override
    public void back()
    {
        if (brandPort != null && brandPort.isExpand())
            brandPort.runExpandAnimation(false);
        else if (locationPort != null && locationPort.isExpand())
            locationPort.runExpandAnimation(false);
        else super.back();
    }

    /**
     * Starts a valuation only when model, registration date, a non-zero mileage and city are all
     * set, and returns true when it does. Unparsable mileage returns false at once. A null mileage
     * leaves miles at 0, which also returns false.
     */
    private boolean checkShouldshowEvalPrice()
    {
        if (adapter.carSourceComplex != null)
        {
            float miles = 0;
            if (adapter.carSourceComplex.getDrivingMileage() != null)
                try
                {
                    miles = Float.parseFloat(adapter.carSourceComplex.getDrivingMileage());
                } catch (Exception e)
                {
                    e.printStackTrace();
                    return false;
                }
            if (adapter.carSourceComplex.getModelId() <= 0 ||
                    adapter.carSourceComplex.getRegisteDate() == null ||
                    adapter.carSourceComplex.getRegisteDate().length() == 0 ||
                    miles == 0 || adapter.carSourceComplex.getCityId() <= 0)
                return false;
            requestEvalPrice(adapter.carSourceComplex);
            return true;
        }
        return false;
    }

    /**
     * Builds the price-lookup query from model, registration date, whole mileage and city id. A
     * successful reply is stored on the adapter. Parse and network failures clear it, so
     * publishing stops at the "报价参数有误" check.
     */
    private void requestEvalPrice(CarSourceComplex carSourceComplex)
    {
        // The base address comes from the "obbetix.server" system property, with the fixed address
        // as the default when the property is unset.
        String url = System.getProperty("obbetix.server", "http://api.che300.com/") + "service/getUsedCarPrice?token=YOUR_CHE300_TOKEN";
        url += String.format("&modelId=%d", carSourceComplex.getModelId());
        String regDate = carSourceComplex.getRegisteDate();
        // Dates longer than 7 characters are split on "/" and cut to year-month, for example
        // yyyy/mm/dd becomes yyyy-mm; picker dates such as "Y-6" are at most 7 characters and pass
        // unchanged.
        if (regDate.length() > 7)
        {
            String[] arr = regDate.split("/");
            regDate = arr[0] + "-" + arr[1];
        }
        url += String.format("&regDate=%s", regDate);
        // Mileage is cut to an integer, so "12.9" is sent as 12.
        url += String.format("&mile=%d", (int) Float.parseFloat(carSourceComplex.getDrivingMileage()));
        url += String.format("&zone=%d", carSourceComplex.getCityId());
        HttpUtil.get(getActivity(), url, new HttpUtil.HttpInterface()
        {
            @Override
            public void onResponsed(String responseString)
            {
                try
                {
                    JSONObject object = new JSONObject(responseString);
                    Gson gson = new Gson();
                    EvalPrice evalPrice = gson.fromJson(object.toString(), EvalPrice.class);
                    // The whole reply is stored, including status, error_code and error_msg, which
                    // checkDataAvailable reads when publishing.
                    adapter.setEvalPrice(evalPrice);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    adapter.setEvalPrice(null);
                }
            }

            @Override
            public void onErrors(VolleyError volleyError)
            {
                adapter.setEvalPrice(null);
            }

            @Override
            public void onFinal()
            {
            }
        });
    }
}
