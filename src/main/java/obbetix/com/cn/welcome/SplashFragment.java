/*
 * Runs the app's startup screen: it registers with the WeChat SDK, asks the server whether a newer
 * app version exists and, on first launch only, loads region data and opens the database once. A
 * newer version brings up a dialog. Accepting it shows a progress dialog and starts a background
 * thread that downloads the APK to external storage. That thread reports progress to mHandler, and
 * on completion installApk checks that the archive is signed like the installed app before opening
 * the installer. Declining, failed checks, cancelling and missing storage go through turnToMain,
 * which routes to the welcome or main screen after a short delay.
 */
package obbetix.com.cn.welcome;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.altavo.java.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.BaseFragment;
import obbetix.com.cn.activity.WelcomeActivity;
import obbetix.com.cn.obbetix.MainActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.constant.Constant;
import obbetix.model.AppVersionInfo;
import obbetix.model.EmployeeInfo;
import obbetix.util.AppUtils;
import obbetix.util.DataCenter;
import obbetix.util.DialogUtil;
import obbetix.util.HttpUtil;
import obbetix.util.UserTool;
import obbetix.util.VersionCompare;
import obbetix.util.db.DBManager;
import com.android.volley.VolleyError;

public class SplashFragment extends BaseFragment
{
    /**
     * Created in showDownloadDialog and updated only from mHandler, so it is null until the user
     * accepts the update.
     */
    private ProgressBar progressBar;
    /**
     * Dismissed by the download thread at the end of its run, whatever the outcome.
     */
    private Dialog mDownloadDialog;
    /**
     * Whole-number percentage written by the download thread before each DOWNLOAD message and read
     * by mHandler when that message arrives.
     */
    private int progress;
    /**
     * Set by the cancel button. The download loop checks it after each write, and the IOException
     * path checks it so that startup is not resumed a second time.
     */
    private boolean cancelUpdate = false;
    /**
     * Written by the download thread and read again by installApk, which must rebuild the same
     * folder to find the file.
     */
    private String mSavePath;
    /**
     * Message codes for mHandler: DOWNLOAD refreshes the bar and DOWNLOAD_FINISH starts
     * installation.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private IWXAPI api;
    public static final String APP_ID = "WECHAT_APP_ID_PLACEHOLDER";
    /**
     * Filled from the version-check response and stays null until it arrives; getNewestVersion
     * falls back to a fixed string while it is null.
     */
    AppVersionInfo appVersionInfo;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.splash, container, false);
        // Registration happens before initSubViews, which starts the version check whose outcome
        // may leave this screen.
        registToWX();
        initSubViews(view);
        return view;
    }

    private void initSubViews(View view)
    {
        // The context is handed to AppUtils before the version check and the first-launch work
        // that follow.
        AppUtils.setmContext(getActivity());
        checkUpdate();
        if (AppUtils.isFirstLaunch(getActivity()))
        {
            // Only when AppUtils reports a first launch. The database is opened and closed without
            // being used, so only DBManager's open-time work takes effect.
            DataCenter.initRegionDataFromFile(getActivity());
            DBManager dbHelper = new DBManager(getActivity());
            dbHelper.openDatabase();
            dbHelper.closeDatabase();
        }
    }


    private void checkUpdate()
    {
        // Request body for method 80; the server's reply decides whether the update dialog
        // appears.
        String paramsStr = "{\"TypeId\":2}";
        HttpUtil.post(getActivity(), API.PM_Value_CheckAppVersion, paramsStr, new HttpUtil
                .HttpInterface()
        {
            @Override
            public void onResponsed(String responseString)
            {
                try
                {
                    JSONObject object = new JSONObject(responseString);
                    int ret = object.getInt("ret");
                    // Any ret other than 1 is treated as "no update available", and startup
                    // continues.
                    if (ret == 1)
                    {
                        JSONObject result = object.getJSONObject("data");
                        Gson gson = new Gson();
                        appVersionInfo = gson.fromJson(result.toString(), AppVersionInfo.class);
                        // A negative result is taken to mean the installed version is older, for
                        // example current 1.2.0 against newest 1.3.0.
                        if (VersionCompare.compare(getCurrentVersion(), getNewestVersion()) < 0)
                        {
                            // "马上更新" starts the download; "以后再说" skips the update and continues
                            // startup.
                            DialogUtil.showDialog(getActivity(), "发现新版本 " + getNewestVersion(), appVersionInfo
                                    .getDescription(), "马上更新", new DialogInterface
                                    .OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    showDownloadDialog();
                                }
                            }, "以后再说", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    turnToMain();
                                }
                            });
                        }
                        else
                        {
                            turnToMain();
                        }
                    }
                    else
                    {
                        turnToMain();
                    }
                } catch (JSONException e)
                {
                    // A malformed reply is treated like a failed check, so startup is never
                    // blocked by the server.
                    e.printStackTrace();
                    turnToMain();
                }
            }

            @Override
            public void onErrors(VolleyError volleyError)
            {
                turnToMain();
            }

            @Override
            public void onFinal()
            {
            }
        });
    }

    /**
     * 注册微信
     */
    private void registToWX()
    {
        // The same APP_ID is used to create the API object and to register it.
        api = WXAPIFactory.createWXAPI(getActivity(), APP_ID, true);
        api.registerApp(APP_ID);
    }

    /**
     * 短暂延时后跳转到主页或欢迎页
     */
    private void turnToMain()
    {
        // JPush is initialised here, so it starts on each route out of the splash screen, not in
        // onCreateView.
        JPushInterface.setDebugMode(false);
        JPushInterface.init(getActivity());
        // The 200 ms delay runs on a Handler bound to the calling thread's looper, so callers off
        // the main thread go through continueStartup.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {

                EmployeeInfo info = UserTool.getUserInfo(getActivity());
                // No stored user, or a user without an id, counts as logged out. That user gets
                // WelcomeActivity with type FRAGMENTTYPE_WELCOME (17).
                if (info == null || info.getUserId() == null)
                {
                    Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", Constant.FRAGMENTTYPE_WELCOME);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                }

                // The splash activity is finished in both branches so Back does not return to it.
                getActivity().finish();

            }
        }, 200);

    }

    private void showDownloadDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("正在更新");
        // Not cancelable, so the dialog can only be closed through its button or by the download
        // thread.
        builder.setCancelable(false);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.softupdate_progress,
                null);
        progressBar = (ProgressBar) v.findViewById(R.id.update_progress);
        builder.setView(v);
        builder.setNegativeButton("取消下载", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // The flag is set before turnToMain so the download thread stops at its next check
                // and its IOException path does not resume startup again.
                cancelUpdate = true;
                turnToMain();
            }
        });
        mDownloadDialog = builder.create();
        mDownloadDialog.show();
        // The download starts right after the dialog is shown, so progressBar already exists when
        // the first DOWNLOAD message arrives.
        downloadApk();
    }

    private void downloadApk()
    {
        new downloadApkThread().start();
    }

    /**
     * Runs the network and file work off the main thread and talks back to the UI only through
     * mHandler and mDownloadDialog.
     */
    private class downloadApkThread extends Thread
    {
        @Override
        public void run()
        {
            InputStream is = null;
            FileOutputStream fos = null;
            try
            {
                // When external storage isn't mounted, nothing is fetched, the dialog is
                // dismissed and startup continues.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                {
                    String sdpath = Environment.getExternalStorageDirectory() + "/";
                    // The file is saved as <external storage>/download/obbetix<version>.apk.
                    // installApk rebuilds the same path, so both must change together.
                    mSavePath = sdpath + "download";
                    URL url = new URL(API.Android_APK_URL);
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.connect();
                    int length = conn.getContentLength();
                    is = conn.getInputStream();

                    File file = new File(mSavePath);
                    if (!file.exists())
                    {
                        // mkdir creates only this last folder, under the external storage root.
                        file.mkdir();
                    }
                    File apkFile = new File(mSavePath,
                            "obbetix" + getNewestVersion() + ".apk");
                    fos = new FileOutputStream(apkFile);
                    int count = 0;
                    byte[] buf = new byte[1024];
                    // Reads 1024-byte chunks. For a 2048-byte file the first read reports 50 and
                    // the second 100. The progress message is sent before the end-of-stream check,
                    // so the last DOWNLOAD message comes before DOWNLOAD_FINISH.
                    while (true)
                    {
                        int numread = is.read(buf);
                        count += numread;
                        progress = (int) (((float) count / length) * 100);
                        mHandler.sendEmptyMessage(DOWNLOAD);
                        // A read of zero or less ends the loop. Installation then starts on
                        // mHandler's thread, not here.
                        if (numread <= 0)
                        {
                            mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                            break;
                        }
                        fos.write(buf, 0, numread);
                        // A cancel exits without DOWNLOAD_FINISH, so a partly written file is
                        // never handed to installApk.
                        if (cancelUpdate)
                            break;
                    }
                    fos.close();
                    is.close();
                }
                else
                {
                    // turnToMain creates a Handler, which needs a looper this thread lacks, so the
                    // call is posted to mHandler instead.
                    continueStartup();
                }
            } catch (MalformedURLException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
                // After a cancel, the button has already called turnToMain.
                if (!cancelUpdate)
                    continueStartup();
            } finally
            {
                IOUtils.closeSilently(fos, is);
            }
            // Reached after success, cancel, missing storage and any caught exception.
            mDownloadDialog.dismiss();
        }
    }

    /**
     * Runs turnToMain on mHandler's thread, so it can be called from the download thread.
     */
    private void continueStartup()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                turnToMain();
            }
        });
    }

    /**
     * Created when the fragment is built; its messages run on that thread's looper, which lets the
     * download thread reach progressBar and installApk indirectly.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case DOWNLOAD:
                    progressBar.setProgress(progress);
                    break;
                case DOWNLOAD_FINISH:
                    installApk();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The path is rebuilt from mSavePath and getNewestVersion, so both must be unchanged since the
     * download. A missing file or a signer mismatch skips installation and continues startup.
     */
    private void installApk()
    {
        File apkfile = new File(mSavePath, "obbetix" + getNewestVersion() + ".apk");
        if (!apkfile.exists() || !hasSameSigner(apkfile))
        {
            turnToMain();
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        startActivity(i);
        // The splash activity is closed once the system installer screen is launched.
        getActivity().finish();
    }

    /**
     * False when the archive cannot be read, has no signatures, names another package, or the
     * installed package cannot be found. Otherwise Arrays.equals compares the two signature arrays
     * element by element, in order.
     */
    private boolean hasSameSigner(File apkFile)
    {
        try
        {
            PackageManager pm = getActivity().getPackageManager();
            String packageName = getActivity().getPackageName();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !packageName.equals(archive.packageName))
            {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    private String getNewestVersion()
    {
        if (appVersionInfo != null)
        {
            return appVersionInfo.getVersionNumber();
        }
        else
        {
            // Fallback used before the check response is parsed. The same value also names the
            // downloaded file.
            return "1.0.0";
        }
    }

    private String getCurrentVersion()
    {
        return AppUtils.getVersion(getActivity());
    }
}
