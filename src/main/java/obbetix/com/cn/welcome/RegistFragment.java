/*
 * Runs a dealer registration form. The user fills in a name, phone, verification code and company
 * name, picks a city from an expandable region panel, and supplies two photos, each taken with the
 * camera or picked from the gallery. Requesting a code posts the phone number and starts a
 * 60-second countdown on the button, driven by a background thread that posts to a Handler.
 * Submitting validates the form, then runs three chained requests: upload the first photo, upload
 * the second, then post the registration JSON with both returned paths. The views and bitmaps are
 * released when the view is destroyed.
 */
package obbetix.com.cn.welcome;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import me.iwf.photopicker.utils.PhotoPickerIntent;

import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.BaseFragment;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.customview.ActionSheet;
import obbetix.customview.FilterPort.LocationPort;
import obbetix.customview.WarningHint;
import obbetix.util.AppUtils;
import obbetix.util.DialogUtil;
import obbetix.util.HttpUtil;
import obbetix.util.SaveImage;
import obbetix.util.volley.ResponseListener;
import com.android.volley.VolleyError;

public class RegistFragment extends BaseFragment implements View.OnClickListener{

    private LocationPort locationPort;
    private ImageView imageViewIDCard, imageViewLicence;
    private TextView selectRegionTV;
    private Button getVerifyCodeButton;
    private ScrollView scrollView;

    /**
     * Request codes for the two photo slots. Codes 0 and 1 are the camera and gallery for the card
     * or ID photo; codes 2 and 3 are the camera and gallery for the licence or storefront photo.
     */
    public final static int REQUESTCODE_1 = 0;
    public final static int REQUESTCODE_2 = 1;
    public final static int REQUESTCODE_3 = 2;
    public final static int REQUESTCODE_4 = 3;

    /**
     * Form values copied from the inputs by checkAvailable. The submit callbacks read these copies
     * later, so edits made after tapping submit do not reach the registration request.
     */
    String realName;
    String phone;
    String verifyCode;
    String companyName;
    /**
     * -1 means no city has been chosen yet. checkAvailable blocks submission until the region
     * callback replaces it.
     */
    int cityId = -1;
    EditText etName;
    EditText etPhone;
    EditText etVerifyCode;
    EditText etCompanyName;

    //名片 身份证照片
    Bitmap idCard;
    //营业执照 门面招牌照片
    Bitmap store;
    /**
     * Server paths returned by the two uploads, filled in order. Both are set before the
     * registration JSON is built.
     */
    String idCardResponsePath;
    String storeResponsePath;

    /**
     * Shared decode options. initSubViews sets inSampleSize to 2, so each decoded photo keeps half
     * its width and height. For example, a 4000x3000 image becomes 2000x1500, a quarter of the
     * pixels, before it is uploaded.
     */
    BitmapFactory.Options options = new BitmapFactory.Options();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_regist, container, false);
        initSubViews(view);
        return view;
    }


    /**
     * Binds the views, sets this fragment as the click listener for every button, and wires the
     * region panel's callback. The etPhone, etVerifyCode and scrollView fields bound here are used
     * directly by onClick and checkAvailable, so this must run before any click.
     */
    private void initSubViews(View view){
        setNavTitle(view, "申请注册", true);
        getRootLayout(view);
        imageViewIDCard    = (ImageView) view.findViewById(R.id.regist_idcard);
        imageViewLicence   = (ImageView) view.findViewById(R.id.regist_licence);
        view.findViewById(R.id.regist_camera1).setOnClickListener(this);
        view.findViewById(R.id.regist_camera2).setOnClickListener(this);
        view.findViewById(R.id.regist_select_region).setOnClickListener(this);
        view.findViewById(R.id.regist_submit).setOnClickListener(this);
        getVerifyCodeButton = (Button) view.findViewById(R.id.regist_get_verifycode);
        getVerifyCodeButton.setOnClickListener(this);
        selectRegionTV = (TextView) view.findViewById(R.id.regist_select_region_tv);
        etName      = (EditText) view.findViewById(R.id.regist_input_name);
        etPhone     = (EditText) view.findViewById(R.id.regist_input_tes);
        etVerifyCode = (EditText) view.findViewById(R.id.regist_input_verify);
        etCompanyName = (EditText) view.findViewById(R.id.regist_input_company);
        scrollView  = (ScrollView) view.findViewById(R.id.regist_scrollview);


        //初始化地区菜单选择
        locationPort  = new LocationPort(getActivity());
        rootLayout.addView(locationPort);
        locationPort.setRegionChoseCallBack(new LocationPort.RegionChoseCallBack() {
            @Override
            public void onRegionSelected(int proId, int cityId, String proName, String cityName) {
                Log.i("locationport", proName + proId + cityName + cityId);
                selectRegionTV.setText("所在城市   " + cityName);
                // Writes the outer field, not the callback's parameter of the same name. This is
                // the only place cityId leaves -1.
                RegistFragment.this.cityId = cityId;
            }
        });


        //压缩图片
        options.inSampleSize = 2;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Both photo buttons open the same three-option sheet and differ
        // only in the request codes they pass.
        int id = v.getId();
        switch (id){
            case R.id.regist_select_region:
                locationPort.runExpandAnimation(true);
                break;
            case R.id.regist_camera1:
                ActionSheet actionSheet = new ActionSheet(getActivity());
                actionSheet.setChoseListener(new ActionSheet.ActionSheetChoseListener() {
                    @Override
                    public void onItem1Click() {
                        // The camera path writes its picture to a temp file, and the gallery path
                        // goes through the photo picker limited to one photo. Both reach
                        // receivePhoto with this fragment's request code encoded in the tag.
                        getImageFromCamera(REQUESTCODE_1);
                    }

                    @Override
                    public void onItem2Click() {
                        PhotoPickerIntent intent = new PhotoPickerIntent(getActivity());
                        intent.setPhotoCount(1);
                        intent.setShowCamera(false);
                        // The picker's own camera tile is hidden because the first sheet option
                        // already covers taking a picture.
                        startActivityForResult(intent, REQUESTCODE_2);
                    }
                });
                actionSheet.showChoseMenu("立即拍照", "本地相册", "取消");
                break;
            case R.id.regist_camera2:
                ActionSheet actionSheet2 = new ActionSheet(getActivity());
                actionSheet2.setChoseListener(new ActionSheet.ActionSheetChoseListener() {
                    @Override

                    public void onItem1Click() {
                        getImageFromCamera(REQUESTCODE_3);
                    }

                    @Override
                    public void onItem2Click() {
                        PhotoPickerIntent intent = new PhotoPickerIntent(getActivity());
                        intent.setPhotoCount(1);
                        intent.setShowCamera(false);
                        startActivityForResult(intent, REQUESTCODE_4);
                    }
                });

                actionSheet2.showChoseMenu("立即拍照", "本地相册", "取消");
                break;
            // Submission stops here if any check fails; checkAvailable has already shown the
            // reason.
            case R.id.regist_submit:
                boolean available = checkAvailable();
                if(!available){
                    break;
                }
                // The progress HUD stays up across all three requests. Each failure branch below
                // dismisses it, and on success the registration's onFinal dismisses it.
                showProgressHUD("正在注册...");
                final String postImageUrl = String.format(API.requestURL, API.PM_Value_PostAuthPhoto);
                // The uploads are nested, not parallel. The second photo is sent only after the
                // first returns a path, and registration only after both. A failure at any stage
                // shows the network dialog and stops the chain.
                HttpUtil.postImageDataWithPath(getActivity(), postImageUrl, idCard, new ResponseListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("HttpUtil", error.toString());
                        DialogUtil.showDialog(getActivity(), "网络连接失败。", "我知道了", null);
                        dismissProgressHUD();
                    }

                    @Override
                    public void onResponse(Object response) {
                        try {
                            JSONObject res = new JSONObject((String) response);
                            // The server's "data" string is taken as the stored photo path. If the
                            // response is not JSON or has no "data", the catch below treats it as
                            // a network failure.
                            idCardResponsePath = res.getString("data");
                            Log.i("HttpUtil", "上传成功" + idCardResponsePath);
                            //上传第二张照片
                            HttpUtil.postImageDataWithPath(getActivity(), postImageUrl, store, new ResponseListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.i("HttpUtil", error.toString());
                                    DialogUtil.showDialog(getActivity(), "网络连接失败。", "我知道了", null);
                                    dismissProgressHUD();
                                }

                                @Override
                                public void onResponse(Object response) {
                                    try {
                                        JSONObject res = new JSONObject((String) response);
                                        storeResponsePath = res.getString("data");
                                        Log.i("HttpUtil", "上传成功" + storeResponsePath);
                                        //开始正式提交注册
                                        JSONObject requestObject = new JSONObject();
                                        // Keys are the server's field names. The phone and code
                                        // come from the copies made by checkAvailable, not from
                                        // whatever was used for the SMS request.
                                        requestObject.put("DealerName", companyName);
                                        requestObject.put("CityId", cityId);
                                        requestObject.put("AuthCode", verifyCode);
                                        requestObject.put("MobilePhone", phone);
                                        requestObject.put("LinkName", realName);
                                        requestObject.put("BusinessCard",idCardResponsePath);
                                        requestObject.put("BusinessLicense", storeResponsePath);
                                        String paramsStr = requestObject.toString();
                                        // Unlike the uploads, this call reports through
                                        // onResponsed, onErrors and onFinal. The HUD is closed
                                        // once in onFinal whatever the outcome.
                                        HttpUtil.post(getActivity(), API.PM_Value_PostUserRegister, paramsStr, new HttpUtil.HttpInterface() {
                                            @Override
                                            public void onResponsed(String responseString) {

                                                Log.i("HttpUtil", responseString);
                                                try {
                                                    JSONObject res = new JSONObject(responseString);

                                                    // ret == 1 is success. That dialog's button finishes
                                                    // the hosting Activity. Any other ret shows the
                                                    // server's msg text and leaves the form open for
                                                    // correction.
                                                    if(res.getInt("ret") == 1){//成功
                                                        DialogUtil.showDialog(getActivity(), "恭喜你提交成功！我们将在两个工作日内完成审核，请耐心等待。", "我知道了", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                getActivity().finish();
                                                            }
                                                        });
                                                    }else {
                                                        DialogUtil.showDialog(getActivity(), res.getString("msg"), "我知道了", null);
                                                    }
                                                } catch (JSONException e) {
                                                    // A malformed registration reply only logs. No
                                                    // dialog appears, though onFinal still dismisses the
                                                    // HUD.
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

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // A bad reply to the second upload is reported the same
                                        // way as a lost connection.
                                        DialogUtil.showDialog(getActivity(), "网络连接失败。", "我知道了", null);
                                        dismissProgressHUD();
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                            DialogUtil.showDialog(getActivity(), "网络连接失败。", "我知道了", null);
                            dismissProgressHUD();
                        }
                    }
                });

                break;
            case R.id.regist_get_verifycode:
                // The phone is read here independently of checkAvailable. An invalid number shows
                // a hint and sends no request.
                phone = etPhone.getText().toString();
                if(!AppUtils.isMobileNum(phone)){
                    WarningHint.showInLayout(rootLayout, getActivity(), "请输入正确的手机号码");
                }else {
                    AppUtils.dismissKeyboard(getActivity());
                    showProgressHUD("验证码发送中");
                    // The number is inserted unescaped into the JSON template. This relies on
                    // isMobileNum having accepted it, so it contains no quote characters.
                    String param = "{\"MobilePhone\":\"%s\"}";
                    param = String.format(param, phone);
                    HttpUtil.post(getActivity(), API.PM_Value_PostSendSMS, param,  new HttpUtil.HttpInterface() {
                        @Override
                        public void onResponsed(String responseString) {
                            // Any reply, whatever its content, starts the countdown and moves
                            // focus to the code field. Only a Volley error prevents it.
                            beginCountDown();
                            etVerifyCode.requestFocus();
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


    /**
     * tag 为 Fragment 请求码经 Activity 转换后的值（高位为 Fragment 序号）
     */
    public void receivePhoto(String photoUrl, int tag) {
        Log.i("photoPicker", photoUrl + " and tag: " + tag);
        // The Activity adds 65536 to the request code. 65536 is REQUESTCODE_1 (camera) and 65537
        // is REQUESTCODE_2 (gallery), both for the first slot; 65538 and 65539 are codes 3 and 4
        // for the second slot. Each slot sets both the preview drawable and a separately decoded,
        // downsampled bitmap that is later uploaded. Any other tag changes nothing.
        if (tag == 65537) {
            imageViewIDCard.setImageDrawable(AppUtils.getLocalDrawable(photoUrl));
            idCard = BitmapFactory.decodeFile(photoUrl, options);
        } else if (tag == 65536) {
            imageViewIDCard.setImageDrawable(AppUtils.getLocalDrawable(photoUrl));
            idCard = BitmapFactory.decodeFile(photoUrl, options);
        }

        if (tag == 65539) {
            imageViewLicence.setImageDrawable(AppUtils.getLocalDrawable(photoUrl));
            store = BitmapFactory.decodeFile(photoUrl, options);
        } else if (tag == 65538) {
            imageViewLicence.setImageDrawable(AppUtils.getLocalDrawable(photoUrl));
            store = BitmapFactory.decodeFile(photoUrl, options);
        }
    }

    /**
     * The camera is started only when external storage is mounted, because the capture goes to a
     * file there rather than coming back in the result. Otherwise a toast asks for an SD card and
     * no activity starts.
     */
    private void getImageFromCamera(int requestCode) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SaveImage.getTemPicPath(true))));
            startActivityForResult(getImageByCamera, requestCode);
        } else {
            Toast.makeText(getActivity(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }

    }


    @Override
    public void onDestroyView() {
        // Releases the preview bitmaps, the region panel and the two decoded photos, then nulls
        // the view fields. The countdown Handler checks getVerifyCodeButton for null because the
        // counting thread can outlive the view.
        super.onDestroyView();

        releaseImageViewResouce(imageViewIDCard);
        releaseImageViewResouce(imageViewLicence);
        imageViewIDCard = null;
        imageViewLicence = null;
        selectRegionTV = null;
        getVerifyCodeButton = null;
        scrollView = null;
        if(locationPort != null){
            locationPort.release();
        }
        locationPort = null;
        // recycle() frees the decoded pixels at once. Nulling the fields afterwards makes
        // checkAvailable treat the photos as missing if the view is rebuilt.
        if(idCard != null)
            idCard.recycle();
        if(store != null)
            store.recycle();
        idCard = null;
        store = null;

    }

    /**
     * Recycles the bitmap behind a BitmapDrawable if it is still alive. Null views, other drawable
     * types and already-recycled bitmaps are skipped.
     */
    public void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null) return;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    @Override
    public void back() {
        // The back action first collapses an open region panel, and leaves the screen only when
        // the panel is closed.
        if(locationPort.isExpand()){
            locationPort.runExpandAnimation(false);
        }else {
            super.back();
        }
    }

    /**
     * 开始倒计时，此时获取按钮不可点击
     */
    private void beginCountDown(){
        // Clicks are swallowed by an empty listener rather than the button being disabled. The
        // Handler restores this fragment as the listener when the count reaches 0.
        getVerifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends 61 messages, from 60 down to 0, about one second apart, so the button
                // reads "剩余 60秒" through "剩余 0秒". An interrupted sleep only logs, and the loop
                // continues with the next value.
                for (int i = 60; i > -1; i--) {
                    handle.obtainMessage(MSSSAGE_COUNT, i, 0).sendToTarget();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * Reads all four inputs into the fields, then reports only the first failing rule in order:
     * name, phone present, phone valid, code, company, city, first photo, second photo. Returns
     * true only when every check passes.
     */
    private boolean checkAvailable(){
        boolean available = false;
        realName = etName.getText().toString();
        phone = etPhone.getText().toString();
        verifyCode = etVerifyCode.getText().toString();
        companyName = etCompanyName.getText().toString();
        // The four text-field failures scroll the form to the top before the hint appears; the
        // city and photo failures do not scroll.
        if(realName.length() == 0){
            scrollView.smoothScrollTo(0, 0);
            WarningHint.showInLayout(rootLayout, getActivity(), "请输入真实姓名");
        }else if(phone.length() == 0){
            scrollView.smoothScrollTo(0, 0);
            WarningHint.showInLayout(rootLayout, getActivity(), "请输入手机号码");
        }else if(!AppUtils.isMobileNum(phone)){
            scrollView.smoothScrollTo(0, 0);
            WarningHint.showInLayout(rootLayout, getActivity(), "请输入正确的手机号码");
        }else if(verifyCode.length() == 0){
            scrollView.smoothScrollTo(0, 0);
            WarningHint.showInLayout(rootLayout, getActivity(), "请输入验证码");
        }else if(companyName.length() == 0){
            scrollView.smoothScrollTo(0, 0);
            WarningHint.showInLayout(rootLayout, getActivity(), "请输入公司名称");
        }else if(cityId == -1){
            WarningHint.showInLayout(rootLayout, getActivity(), "请选择公司所在地址");
        }else if(idCard == null){
            WarningHint.showInLayout(rootLayout, getActivity(), "请选择名片或身份证");
        }else if (store == null){
            WarningHint.showInLayout(rootLayout, getActivity(), "请选择营业执照或店面招牌");
        } else{
            available = true;
        }
        return available;
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, so the counting thread's
     * messages update the button there rather than on the background thread.
     */
    final Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSSSAGE_COUNT:
                    int count = msg.arg1;
                    if(getVerifyCodeButton != null){
                        getVerifyCodeButton.setText("剩余 " + count + "秒");
                    }
                    // Only the final message, with count 0, re-enables the button and resets its
                    // label. Earlier values just update the remaining seconds.
                    if (count == 0 && getVerifyCodeButton != null) {//倒计时结束，重新获取
                        getVerifyCodeButton.setOnClickListener(RegistFragment.this);
                        getVerifyCodeButton.setText("获取验证码");
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The 'what' value that identifies countdown messages between beginCountDown and the handler.
     */
    private static final int MSSSAGE_COUNT = 1111;
}
