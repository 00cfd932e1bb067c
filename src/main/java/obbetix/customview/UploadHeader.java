/*
 * Manages a grid of up to 20 photo slots for images to upload from a fragment. notifyData maps
 * uploadList onto the slot buttons: each filled slot shows its image and upload progress, the slot
 * after the last image shows an add icon, and the rest are hidden. Tapping the add slot offers
 * camera or gallery, and tapping a filled slot opens a photo explorer. All three requests start
 * from the fragment, so their results arrive in its onActivityResult. The slots change only when
 * notifyData is called.
 */
package obbetix.customview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import me.iwf.photopicker.utils.PhotoPickerIntent;

import obbetix.com.cn.activity.CarCenterActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.Constant;
import obbetix.model.ImageUploadModel;
import obbetix.util.AppUtils;
import obbetix.util.SaveImage;

public class UploadHeader extends LinearLayout implements View.OnClickListener {

    /**
     * Request codes: the camera uses 0 (the value of REQUESTCODE_1), the gallery picker
     * REQUESTCODE_2 and the photo explorer REQUESTCODE_3.
     */
    public static final int REQUESTCODE_2 = 1;
    public static final int REQUESTCODE_3 = 2;
    public static final int REQUESTCODE_1 = 0;
    /**
     * Images in slot order; entry i is shown on addButtonList[i].
     */
    public ArrayList<ImageUploadModel> uploadList;
    public ImageUploadModel imageUploadModel;
    /**
     * Also sizes addButtonList, whose initializer runs after this one. notifyData loops up to this
     * count, so it must not exceed the array's 20 slots.
     */
    public int maxUploadCount = 20;
    public int minUploadCount = 5;

    public UploadHeader(Context context, Fragment fragment) {
        super(context);
        mFragment = fragment;
        //添加headview
        uploadList = new ArrayList<ImageUploadModel>();

        // The inflated layout must contain all twenty departcart_header_img ids, because every
        // slot gets a click listener and a missing one would be null there.
        LinearLayout header = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.departcar_header, null, false);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(header, lp);

        addButtonList[0] = (UploadProgressButton) header.findViewById(R.id.departcart_header_img1);
        addButtonList[1] = (UploadProgressButton) header.findViewById(R.id.departcart_header_img2);
        addButtonList[2] = (UploadProgressButton) header.findViewById(R.id.departcart_header_img3);
        addButtonList[3] = (UploadProgressButton) header.findViewById(R.id.departcart_header_img4);
        addButtonList[4] = (UploadProgressButton) header.findViewById(R.id.departcart_header_img5);
        addButtonList[5] = (UploadProgressButton) header.findViewById(R.id.departcart_header_img6);
        addButtonList[6] = (UploadProgressButton) header.findViewById(R.id.departcart_header_img7);
        addButtonList[7] = (UploadProgressButton) header.findViewById(R.id.departcart_header_img8);
        addButtonList[8] = (UploadProgressButton) header.findViewById(R.id.departcart_header_img9);
        addButtonList[9] = (UploadProgressButton) header.findViewById(R.id.departcart_header_img10);
        addButtonList[10] = (UploadProgressButton) header.findViewById(R.id.departcart_header_img11);
        addButtonList[11] = (UploadProgressButton) header.findViewById(R.id.departcart_header_img12);
        addButtonList[12] = (UploadProgressButton) header.findViewById(R.id.departcart_header_img13);
        addButtonList[13] = (UploadProgressButton) header.findViewById(R.id.departcart_header_img14);
        addButtonList[14] = (UploadProgressButton) header.findViewById(R.id.departcart_header_img15);
        addButtonList[15] = (UploadProgressButton) header.findViewById(R.id.departcart_header_img16);
        addButtonList[16] = (UploadProgressButton) header.findViewById(R.id.departcart_header_img17);
        addButtonList[17] = (UploadProgressButton) header.findViewById(R.id.departcart_header_img18);
        addButtonList[18] = (UploadProgressButton) header.findViewById(R.id.departcart_header_img19);
        addButtonList[19] = (UploadProgressButton) header.findViewById(R.id.departcart_header_img20);

        for (int i = 0; i < addButtonList.length; i++) {
            addButtonList[i].setOnClickListener(this);
        }

        // Shows the starting state: with no images, slot 0 is the add icon and the others are
        // gone.
        notifyData();
    }

    @Override
    public void onClick(View v) {

        // Finds the tapped slot and makes its number 1-based, so the third slot gives tag 3. With
        // two images, 3 > 2 takes the add path; with five, it opens the explorer at position 2.
        int tag = 0;
        for (int i = 0; i < addButtonList.length; i++) {
            if (v.equals(addButtonList[i])) {
                tag = i;
                break;
            }
        }
        tag = tag + 1;

        if (tag > uploadList.size()) {
            //加号
            if (uploadList.size() < maxUploadCount) {
                ActionSheet actionSheet = new ActionSheet(getContext());
                actionSheet.setChoseListener(new ActionSheet.ActionSheetChoseListener() {
                    @Override
                    public void onItem1Click() {
                        getImageFromCamera(0);
                    }

                    @Override
                    public void onItem2Click() {
                        PhotoPickerIntent intent = new PhotoPickerIntent(getContext());
                        // Limits the gallery selection to the free slots, for example 20 − 3 = 17
                        // when three images exist.
                        intent.setPhotoCount(maxUploadCount - uploadList.size());
                        intent.setShowCamera(false);
                        mFragment.startActivityForResult(intent, REQUESTCODE_2);
                    }
                });
                actionSheet.showChoseMenu("拍照", "从手机相册选取", "取消");
            }

        } else {
            Intent intent = new Intent();
            intent.setClass(getContext(), CarCenterActivity.class);
            Bundle bundle = new Bundle();
            // The explorer receives the whole uploadList and the 0-based index of the tapped
            // image.
            bundle.putInt("type", Constant.FRAGMENTTYPE_PHOTOEXPLORER);
            bundle.putInt("position", tag-1);
            bundle.putParcelableArrayList("models", uploadList);
            intent.putExtras(bundle);
            mFragment.startActivityForResult(intent, REQUESTCODE_3);
        }
    }


    //调用相机拍照,需要SD卡
    private void getImageFromCamera(int requestCode) {
        // Camera capture needs mounted external storage, because the photo is written to the temp
        // path from SaveImage.getTemPicPath(true). Otherwise a toast is shown and nothing starts.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SaveImage.getTemPicPath(true))));
            mFragment.startActivityForResult(getImageByCamera, requestCode);
        } else {
            Toast.makeText(getContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    private Fragment mFragment;

    private UploadProgressButton[] addButtonList = new UploadProgressButton[maxUploadCount];

    public void notifyData() {
        for (int i = 0; i < maxUploadCount; i++) {
            UploadProgressButton btn = addButtonList[i];

            if (i < uploadList.size()) {
                ImageUploadModel model = uploadList.get(i);
                // Paths starting with http load through Glide with the add icon as placeholder;
                // other paths are read as local files.
                if(model.getPath().startsWith("http")){
                    Glide.with(getContext())
                            .load(model.getPath())
                            .centerCrop()
                            .placeholder(R.drawable.icon_addphoto)
                            .crossFade()
                            .into(btn);
                }else {
                    btn.setBackground(AppUtils.getLocalDrawable(model.getPath()));
                }
                btn.setVisibility(VISIBLE);

                // Upload status 0 shows an empty bar, 1 a half bar and 2 a full bar, which
                // UploadProgressButton hides. Any other status keeps the previous progress.
                if (model.getUplodStatus() == 0) {
                    btn.setProgress(0);
                } else if (model.getUplodStatus() == 2) {
                    btn.setProgress(1);
                } else if (model.getUplodStatus() == 1) {
                    btn.setProgress(0.5f);
                }
            } else {
                // The first free slot becomes the add button: its image is cleared, and progress 1
                // removes the overlay.
                if (i == uploadList.size()) {
                    btn.setBackgroundResource(R.drawable.icon_addphoto);
                    btn.setImageDrawable(null);
                    btn.setVisibility(VISIBLE);
                    btn.setProgress(1);
                } else {
                    btn.setVisibility(GONE);
                }

            }
        }
    }

    /**
     * Refreshes one slot from its local path with the same status mapping; index must be below
     * both uploadList.size() and 20.
     */
    public void notifyData(int index) {
        UploadProgressButton btn = addButtonList[index];
        ImageUploadModel model = uploadList.get(index);
        btn.setBackground(AppUtils.getLocalDrawable(model.getPath()));

        btn.setVisibility(VISIBLE);

        if (model.getUplodStatus() == 0) {
            btn.setProgress(0);
        } else if (model.getUplodStatus() == 2) {
            btn.setProgress(1);
        } else if (model.getUplodStatus() == 1) {
            btn.setProgress(0.5f);
        }
    }

    /**
     * Collects the path of each model in uploadList, in order.
     */
    private ArrayList<String> getPaths(ArrayList<ImageUploadModel> lists) {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < uploadList.size(); i++) {
            ImageUploadModel model = uploadList.get(i);
            paths.add(model.getPath());
        }
        return paths;
    }

    /**
     * Fills the hint text with the min and max counts, 5 and 20 by default.
     */
    public void setHintText(){
        TextView tv = (TextView)findViewById(R.id.departcar_header_text);
        String text = String.format("最少上传%s张,最多上传%s张.",minUploadCount,maxUploadCount);
        tv.setText(text);
    }
}
