/*
 * Builds a form screen for publishing a wholesale car listing, or for editing one passed in under
 * the "expressInfo" argument, with a photo-upload header, a list of field rows and overlay pickers
 * for brand, region, registration date and emission standard. Picker callbacks write into the
 * adapter's DepartSaleModel and refresh the list. After a brand, region or date choice, if model,
 * date, mileage and city are all set, the screen fetches a price evaluation that the adapter then
 * holds. Photos are uploaded one at a time through uploadHeader.uploadList, and each entry's
 * status moves from 0 to 1 to 2. On confirm the form is validated, the upload results become the
 * model's photo list, and the model is posted as JSON.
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
import obbetix.model.CarExpressWholeSale;
import obbetix.model.CarSourceComplex;
import obbetix.model.DepartSaleModel;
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
 * Acts as the click listener for the footer confirm button; receivePhotos and modelAfterEdit are
 * public so photo choices and edits can be handed in from outside this class.
 */
public class DepartSaleFragment extends BaseFragment implements View.OnClickListener {
    private ListView listView;
    private ArrayList<String> titleList;
    private DepartSaleAdapter adapter;
    private UploadHeader uploadHeader;
    private PickerView pickerView;
    private LocationPort locationPort;
    private BrandPort brandPort;
    /**
     * Non-null only when editing an existing listing; set in onCreateView from the fragment
     * arguments.
     */
    CarExpressWholeSale expressInfo;
    /**
     * Shared decode options for every upload; initSubViews sets inSampleSize to 2, so each photo
     * is decoded at half its width and height, a quarter of the pixels.
     */
    BitmapFactory.Options options = new BitmapFactory.Options();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_depart_car, container, false);

        // getArguments() must be non-null here; a missing "expressInfo" entry means a new listing,
        // while a present one switches the title and prefills the form.
        CarExpressWholeSale express = getArguments().getParcelable("expressInfo");
        if (express != null) {
            setNavTitle(rootView, "急批发布(修改)", true);
            expressInfo = express;
        } else {
            setNavTitle(rootView, "急批发布", true);
        }
        initSubViews(rootView);

        // Copies the listing into a fresh model; mileage arrives as a string on the listing and is
        // parsed to a float here.
        if (expressInfo != null) {
            Gson gson = new Gson();
            DepartSaleModel departSaleModel = new DepartSaleModel();
            departSaleModel.setCityId(expressInfo.getCityId());
            departSaleModel.setCityName(AppUtils.getCityNameByCityid(expressInfo.getCityId()));
            departSaleModel.setSerialId(expressInfo.getSerialId());
            departSaleModel.setSerialName(expressInfo.getSerialName());
            departSaleModel.setDealerId(expressInfo.getDealerId());
            departSaleModel.setSalePrice(expressInfo.getSalePrice());
            departSaleModel.setDrivingMileage(Float.parseFloat(expressInfo.getDrivingMileage()));
            departSaleModel.setRegistrationDate(expressInfo.getRegistrationDate());
            departSaleModel.setInputer(expressInfo.getInputer());
            departSaleModel.setLinkPhone(expressInfo.getLinkPhone());
            departSaleModel.setDescription(expressInfo.getDescription());
            departSaleModel.setModelId(expressInfo.getModelId());
            departSaleModel.setEmissionStandard(expressInfo.getEmissionStandard());
            departSaleModel.setExpressId(expressInfo.getExpressId());

            //设置浏览图片的数据
            ArrayList<CarSourceComplex.CarPhoto> carPhotoList = new ArrayList<>();
            for (CarExpressWholeSale.PhotoEntity item : expressInfo.getPhoto()) {
                CarSourceComplex.CarPhoto carPhoto = new CarSourceComplex.CarPhoto();
                carPhoto.setPicturePath(item.getPicturePath());
                carPhoto.setMd5(item.getMd5());
                carPhotoList.add(carPhoto);

                // Existing photos enter the header as already uploaded (status 2), so startUpload
                // skips them and checkDataAvailable accepts them; the entity serialised as JSON
                // becomes the upload result that getPostParam parses back into a CarPhoto.
                ImageUploadModel uploadModel = new ImageUploadModel();
                uploadModel.setPath(item.getPicturePath());
                uploadModel.setUplodStatus(2);
                uploadModel.setUploadResult(gson.toJson(item));
                uploadHeader.uploadList.add(uploadModel);
            }
            departSaleModel.setPhoto(carPhotoList);
            //接受数据并刷新
            adapter.departSaleModel = departSaleModel;
            adapter.notifyDataSetChanged();
            uploadHeader.notifyData();

            // Fetches the evaluation at once if the prefilled data already meets its conditions,
            // since submitting needs one.
            checkShouldshowEvalPrice();
        }

        return rootView;
    }

    private void initSubViews(View rootView) {
        // getRootLayout must run before rootLayout is used below to host the pickers and warning
        // hints.
        getActivity().getWindow().setBackgroundDrawableResource(R.drawable.blank);
        getRootLayout(rootView);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));
        listView = (ListView) rootView.findViewById(R.id.departcar_listview);
        // Any change of scroll state hides the keyboard.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                AppUtils.dismissKeyboard(getActivity());
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        //设置listFooter
        RelativeLayout footer = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.departcar_footer, null, false);
        // The footer confirm button is routed to this fragment's onClick.
        footer.findViewById(R.id.departcart_footer_confirm).setOnClickListener(this);
        listView.addFooterView(footer);

        //设置ListHeader
        uploadHeader = new UploadHeader(getActivity(), this);
        uploadHeader.minUploadCount = 1;   //设置头部上传的数量限制
        uploadHeader.maxUploadCount = 9;
        uploadHeader.setHintText();
        listView.addHeaderView(uploadHeader);


        // Row titles; their indexes are the positions onItemSelect switches on: 0 opens the brand
        // panel, 1 the region panel, 3 the date picker and 4 the emission picker.
        titleList = new ArrayList<>();
        titleList.add("车辆信息");
        titleList.add("所在地");
        titleList.add("里程");
        titleList.add("上牌时间");
        titleList.add("排放标准");
        titleList.add("批发价");
        titleList.add("估值参考");
        titleList.add("车辆概述");
        titleList.add("手机号");

        adapter = new DepartSaleAdapter(getActivity(), titleList);

        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        adapter.setDepartCarItemInterface(new DepartSaleAdapter.DepartCarItemInterface() {
            @Override
            public void onItemSelect(int position) {
                // -1 only closes the bottom picker; positions not listed here do nothing in this
                // callback.
                if (position == -1) {
                    if (pickerView.isExpand()) {
                        pickerView.runExpandAnimation(false);
                    }
                } else if (position == 0) {
                    // Toggles the brand panel and closes the bottom picker, so at most one of them
                    // stays open.
                    brandPort.runExpandAnimation(brandPort.isExpand() ? false : true);
                    if (pickerView.isExpand()) {
                        pickerView.runExpandAnimation(false);
                    }
                } else if (position == 1) {
                    locationPort.runExpandAnimation(locationPort.isExpand() ? false : true);
                    if (pickerView.isExpand()) {
                        pickerView.runExpandAnimation(false);
                    }
                } else if (position == 3) {
                    // The tag records which row opened the picker; onPickerSelected gets it back
                    // to tell a date choice from an emission choice.
                    pickerView.setTag(position);
                    // Twenty years counting back from the current one, paired with months 1 to 12.
                    pickerView.setInfoMap1(generateLastYears(20, 0));
                    pickerView.setInfoMap2(generateMonths());
                    pickerView.runExpandAnimation(true);
                } else if (position == 4) {
                    pickerView.setTag(position);
                    pickerView.setInfoMap1(generateEmissionStandar());
                    // A null second column leaves only the list of standards.
                    pickerView.setInfoMap2(null);
                    pickerView.runExpandAnimation(true);
                }
            }
        });
        //设置品牌选择器
        brandPort = new BrandPort(getActivity(), false, true);
        rootLayout.addView(brandPort);
        brandPort.setBrandChoseCallBack(new BrandPort.BrandChoseCallBack() {
            @Override
            public void onBrandSelected(BrandInfo brandInfo, SerialInfo serialInfo, ModelInfo modelInfo) {
                // Missing levels keep id 0 and an empty title, so the sum test below catches the
                // case where nothing was picked.
                String brandTitle = "";
                String serialTitle = "";
                String modelTitle = "";
                int brandId = 0;
                int serialId = 0;
                int modelId = 0;
                if (brandInfo != null) {
                    brandTitle = brandInfo.getBrandName();
                    brandId = brandInfo.getBrandId();
                }
                if (serialInfo != null) {
                    serialTitle = serialInfo.getSerialName();
                    serialId = serialInfo.getSerialId();
                }
                if (modelInfo != null) {
                    modelTitle = modelInfo.getModelName();
                    modelId = modelInfo.getModelId();
                }

                // The title follows the deepest level picked: a brand alone gives its name, brand
                // plus series joins two names, all three join three; an id mix outside these
                // cases, such as a series without a brand, leaves the title empty.
                String title = "";
                if (brandId + serialId + modelId == 0) {
                    title = "全部品牌";
                } else if (brandId > 0 && serialId <= 0 && modelId <= 0) {
                    title = brandTitle;
                } else if (brandId > 0 && serialId > 0 && modelId <= 0) {
                    title = brandTitle + serialTitle;
                } else if (brandId > 0 && serialId > 0 && modelId > 0) {
                    title = brandTitle + serialTitle + modelTitle;
                }

                // serialName stores the combined title shown in the row; the list is refreshed in
                // onDismiss, not here.
                adapter.departSaleModel.setModelId(modelId);
                adapter.departSaleModel.setSerialId(serialId);
                adapter.departSaleModel.setSerialName(title);
            }

            @Override
            public void onDismiss() {
                adapter.notifyDataSetChanged();
                checkShouldshowEvalPrice();
            }
        });

        //设置区域选择器
        locationPort = new LocationPort(getActivity(), false);
        rootLayout.addView(locationPort);
        locationPort.setRegionChoseCallBack(new LocationPort.RegionChoseCallBack() {
            @Override
            public void onRegionSelected(int groupPosition, int cityId, String provinceName, String cityName) {
                Log.i("locationport", provinceName + groupPosition + cityName + cityId);
                String cityStr = "";
                // With groupPosition and cityId both 0 the choice is the whole country, and cityId
                // 0 alone means a whole province; either way the stored cityId is 0, which
                // checkDataAvailable rejects and which keeps the evaluation from being requested.
                if (groupPosition + cityId == 0) cityStr = "全国";
                else if (cityId == 0) cityStr = provinceName;
                else cityStr = cityName;
                adapter.departSaleModel.setCityName(cityStr);
                adapter.departSaleModel.setCityId(cityId);

                adapter.notifyDataSetChanged();
                checkShouldshowEvalPrice();
            }
        });

        //设置选择器（上牌时间、排放标准）
        pickerView = new PickerView(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        // Anchored to the bottom of the root layout.
        rootLayout.addView(pickerView, params);
        pickerView.setPickerChoseCallBack(new PickerView.PickerChoseCallBack() {
            @Override
            public void onPickerSelected(int tag, String dictionaryTag1, String dictionaryTag2, String dictionaryValue1, String dictionaryValue2) {
                if (tag == 3) {
                    // Stores year and month joined by a dash, so year Y and month 3 give "Y-3";
                    // with a four-digit year this is at most 7 characters, so requestEvalPrice
                    // sends it unchanged.
                    adapter.departSaleModel.setRegistrationDate(dictionaryValue1 + "-" + dictionaryValue2);
                    adapter.notifyDataSetChanged();
                    checkShouldshowEvalPrice();
                } else if (tag == 4) {
                    // No evaluation request here, since emission standard is not one of the
                    // conditions in checkShouldshowEvalPrice.
                    adapter.departSaleModel.setEmissionStandard(dictionaryValue1);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        options.inSampleSize = 2;

        View leftView = rootView.findViewById(R.id.navigation_left);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation before leaving the screen through back().
                DialogUtil.showDialog(getActivity(), "是否退出急批发布?", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        back();
                    }
                }, "取消");

            }
        });
    }

    /**
     * Builds counts year entries starting at the current year shifted by lastYears and counting
     * down; with (20, 0) that is the current year and the 19 before it. The key is the label with
     * 年 and the value is the bare number.
     */
    private ArrayList<Dictionary> generateLastYears(int counts, int lastYears) {
        ArrayList<Dictionary> dictionaries = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        curYear = curYear + lastYears;
        for (int i = 0; i < counts; i++) {
            Dictionary dictionary = new Dictionary();
            dictionary.setKey((curYear - i) + "年");
            dictionary.setValue((curYear - i) + "");
            dictionaries.add(dictionary);
        }
        return dictionaries;
    }

    /**
     * Months 1 to 12 labelled with 月; the value has no leading zero, so March is "3".
     */
    private ArrayList<Dictionary> generateMonths() {
        ArrayList<Dictionary> dictionaries = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            Dictionary dictionary = new Dictionary();
            dictionary.setKey((i + 1) + "月");
            dictionary.setValue((i + 1) + "");
            dictionaries.add(dictionary);
        }
        return dictionaries;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.departcart_footer_confirm:
                // A tap on the button leaves the focus in the field being typed in; clearing it
                // writes that field to the model.
                listView.clearFocus();
                // Validation shows its own hint, so a failed check just stops here.
                if (!checkDataAvailable()) return;
                showProgressHUD("加载中");

                String param = getPostParam();
                HttpUtil.post(getActivity(), API.PM_Value_PostExpressWholesale, param, new HttpUtil.HttpInterface() {
                    @Override
                    public void onResponsed(String responseString) {

                        try {
                            JSONObject object = new JSONObject(responseString);
                            // Only ret equal to 1 counts as success; it records an analytics event
                            // and leaves the screen once the dialog is confirmed. Any other ret,
                            // an unparsable body or a network error shows the same failure dialog,
                            // and onFinal hides the progress indicator in all of these cases.
                            if (object.getInt("ret") == 1) {
                                MobclickAgent.onEvent(getActivity(), "umeng_express_wholesale_car");
                                DialogUtil.showDialog(getActivity(), "发布成功", "确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        back();
                                    }
                                });
                            } else {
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
                        dismissProgressHUD();
                    }
                });

                break;
        }
    }

    /**
     * Adds chosen photos as pending uploads (status 0) and then starts uploading. Tag 65537 adds
     * every path and 65536 only the first; for any other tag nothing is added, but the upload pass
     * still runs.
     */
    public void receivePhotos(ArrayList<String> photoPaths, int tag) {
        //保存已经选择到的数据并开始上传
        Log.i("photoPicker", photoPaths + " and tag: " + tag);
        Date nowDate = new Date();
        if (tag == 65537) {
            //多图确认，比如相册的多选
            for (String path : photoPaths) {
                //生成一个上传的模型。
                ImageUploadModel model = new ImageUploadModel();
                model.setPath(path);
                model.setUplodStatus(0);
                // The tag is the current time in milliseconds plus a random 0 to 99, so photos
                // added in one batch share the time part and differ only by the random part.
                model.setTag(nowDate.getTime() + new Random().nextInt(100));
                uploadHeader.uploadList.add(model);
            }
            uploadHeader.notifyData();
        } else if (tag == 65536) {
            //单图确认。比如拍照或者单图
            //只保留选择数组第一个。
            ImageUploadModel model = new ImageUploadModel();
            model.setPath(photoPaths.get(0));
            model.setUplodStatus(0);
            model.setTag(nowDate.getTime() + new Random().nextInt(100));
            uploadHeader.uploadList.add(model);
            uploadHeader.notifyData();
        }

        // The upload pass starts 200 ms later through a Handler on the calling thread's looper,
        // after the header has been refreshed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startUpload(uploadHeader.uploadList);
            }
        }, 200);
    }

    /**
     * Replaces the upload list with a new list holding the given models and refreshes the header;
     * no upload is started here.
     */
    public void modelAfterEdit(ArrayList<ImageUploadModel> modelArrayList) {
        uploadHeader.uploadList = new ArrayList<>();
        uploadHeader.uploadList.addAll(modelArrayList);
        uploadHeader.notifyData();
    }

    /**
     * Uploads at most one pending photo per call: it finds the first model with status 0, marks it
     * 1, sends it and breaks. Both response callbacks call this method again on
     * uploadHeader.uploadList, so uploads run one after another until no entry with status 0 is
     * left.
     */
    private void startUpload(ArrayList<ImageUploadModel> modelArrayList) {
        for (ImageUploadModel model : modelArrayList) {
            if (model.getUplodStatus() != 0) continue;

            //更改上传状态
            int index = modelArrayList.indexOf(model);
            ImageUploadModel transferModel = uploadHeader.uploadList.get(index);
            transferModel.setUplodStatus(1);   //transfer
            uploadHeader.uploadList.set(index, transferModel);
            uploadHeader.notifyData(index);

            //开始上传下一个
            String postImageUrl = String.format(API.requestURL, API.PM_Value_PostPic);

            // Decoded with the shared options, so the image sent is downsampled by 2.
            Bitmap imageToUpload = BitmapFactory.decodeFile(model.getPath(), options);
            HttpUtil.postImageDataWithPath(getActivity(), postImageUrl, imageToUpload, new ResponseListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed upload removes the photo from the list instead of retrying it, then
                    // moves on to the next pending one.
                    Log.i("HttpUtil", "" + error.toString());
                    DialogUtil.showDialog(getActivity(), "网络连接失败。", "我知道了", null);
                    uploadHeader.uploadList.remove(model);
                    uploadHeader.notifyData();
                    startUpload(uploadHeader.uploadList);
                }

                @Override
                public void onResponse(Object response) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) response);
                        String responsePath = jsonObject.getString("data");
                        Log.i("HttpUtil", "上传成功" + responsePath);

                        // On success the server's data string is stored as the upload result and
                        // the status becomes 2. A body that is not JSON or has no data shows the
                        // failure dialog and leaves the photo at status 1, which
                        // checkDataAvailable then refuses.
                        int index = modelArrayList.indexOf(model);
                        ImageUploadModel transferModel = uploadHeader.uploadList.get(index);
                        transferModel.setUploadResult(responsePath);
                        transferModel.setUplodStatus(2);   //upload success
                        uploadHeader.uploadList.set(index, transferModel);
                        uploadHeader.notifyData(index);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtil.showDialog(getActivity(), "网络连接失败。", "我知道了", null);
                        dismissProgressHUD();
                    }
                    //开始下一个上传
                    startUpload(uploadHeader.uploadList);
                }
            });

            break;
        }
    }

    /**
     * Checks the form in a fixed order, shows a hint for the first rule broken and returns false;
     * it returns true only when every rule passes.
     */
    private boolean checkDataAvailable() {
        DepartSaleModel model = adapter.departSaleModel;
        if (uploadHeader.uploadList.size() < uploadHeader.minUploadCount) {
            WarningHint.showInLayout(rootLayout, getActivity(), String.format("最少上传%s张照片", uploadHeader.minUploadCount));
            return false;
        } else if (model.getSerialId() <= 0) {
            WarningHint.showInLayout(rootLayout, getActivity(), "请选择车辆信息");
            return false;
        } else if (model.getCityId() <= 0) {
            WarningHint.showInLayout(rootLayout, getActivity(), "请选择所在城市");
            return false;
        } else if (model.getDrivingMileage() == 0) {
            WarningHint.showInLayout(rootLayout, getActivity(), "请输入正确的里程");
            return false;
        } else if (model.getRegistrationDate() == null || model.getRegistrationDate().length() <= 0) {
            WarningHint.showInLayout(rootLayout, getActivity(), "请选择上牌时间");
            return false;
        } else if (model.getEmissionStandard() == null || model.getEmissionStandard().length() == 0) {
            WarningHint.showInLayout(rootLayout, getActivity(), "请选择排放标准");
            return false;
        } else if (model.getSalePrice() <= 0) {
            WarningHint.showInLayout(rootLayout, getActivity(), "批发价不能为0");
            return false;
        } else if (model.getSalePrice() > 1000) {
            WarningHint.showInLayout(rootLayout, getActivity(), "批发价不能大于 1000 万");
            return false;
        } else if (adapter.getEvalPrice() == null) {
            WarningHint.showInLayout(rootLayout, getActivity(), "报价参数有误");
            return false;
        } else if (adapter.getEvalPrice() != null && !adapter.getEvalPrice().getStatus().equals("1") && !adapter.getEvalPrice().getError_code().equals("1")) {
            WarningHint.showInLayout(rootLayout, getActivity(), adapter.getEvalPrice().getError_msg());
            return false;
        } else if (adapter.getEvalPrice() != null && adapter.getEvalPrice().getStatus().equals("1")
                && adapter.getEvalPrice().getEval_prices().get(0).getDealer_low_sold_price() < model.getSalePrice()) {
            WarningHint.showInLayout(rootLayout, getActivity(), "批发价不能高于个人交易价最高价");
            return false;
        } else if (!AppUtils.isMobileNum(model.getLinkPhone())) {
            WarningHint.showInLayout(rootLayout, getActivity(), "联系电话格式有误");
            return false;
        } else if (model.getDescription() == null || model.getDescription().length() < 10) {
            WarningHint.showInLayout(rootLayout, getActivity(), "最少输入10字符车辆概述");
            return false;
        } else if (model.getDescription() != null && model.getDescription().length() > 400) {
            WarningHint.showInLayout(rootLayout, getActivity(), "输入的车辆概述字数超出");
            return false;
        } else {
            //检验图片上传状态
            for (ImageUploadModel modelItem : uploadHeader.uploadList) {
                if (modelItem.getUplodStatus() != 2) {
                    WarningHint.showInLayout(rootLayout, getActivity(), "请等待图片上传完毕");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Parses each upload result as JSON for a CarPhoto, sets that list on the adapter's model,
     * replacing any list set in onCreateView, and serialises the whole model as the request body.
     */
    private String getPostParam() {
        Gson gson = new Gson();
        final DepartSaleModel model = adapter.departSaleModel;
        ArrayList<CarSourceComplex.CarPhoto> photoList = new ArrayList<>();
        for (ImageUploadModel modelItem : uploadHeader.uploadList) {
            String jsonString = modelItem.getUploadResult();
            CarSourceComplex.CarPhoto photo = gson.fromJson(jsonString, CarSourceComplex.CarPhoto.class);
            photoList.add(photo);
        }
        model.setPhoto(photoList);
        String param = gson.toJson(model);
        return param;
    }

    @Override
    public void back() {
        if (brandPort != null && brandPort.isExpand()) {
            brandPort.runExpandAnimation(false);
        } else if (locationPort != null && locationPort.isExpand()) {
            locationPort.runExpandAnimation(false);
        } else {
            super.back();
        }

    }

    /**
     * Five fixed standards, 国一 to 国五, each with the same text as label and value, so the stored
     * emission standard is the text shown.
     */
    private ArrayList<Dictionary> generateEmissionStandar() {
        ArrayList<Dictionary> dictionaries = new ArrayList<>();
        Dictionary dictionary1 = new Dictionary();
        dictionary1.setKey("国一");
        dictionary1.setValue("国一");
        dictionaries.add(dictionary1);
        Dictionary dictionary2 = new Dictionary();
        dictionary2.setKey("国二");
        dictionary2.setValue("国二");
        dictionaries.add(dictionary2);
        Dictionary dictionary3 = new Dictionary();
        dictionary3.setKey("国三");
        dictionary3.setValue("国三");
        dictionaries.add(dictionary3);
        Dictionary dictionary4 = new Dictionary();
        dictionary4.setKey("国四");
        dictionary4.setValue("国四");
        dictionaries.add(dictionary4);
        Dictionary dictionary5 = new Dictionary();
        dictionary5.setKey("国五");
        dictionary5.setValue("国五");
        dictionaries.add(dictionary5);
        return dictionaries;
    }

    /**
     * Requests an evaluation only when model id and city id are positive, the registration date is
     * non-empty and mileage is above zero; it returns whether a request was sent.
     */
    private boolean checkShouldshowEvalPrice() {
        if (adapter.departSaleModel != null
                && adapter.departSaleModel.getModelId() > 0
                && adapter.departSaleModel.getRegistrationDate() != null && adapter.departSaleModel.getRegistrationDate().length() != 0
                && !(adapter.departSaleModel.getDrivingMileage() <= 0) && adapter.departSaleModel.getCityId() > 0
                ) {
            requestEvalPrice(adapter.departSaleModel);
            return true;
        } else {
            return false;
        }
    }

    private void requestEvalPrice(DepartSaleModel model) {
        // The base address comes from the obbetix.server system property, with a fixed default.
        String url = System.getProperty("obbetix.server", "http://api.che300.com/") + "service/getUsedCarPrice?token=YOUR_CHE300_TOKEN";
        url += String.format("&modelId=%d", model.getModelId());

        String regDate = model.getRegistrationDate();
        // A date longer than 7 characters is cut to year and month by splitting on "/", so a value
        // shaped "yyyy/mm/dd" becomes "yyyy-mm"; picker dates such as "Y-3" go as they are.
        if (regDate.length() > 7) {
            String[] dateAry = regDate.split("/");
            regDate = dateAry[0] + "-" + dateAry[1];
        }
        url += String.format("&regDate=%s", regDate);
        // Mileage is sent with one decimal, so 5 becomes "5.0"; the city id is sent as the zone.
        url += String.format("&mile=%.1f", model.getDrivingMileage());
        url += String.format("&zone=%d", model.getCityId());

        // Errors and unparsable responses clear the adapter's evaluation, so submitting stops at
        // the "报价参数有误" check.
        HttpUtil.get(getActivity(), url, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    Gson gson = new Gson();
                    // The whole reply is mapped to EvalPrice; the adapter keeps it for display and
                    // for the checks in checkDataAvailable.
                    EvalPrice evalPrice = gson.fromJson(object.toString(), EvalPrice.class);
                    adapter.setEvalPrice(evalPrice);
                } catch (JSONException e) {
                    e.printStackTrace();
                    adapter.setEvalPrice(null);
                }
            }

            @Override
            public void onErrors(VolleyError volleyError) {
                adapter.setEvalPrice(null);
            }

            @Override
            public void onFinal() {

            }
        });
    }
}
