/*
 * Shows the signed-in employee's profile rows (avatar, name, phone, dealer name, personal and
 * store verification status) and routes each row tap to an edit screen or to the avatar flow.
 * onCreateView reads the cached employee, shows it at once, and asks for the dealer record;
 * onResume and a successful avatar change re-fetch the employee. Each fetch stores the result in
 * the employeeInfo or dealerInfo field and then calls updateUI, which redraws from those fields.
 * The avatar path runs camera or picker, then receivePhoto, uploadAvatar, changeUserInfo and
 * getEmployeeInfo in that order, with a progress HUD open from decode until the upload or profile
 * change ends.
 */
package obbetix.com.cn.home.authentication;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.DbException;

import java.io.File;

import me.iwf.photopicker.utils.PhotoPickerIntent;

import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.BaseFragment;
import obbetix.com.cn.activity.HomeActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.constant.Constant;
import obbetix.customview.ActionSheet;
import obbetix.customview.RoundAngleImageView;
import obbetix.model.DealerInfo;
import obbetix.model.EmployeeInfo;
import obbetix.util.AppUtils;
import obbetix.util.DialogUtil;
import obbetix.util.HttpUtil;
import obbetix.util.SaveImage;
import obbetix.util.UserTool;
import obbetix.util.volley.ResponseListener;
import com.android.volley.VolleyError;

public class AuthenticationFragment extends BaseFragment implements View.OnClickListener{
    private RoundAngleImageView avatar;
    private TextView tvName, tvTel, tvCompany, tvAuthen, tvStoreAuthen;
    private ImageView arrow1, arrow2, arrow3, arrow4, arrow5, arrow6;
    private RelativeLayout storeAuthLayout;
    /**
     * Seeded from the local cache in onCreateView and replaced by each successful getEmployeeInfo;
     * onClick, updateUI and every request read it, so it must be set before any of them runs.
     */
    private EmployeeInfo employeeInfo = null;
    /**
     * Stays null until the dealer request succeeds; while null, updateUI leaves the company and
     * store rows untouched and the store row ignores taps.
     */
    private DealerInfo dealerInfo = null;
    /**
     * Holds the last decoded avatar; receivePhoto overwrites it only for its two known tags.
     */
    private Bitmap avaBitmap=null;


    /**
     * Shared decode settings, with the sample size set in onCreateView before any decode can
     * happen.
     */
    BitmapFactory.Options options= new  BitmapFactory.Options();
    /**
     * The camera and picker use different request codes so the result handler can tell their
     * results apart.
     */
    public static final int REQUESTCODE_1 = 0;
    public static final int REQUESTCODE_2=1;
    /**
     * Inflates the layout, binds the views, then loads data in a fixed order: employee from the
     * cache first, because getDealerInfo reads its dealer id, then an immediate updateUI from the
     * cache while the dealer request is still pending.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_authentication, container, false);
        setNavTitle(view, "个人信息", true);
        // A sample size of 2 decodes at half width and height, so a 4000x3000 photo becomes
        // 2000x1500, a quarter of the pixels and memory.
        options.inSampleSize=2;
        getRootLayout(view);
        // Group 4 is also given this listener but onClick has no case for it, so taps there fall
        // through to default and do nothing.
        view.findViewById(R.id.authentication_group1).setOnClickListener(this);
        view.findViewById(R.id.authentication_group2).setOnClickListener(this);
        view.findViewById(R.id.authentication_group3).setOnClickListener(this);
        view.findViewById(R.id.authentication_group4).setOnClickListener(this);
        view.findViewById(R.id.authentication_group5).setOnClickListener(this);
        view.findViewById(R.id.authentication_group6).setOnClickListener(this);
        view.findViewById(R.id.authentication_group7).setOnClickListener(this);

        // Kept so updateUI can hide the store verification row for accounts that are not type 1.
        storeAuthLayout = (RelativeLayout) view.findViewById(R.id.authentication_group6);

        arrow1 = (ImageView) view.findViewById(R.id.authentication_arrowright1);
        arrow2 = (ImageView) view.findViewById(R.id.authentication_arrowright2);
        arrow3 = (ImageView) view.findViewById(R.id.authentication_arrowright3);
        arrow4 = (ImageView) view.findViewById(R.id.authentication_arrowright4);
        arrow5 = (ImageView) view.findViewById(R.id.authentication_arrowright5);
        arrow6 = (ImageView) view.findViewById(R.id.authentication_arrowright6);

        avatar = (RoundAngleImageView) view.findViewById(R.id.authentication_avatar);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        tvName = (TextView) view.findViewById(R.id.authentication_cache2);
        tvTel = (TextView) view.findViewById(R.id.authentication_cache3);
        tvCompany = (TextView) view.findViewById(R.id.authentication_cache4);
        tvAuthen = (TextView) view.findViewById(R.id.authentication_cache5);
        tvStoreAuthen = (TextView) view.findViewById(R.id.authentication_cache6);

        employeeInfo = UserTool.getUserInfo(getActivity());
        getDealerInfo();
        // Draws right away from cached data; the dealer fields fill in later, when getDealerInfo's
        // reply calls updateUI again.
        updateUI();

        return view;
    }

    @Override
    public void onClick(View v) {
        // Each edit row opens HomeActivity with a "type" extra, and the launches differ only in
        // that value and, for verification, "authtype" 1 for personal or 2 for store.
        switch (v.getId()) {
            case R.id.authentication_group1:{
                ActionSheet actionSheet = new ActionSheet(getActivity());
                actionSheet.setChoseListener(new ActionSheet.ActionSheetChoseListener() {
                    @Override
                    public void onItem1Click() {

                        // The camera writes into the temporary file set up in getImageFromCamera,
                        // not into the result intent.
                        getImageFromCamera(REQUESTCODE_1);
                    }

                    @Override
                    public void onItem2Click() {
                        PhotoPickerIntent intent = new PhotoPickerIntent(getActivity());
                        // The picker allows a single photo and hides its own camera entry, since
                        // camera capture is the sheet's other option.
                        intent.setPhotoCount(1);
                        intent.setShowCamera(false);
                        startActivityForResult(intent, REQUESTCODE_2);
                    }
                });
                actionSheet.showChoseMenu("拍照", "从手机相册选取", "取消");
            }
                break;
            case R.id.authentication_group2:
                // Name editing is blocked while personal verification is under review (0) or done
                // (1); -2 and -1 let it through, matching the arrows updateUI shows.
                if (employeeInfo.getAuthStatus() != 1 && employeeInfo.getAuthStatus() != 0) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), HomeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", Constant.FRAGMENTTYPE_EDIT_NAME);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            // Phone editing has no status gate and always opens.
            case R.id.authentication_group3:{
                Intent intent = new Intent();
                intent.setClass(getActivity(), HomeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", Constant.FRAGMENTTYPE_EDIT_MOBILE);
                intent.putExtras(bundle);
                startActivity(intent);
            }
                break;
            // Personal verification follows the same 0/1 gate as the name row and marks the
            // request with authtype 1.
            case R.id.authentication_group5:
                if (employeeInfo.getAuthStatus() != 1 && employeeInfo.getAuthStatus() != 0) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), HomeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", Constant.FRAGMENTTYPE_CERTIFIED);
                    bundle.putInt("authtype", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.authentication_group6:
                // The store row uses the same status gate as the personal one, on the dealer's status.
                if (dealerInfo != null && dealerInfo.getAuthStatus() != 1 && dealerInfo.getAuthStatus() != 0) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), HomeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", Constant.FRAGMENTTYPE_CERTIFIED);
                    bundle.putInt("authtype", 2);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.authentication_group7:{
                Intent intent = new Intent();
                intent.setClass(getActivity(), HomeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", Constant.FRAGMENTTYPE_EDIT_PSW);
                intent.putExtras(bundle);
                startActivity(intent);
            }
                break;
            default:
                break;
        }
    }

    /**
     * Redraws every field from employeeInfo and dealerInfo, and does nothing if there is no cached
     * employee; each reply handler calls it again after replacing a field.
     */
    private void updateUI() {
        if (employeeInfo != null) {
            tvName.setText(employeeInfo.getLinkMan());
            tvTel.setText(employeeInfo.getMobilePhone());
            // The portrait field may hold several URLs joined by "|", and only the first is shown,
            // so "a.jpg|b.jpg" loads "a.jpg".
            final String[] urls = employeeInfo.getHeadPortrait().split("\\|");
            // Glide needs a live activity, so the image load is skipped once the fragment is
            // detached.
            if (urls.length > 0 && getActivity() != null) {
                Glide.with(getActivity()).load(urls[0])
                        .centerCrop()
                        .placeholder(R.drawable.icon_head_default)
                        .crossFade()
                        .into(avatar);
            }

            // The status text reads not verified, review failed, under review or verified, and the
            // arrows appear only for the statuses onClick accepts; with no default branch, any
            // other status leaves the text and arrows as they were.
            switch (employeeInfo.getAuthStatus()) {
                case -2:
                    tvAuthen.setText("未认证");
                    arrow5.setVisibility(View.VISIBLE);
                    arrow2.setVisibility(View.VISIBLE);
                    break;
                case -1:
                    tvAuthen.setText("审核失败");
                    arrow5.setVisibility(View.VISIBLE);
                    arrow2.setVisibility(View.VISIBLE);
                    break;
                case 0:
                    tvAuthen.setText("正在审核");
                    arrow5.setVisibility(View.INVISIBLE);
                    arrow2.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    tvAuthen.setText("已认证");
                    arrow5.setVisibility(View.INVISIBLE);
                    arrow2.setVisibility(View.INVISIBLE);
                    break;
            }

            // Nothing here makes the store row visible again once it is hidden.
            if (employeeInfo.getAccountType() != 1)
                storeAuthLayout.setVisibility(View.GONE);

            if (dealerInfo != null) {
                tvCompany.setText(dealerInfo.getDealerShortName());
                switch (dealerInfo.getAuthStatus()) {
                    case -2:
                        tvStoreAuthen.setText("未认证");
                        arrow6.setVisibility(View.VISIBLE);
                        break;
                    case -1:
                        tvStoreAuthen.setText("审核失败");
                        arrow6.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                        tvStoreAuthen.setText("正在审核");
                        arrow6.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        tvStoreAuthen.setText("已认证");
                        arrow6.setVisibility(View.INVISIBLE);
                        break;
                    // Unlike the employee switch, an unknown dealer status clears the text and
                    // hides the arrow.
                    default:
                        tvStoreAuthen.setText("");
                        arrow6.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * Posts the employee's dealer id; onFinal and onErrors are empty, so a failed request leaves
     * dealerInfo null and the dealer rows unchanged.
     */
    private void getDealerInfo() {
        // With dealer id 42 the body is {"DealerId":"42"}.
        String param = String.format("{\"DealerId\":\"%s\"}", employeeInfo.getDealerId());
        HttpUtil.post(getActivity(), API.PM_Value_GetDealerInfo, param, new HttpUtil.HttpInterface() {
            @Override
            public void onFinal() {

            }

            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    // Only ret 1 is treated as success; other values are ignored without a
                    // message.
                    if (object.getInt("ret") == 1) {
                        JSONObject result = object.getJSONObject("data");
                        Gson gson = new Gson();
                        dealerInfo = gson.fromJson(result.toString(), DealerInfo.class);
                        updateUI();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrors(VolleyError volleyError) {

            }
        });
    }

    /**
     * 打开相机拍照
     */
    private void getImageFromCamera(int rq) {
        // The camera is launched only when external storage is mounted, because the photo goes to
        // a file there; otherwise a toast asks the user to insert an SD card.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            // With EXTRA_OUTPUT set, the camera saves the full-size image to this file instead of
            // returning it in the result intent.
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SaveImage.getTemPicPath( true))));
            startActivityForResult(getImageByCamera, rq);
        } else {
            Toast.makeText(getActivity(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 显示选取的头像并上传
     */
    public void receivePhoto(String photoUrl, int tag){
        // Both recognised tags show the local file in the avatar view and decode it at half size;
        // any other tag skips both steps and uploads whatever avaBitmap already holds.
        Log.i("photoPicker",photoUrl+" and tag: "+tag);
        if(tag==65537){
            avatar.setImageDrawable(AppUtils.getLocalDrawable(photoUrl));
            avaBitmap=BitmapFactory.decodeFile(photoUrl,options);
        }else if(tag==65536){
            avatar.setImageDrawable(AppUtils.getLocalDrawable(photoUrl));
            avaBitmap=BitmapFactory.decodeFile(photoUrl,options);
        }
        // The HUD opened here is closed either by uploadAvatar's failure branches or by
        // changeUserInfo's onFinal.
        showProgressHUD("正在处理");
        uploadAvatar(avaBitmap);
    }

    /**
     * Keeps the server path from the last successful upload; it feeds the HeadPortrait value sent
     * to changeUserInfo.
     */
    String avatarUploadPath;
    /**
     * Uploads the bitmap to the photo endpoint; on ret 1 the "data" string is the stored image
     * path, which is then written into the user profile.
     */
    private void uploadAvatar(Bitmap bitmap) {
        // API.requestURL is a format string, so the endpoint name is filled into it to make the
        // full upload address.
        String postImageUrl = String.format(API.requestURL, API.PM_Value_PostUserPhoto);
        HttpUtil.postImageDataWithPath(getActivity(), postImageUrl, bitmap, new ResponseListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("HttpUtil", error.toString());
                dismissProgressHUD();
                DialogUtil.showDialog(getActivity(), "网络连接失败。", "我知道了", null);
            }

            @Override
            public void onResponse(Object res) {
                try {
                    JSONObject result = new JSONObject((String) res);
                    if (result.getInt("ret") == 1) {
                        avatarUploadPath = result.getString("data");
                        Log.i("HttpUtil", "上传成功" + avatarUploadPath);
                        // For path "img/1.jpg" and user id "7" the body becomes
                        // {"HeadPortrait":"img/1.jpg","UserId":"7"}.
                        String param = "";
                        param += "{";
                        param += String.format("\"HeadPortrait\":\"%s\"", avatarUploadPath);
                        param += String.format(",\"UserId\":\"%s\"", employeeInfo.getUserId());
                        param += "}";
                        // The HUD stays open on success because changeUserInfo's onFinal closes it
                        // after the profile change ends.
                        changeUserInfo(param);
                    } else {
                        // Upload failure and parse failure each close the HUD here, since
                        // changeUserInfo is never reached on these paths.
                        DialogUtil.showDialog(getActivity(), "网络连接失败1。", "我知道了", null);
                        dismissProgressHUD();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtil.showDialog(getActivity(), "网络连接失败。", "我知道了", null);
                    dismissProgressHUD();
                }
            }
        });
    }

    /**
     * A reply with ret 1 counts as success and triggers a reload of the user; any other reply
     * shows a failure dialog.
     * onFinal closes the progress HUD in every case.
     */
    private void changeUserInfo(String requestParam) {
        HttpUtil.post(getActivity(), API.PM_Value_PostModifyUserInfo,
                requestParam, new HttpUtil.HttpInterface() {
                    @Override
                    public void onErrors(VolleyError volleyError) {
                        DialogUtil.showDialog(getActivity(), "网络连接失败。", "我知道了", null);
                    }

                    @Override
                    public void onResponsed(String responseString) {
                        try {
                            JSONObject object = new JSONObject(responseString);
                            if (object.getInt("ret") == 1) {
                                Log.i("authen", "修改成功" + responseString);
                                // Re-fetching the user brings the new portrait into the cache and
                                // onto the screen through getEmployeeInfo.
                                getEmployeeInfo(employeeInfo.getUserId());
                            } else {
                                DialogUtil.showDialog(getActivity(), "网络连接失败。", "我知道了", null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DialogUtil.showDialog(getActivity(), "网络连接失败。", "我知道了", null);
                        }
                    }

                    @Override
                    public void onFinal() {
                        dismissProgressHUD();
                    }
                });
    }

    /**
     * Loads the employee by user id and, on ret 1, replaces employeeInfo, writes it to the local
     * cache and redraws; errors and other ret values change nothing.
     */
    private void getEmployeeInfo(String userId) {
        String param = String.format("{\"UserId\":\"%s\"}", userId);
        HttpUtil.post(getActivity(), API.PM_Value_GetUserInfo, param, new HttpUtil.HttpInterface() {
            @Override
            public void onFinal() {

            }

            @Override
            public void onResponsed(String responseString) {
                // Replies can arrive after the fragment has detached; without an activity the
                // cache update and redraw are skipped.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(responseString);
                    if (object.getInt("ret") == 1) {
                        JSONObject result = object.getJSONObject("data");
                        Gson gson = new Gson();
                        employeeInfo = gson.fromJson(result.toString(), EmployeeInfo.class);
                        // If the cache write throws, updateUI is skipped as well, though
                        // employeeInfo already holds the new data.
                        UserTool.updateUser(getActivity(), employeeInfo);
                        updateUI();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrors(VolleyError volleyError) {

            }
        });
    }

    /**
     * Re-fetches the employee on every resume, so changes made in the HomeActivity screens opened
     * from onClick show here on return; the dealer record is not refreshed.
     */
    @Override
    public void onResume() {
        super.onResume();
        getEmployeeInfo(employeeInfo.getUserId());
    }
}
