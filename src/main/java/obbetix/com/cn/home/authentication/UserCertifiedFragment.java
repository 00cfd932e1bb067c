/*
 * Lets the user submit a name or company name plus one photo for verification, with the wording
 * and the photo's request field set by the authtype argument. The camera control opens an action
 * sheet that starts either the system camera, which writes to a temp file, or a single-photo
 * picker. The chosen file path comes back through receivePhoto, which decodes it at reduced size
 * into idcardBitmap. Confirm checks the name and the bitmap, uploads the bitmap, and only after
 * the server returns the stored path posts the verification record that references it.
 */
package obbetix.com.cn.home.authentication;

import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.DbException;

import java.io.File;

import me.iwf.photopicker.utils.PhotoPickerIntent;

import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.BaseFragment;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.customview.ActionSheet;
import obbetix.customview.WarningHint;
import obbetix.model.DealerInfo;
import obbetix.model.EmployeeInfo;
import obbetix.util.AppUtils;
import obbetix.util.DialogUtil;
import obbetix.util.HttpUtil;
import obbetix.util.SaveImage;
import obbetix.util.UserTool;
import obbetix.util.volley.ResponseListener;
import com.android.volley.VolleyError;

public class UserCertifiedFragment extends BaseFragment implements View.OnClickListener {

    private ImageView certitiedImageView;
    private TextView tips;
    private TextView tv1;
    private EditText realName;
    /**
     * Decides the hints, the title, the TypeId sent and which JSON key carries the photo path; 1
     * selects the personal wording and any other value selects the business wording.
     */
    private int authType = 1;
    /**
     * Request codes handed to startActivityForResult: REQUESTCODE_3 for the camera capture and
     * REQUESTCODE_4 for the gallery picker.
     */
    public static final int REQUESTCODE_3 = 2;
    public static final int REQUESTCODE_4 = 3;

    private Button confirm;

    private EmployeeInfo employeeInfo;
    private DealerInfo dealerInfo;

    /**
     * Stays null until receivePhoto accepts a photo, and confirm refuses to upload while it is
     * null.
     */
    private Bitmap idcardBitmap;

    /**
     * Shared by every decode in receivePhoto; onCreateView sets inSampleSize to 2, so a 4000x3000
     * photo decodes to 2000x1500, a quarter of the pixels.
     */
    BitmapFactory.Options options = new BitmapFactory.Options();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_certified, container, false);
        // Bundle.getInt returns 0 when the key is absent, and 0 takes the business branch below
        // rather than the personal one.
        authType = getArguments().getInt("authtype");
        options.inSampleSize = 2;
        getRootLayout(view);
        certitiedImageView = (ImageView) view.findViewById(R.id.certified_idcard);
        realName = (EditText) view.findViewById(R.id.certified_realname);
        confirm = (Button) view.findViewById(R.id.certified_confirm);
        confirm.setOnClickListener(this);
        tips = (TextView) view.findViewById(R.id.certified_tips);
        tv1 = (TextView) view.findViewById(R.id.certified_textview1);

        view.findViewById(R.id.certified_camera1).setOnClickListener(this);

        if (authType == 1) {
            realName.setHint("请输入你的真实姓名");
            tips.setText("* 姓名不能为空,且不能含有敏感字符. \n");
            tv1.setText("请提交名片或者身份证，完成实名认证。");
            setNavTitle(view, "实名认证", true);
        } else {
            realName.setHint("请输入完整的公司名称");
            tips.setText("* 公司名称不能为空,必须和营业执照上的公司名称一致,且不能含有敏感字符. \n");
            tv1.setText("请提交营业执照，完成认证");
            setNavTitle(view, "商户认证", true);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.certified_confirm:
                final String name = realName.getText().toString();
                // Trimming rejects a name made only of spaces, but the untrimmed text is what gets
                // sent in AuthName.
                if (name.trim().length() == 0) {
                    if(authType == 1) {
                        WarningHint.showInLayout(rootLayout, getActivity(), "姓名输入不合法");
                    }
                    else
                    {
                        WarningHint.showInLayout(rootLayout, getActivity(), "公司名称输入不合法");
                    }
                } else if (idcardBitmap == null) {
                    WarningHint.showInLayout(rootLayout, getActivity(), "照片不能为空");
                } else {

                    showProgressHUD("正在提交...");
                    // The upload URL is made by putting the photo-upload action into the
                    // API.requestURL format string.
                    String postImageUrl = String.format(API.requestURL, API.PM_Value_PostAuthPhoto);
                    HttpUtil.postImageDataWithPath(getActivity(), postImageUrl, idcardBitmap, new ResponseListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.i("HttpUtil",error.toString());
                            DialogUtil.showDialog(getActivity(), "网络连接失败。", "我知道了", null);
                            dismissProgressHUD();
                        }

                        @Override
                        public void onResponse(Object response) {
                            try {
                                // The reply must be a JSON object whose data field holds the
                                // stored path; a parse failure or a missing key jumps to the catch
                                // below, which shows the network-failure dialog and closes the
                                // progress indicator.
                                JSONObject res = new JSONObject((String) response);
                                imageUploadPath = res.getString("data");
                                Log.i("HttpUtil","上传成功"+imageUploadPath);
                                // 上传成功后，开始提交认证信息
                                employeeInfo = UserTool.getUserInfo(getActivity());
                                // The request takes DealerId and UserId from the user record that
                                // UserTool holds at this moment, not from anything entered on this
                                // screen.
                                JSONObject requestObject = new JSONObject();
                                requestObject.put("AuthName", name);

                                requestObject.put("DealerId", employeeInfo.getDealerId());
                                requestObject.put("UserId", employeeInfo.getUserId());
                                requestObject.put("TypeId", authType);
                                // For example, authType 1 sends the uploaded path as BusinessCard,
                                // while authType 2 sends the same path as BusinessLicense.
                                requestObject.put(authType == 1 ? "BusinessCard" : "BusinessLicense", imageUploadPath);

                                String paramsStr = requestObject.toString();
                                // The progress indicator opened before the upload stays up through
                                // this second request and is closed in its onFinal.
                                HttpUtil.post(getActivity(), API.PM_Value_PostAuthInfo, paramsStr, new HttpUtil.HttpInterface() {
                                    @Override
                                    public void onResponsed(String responseString) {
                                        Log.i("HttpUtil",responseString);
                                        try {
                                            JSONObject res = new JSONObject(responseString);
                                            // On ret 1 the dialog's button finishes the host
                                            // activity; any other code shows the server's msg text
                                            // and leaves the form open so the user can try again.
                                            if (res.getInt("ret") == 1) {
                                                DialogUtil.showDialog(getActivity(), "提交申请成功。", "我知道了", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        getActivity().finish();
                                                    }
                                                });
                                            } else {
                                                DialogUtil.showDialog(getActivity(), res.getString("msg"), "我知道了", null);
                                            }
                                        } catch (JSONException e) {
                                            // An unparseable reply only prints a stack trace, and
                                            // no dialog tells the user the outcome.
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
                                DialogUtil.showDialog(getActivity(), "网络连接失败。", "我知道了", null);
                                dismissProgressHUD();
                            }


                        }
                    });
                }
                break;
            case R.id.certified_camera1:
                // The sheet offers camera, album and cancel; only the first two have handlers, and
                // cancel just closes the sheet.
                ActionSheet actionSheet = new ActionSheet(getActivity());
                actionSheet.setChoseListener(new ActionSheet.ActionSheetChoseListener() {
                    @Override
                    public void onItem1Click() {
                        getImageFromCamera(REQUESTCODE_3);
                    }

                    @Override
                    public void onItem2Click() {
                        PhotoPickerIntent intent = new PhotoPickerIntent(getActivity());
                        // The picker allows one photo and hides its own camera tile, because the
                        // sheet already offers the camera as a separate choice.
                        intent.setPhotoCount(1);
                        intent.setShowCamera(false);
                        startActivityForResult(intent, REQUESTCODE_4);
                    }
                });
                actionSheet.showChoseMenu("拍照","从手机相册选取","取消");
                break;
            default:
        }
    }

    /**
     * Runs only when external storage is mounted; EXTRA_OUTPUT makes the camera write the full
     * image to the temp path from SaveImage instead of returning a thumbnail, and otherwise a
     * toast asks for the SD card.
     */
    private void getImageFromCamera(int requestcode) {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SaveImage.getTemPicPath(true))));
            startActivityForResult(getImageByCamera, requestcode);
        } else {
            Toast.makeText(getActivity(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Filled from the upload reply and then copied into the verification request.
     */
    String imageUploadPath;

    /**
     * Entry point for the host to hand back a photo file path. Only two tag values are accepted,
     * and both are handled the same way: the preview is replaced and the file is decoded into
     * idcardBitmap. Any other tag is only logged. If the file cannot be decoded, decodeFile
     * returns null, so confirm still refuses to submit.
     */
    public void receivePhoto(String photoUrl, int tag) {
        Log.i("photoPicker", photoUrl + " and tag: " + tag);
        if (tag == 65539) {
            certitiedImageView.setImageDrawable(AppUtils.getLocalDrawable(photoUrl));
            idcardBitmap = BitmapFactory.decodeFile(photoUrl, options);
        } else if (tag == 65538) {
            certitiedImageView.setImageDrawable(AppUtils.getLocalDrawable(photoUrl));
            idcardBitmap = BitmapFactory.decodeFile(photoUrl, options);
        }
    }

    /**
     * Fetches the user by id; on ret 1 it maps data to EmployeeInfo with Gson, keeps it in the
     * field and saves it through UserTool. Network errors and other ret values are ignored without
     * any message.
     */
    private void getEmployeeInfo(String userId) {
        String param = String.format("{\"UserId\":\"%s\"}", userId);

        HttpUtil.post(getActivity(), API.PM_Value_GetUserInfo, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    if (object.getInt("ret") == 1) {
                        JSONObject result = object.getJSONObject("data");
                        Gson gson = new Gson();
                        employeeInfo = gson.fromJson(result.toString(), EmployeeInfo.class);
                        UserTool.updateUser(getActivity(), employeeInfo);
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

            @Override
            public void onFinal() {

            }
        });
    }
}
