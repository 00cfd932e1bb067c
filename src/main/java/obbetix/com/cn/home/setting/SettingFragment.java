/*
 * Main settings page: it opens the message settings and about pages through HomeActivity, shows
 * and clears Glide's image cache, and logs the user out after a confirmation sheet. The cache size
 * is read when the view is built. It is read again after ClearCacheTask has cleared the disk cache
 * in the background and the memory cache on the main thread.
 */
package obbetix.com.cn.home.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.exception.DbException;

import java.io.File;

import obbetix.base.BaseFragment;
import obbetix.com.cn.activity.HomeActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.Constant;
import obbetix.customview.ActionSheet;
import obbetix.util.FileSizeUtil;
import obbetix.util.UserTool;

/**
 * Describe 系统设置主页面
 */

public class SettingFragment extends BaseFragment implements View.OnClickListener {

    private TextView cacheTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting,container,false);
        setNavTitle(rootView,"系统设置",true);

        rootView.findViewById(R.id.setting_group1).setOnClickListener(this);
        rootView.findViewById(R.id.setting_group2).setOnClickListener(this);

        rootView.findViewById(R.id.setting_group3).setOnClickListener(this);
        rootView.findViewById(R.id.setting_group4).setOnClickListener(this);

        cacheTv = (TextView) rootView.findViewById(R.id.setting_cache);
        // The size shown is that of Glide's photo cache directory, computed from the files on disk
        // and displayed with an MB suffix.
        File f = Glide.getPhotoCacheDir(getActivity());
        double cacheSize = FileSizeUtil.getFileOrFilesSize(f.getAbsolutePath(), 3);
        cacheTv.setText(cacheSize + "MB");
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.setting_group1:
                // The page choice is passed to HomeActivity as the int extra type.
                Intent intent = new Intent();
                intent.setClass(getActivity(), HomeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type",Constant.FRAGMENTTYPE_MESSAGE_SETTING);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.setting_group2:
                // The task runs asynchronously, and the size label updates only when it finishes.
                new ClearCacheTask().execute();
                break;

            case R.id.setting_group3:
                Intent intent2 = new Intent();
                intent2.setClass(getActivity(), HomeActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putInt("type",Constant.FRAGMENTTYPE_ABOUT);
                intent2.putExtras(bundle2);
                startActivity(intent2);
                break;

            case R.id.setting_group4:
                ActionSheet menuView = new ActionSheet(getActivity());
                menuView.showMenuWithTitle(getResources().getString(R.string.logout_hint), "注销", "取消");
                menuView.setConfirmListener(new ActionSheet.ActionSheetConfirmListener() {
                    @Override
                    public void onConfirm() {
                        try {
                            // A database error while clearing the stored user is only printed. The
                            // registered flag is still reset and the activity finished, so logout
                            // goes ahead.
                            UserTool.clearUser(getActivity());
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        UserTool.setIsRegist(getActivity(), false);
                        getActivity().finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
        }
    }

    class ClearCacheTask extends AsyncTask<String,Void,String> {

        private Exception exception;

        /**
         * Runs off the main thread, where Glide requires disk cache clearing to happen.
         */
        protected String doInBackground(String... urls) {
            String abc = null;
            try {
                Glide.get(getActivity()).clearDiskCache();
                // A non-null result means the disk clear ran. After an exception it stays null and
                // the exception is kept in the field.
                abc = "abc";
            } catch (Exception e) {
                this.exception = e;
            }
            return abc;
        }

        /**
         * The memory cache is cleared and the size label refreshed whether or not the disk clear
         * succeeded.
         */
        protected void onPostExecute(String feed) {
            // The user may leave the page before the task ends; with no activity the Glide calls
            // below cannot run, so the task stops here.
            if (getActivity() == null) {
                return;
            }
            // Glide clears its memory cache on the main thread only
            Glide.get(getActivity()).clearMemory();
            File f = Glide.getPhotoCacheDir(getActivity());
            double cacheSize = FileSizeUtil.getFileOrFilesSize(f.getAbsolutePath(), 3);
            cacheTv.setText(cacheSize + "MB");
        }
    }

}
