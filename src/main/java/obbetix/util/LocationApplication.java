package obbetix.util;

import android.app.Activity;
import android.app.Application;

import com.baidu.location.LocationClient;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;

/**
 * The app's Application: keeps the open activities (so exit() can close them), the shared Baidu
 * location client, and initialises the chat kit.
 */
public class LocationApplication extends Application {

    private static LocationApplication instance;

    public LocationClient mLocationClient;

    private final List<Activity> activityList = new ArrayList<Activity>();

    public static LocationApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mLocationClient = new LocationClient(getApplicationContext());
        RongIM.init(this);
    }

    /**
     * Finished activities are dropped here, so the list only holds live ones.
     */
    public void addActivity(Activity activity) {
        for (int i = activityList.size() - 1; i >= 0; i--) {
            if (activityList.get(i).isFinishing()) {
                activityList.remove(i);
            }
        }
        activityList.add(activity);
    }

    /**
     * 关闭所有Activity (the process keeps running)
     */
    public void exit() {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
