package obbetix.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import obbetix.constant.Constant;
import obbetix.model.ProvinceInfo;

/**
 * 通用工具方法
 */
public class AppUtils {

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * The application context of the last activity created; used by the helpers that take no
     * context (getCityNameByCityid, getLocalDrawable).
     */
    private static Context mContext;

    public static void setmContext(Context context) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
    }

    /**
     * dp → px with the system density. Resources.getSystem() is used because static finals (Slider)
     * call these at class load, before any activity sets a context.
     */
    public static int dip2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 隐藏软键盘 (the focused view of the activity, if any)
     */
    public static void dismissKeyboard(Context context) {
        // a view's context may wrap its activity
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            return;
        }
        View view = ((Activity) context).getCurrentFocus();
        if (view == null) {
            view = ((Activity) context).getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 手机号码: 11 digits starting with 13-19
     */
    public static boolean isMobileNum(String mobiles) {
        return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
    }

    /**
     * 密码必须为英文字母混合数字: only letters and digits, at least one of each
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.matches("(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]+");
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public static void makePhoneCall(String phone, Context context) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the login screen (WelcomeActivity type 45), which returns to the caller when done.
     */
    public static void turnLogin(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, "obbetix.com.cn.activity.WelcomeActivity");
        intent.putExtra("type", Constant.FRAGMENTTYPE_LOGIN2);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A local image file, sampled down to at most 800 px on its longer side; null if it can't be
     * read.
     */
    public static Drawable getLocalDrawable(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / sample > 800) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(mContext != null ? mContext.getResources() : Resources.getSystem(), bitmap);
    }

    /**
     * True only the first time it is called after install.
     */
    public static boolean isFirstLaunch(Context context) {
        SharedPreferences sp = context.getSharedPreferences("shared", Context.MODE_PRIVATE);
        boolean first = sp.getBoolean("first_launch", true);
        if (first) {
            sp.edit().putBoolean("first_launch", false).commit();
        }
        return first;
    }

    /**
     * The manifest's versionName ("x.y.z").
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static final Pattern NET_DATE = Pattern.compile("/Date\\((-?\\d+)[^)]*\\)/");
    private static final String[] DATE_FORMATS = {"yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy-MM-dd HH:mm", "yyyy/MM/dd", "yyyy-MM-dd"};

    /**
     * The server's date text ("yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss" or "/Date(ms)/") as
     * relative text; text that is no date comes back unchanged.
     */
    public static String getCarUpdateDate(String date) {
        if (date == null) {
            return "";
        }
        Matcher m = NET_DATE.matcher(date);
        if (m.find()) {
            return getCarUpdateDate(Long.parseLong(m.group(1)));
        }
        for (String format : DATE_FORMATS) {
            try {
                return getCarUpdateDate(new SimpleDateFormat(format, Locale.CHINA).parse(date.trim()).getTime());
            } catch (ParseException ignored) {
            }
        }
        return date;
    }

    /**
     * 刚刚 / N分钟前 / N小时前 / N天前 (under a week), else the date.
     */
    public static String getCarUpdateDate(long time) {
        long minutes = (System.currentTimeMillis() - time) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 7 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /**
     * The city's name from the "region" database; the province's name for a province id, "" if
     * unknown.
     */
    public static String getCityNameByCityid(int cityId) {
        if (mContext == null) {
            return "";
        }
        ArrayList<ProvinceInfo> provinces = RegionTool.getRegionInfo(mContext);
        if (provinces == null) {
            return "";
        }
        Gson gson = new Gson();
        for (ProvinceInfo province : provinces) {
            if (province.getProvinceId() == cityId) {
                return province.getProvinceName();
            }
            // The stored id column holds the province's CityList as JSON.
            ProvinceInfo.CityListEntity[] cities = gson.fromJson(province.getRealId(), ProvinceInfo.CityListEntity[].class);
            if (cities == null) {
                continue;
            }
            for (ProvinceInfo.CityListEntity city : cities) {
                if (city.getCityId() == cityId) {
                    return city.getCityName();
                }
            }
        }
        return "";
    }

    /**
     * Downloads an image; blocks, so callers run it on a worker thread. Null on failure.
     */
    public static Bitmap returnBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoInput(true);
            InputStream is = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static Tencent getTencent(Activity activity) {
        return Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext());
    }

    /**
     * Shares a web page to WeChat: scene 0 a chat, 1 the timeline.
     */
    public static void shareToWeChat(Activity activity, int scene, IWXAPI api, String title, String url, Bitmap thumb,
                                     String description) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        if (thumb != null) {
            // WeChat refuses thumbs over 32 KB
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 100, 100, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        if (!api.sendReq(req)) {
            Toast.makeText(activity, "分享失败，请确认已安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares a web page to QQ with a title, summary and image.
     */
    public static void shareToQQ(final Activity activity, Tencent tencent, String title, String summary, String url,
                                 String imageUrl) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", url);
        params.putString("imageUrl", imageUrl);
        tencent.shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(UiError error) {
                Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
