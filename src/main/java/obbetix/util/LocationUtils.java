/*
 * Hands out the application's shared Baidu LocationClient and configures its options once, on the
 * first request.
 */
package obbetix.util;

import android.app.Activity;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationUtils {

    private static LocationClient mLocationClient = null;

    private static LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Battery_Saving;

    private static String tempcoor = "gcj02";

    public static LocationClient getLocationClient(Activity act, boolean needAddress) {

        // Options are set only on the first call. needAddress from later calls has no effect,
        // because the cached client is returned unchanged.
        if (mLocationClient == null) {
            // The activity's Application must be a LocationApplication, or this cast throws
            // ClassCastException.
            mLocationClient = ((LocationApplication) act.getApplication()).mLocationClient;

            //需要更新定位参数
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(tempMode);
            // Coordinates are requested in the gcj02 system, using the battery-saving location
            // mode.
            option.setCoorType(tempcoor);
            int span = 0;
            option.setScanSpan(span);
            option.setIsNeedAddress(needAddress);
            option.setOpenGps(true);
            option.setLocationNotify(false);
            option.setIgnoreKillProcess(true);
            option.setEnableSimulateGps(false);
            option.setIsNeedLocationDescribe(false);
            option.setIsNeedLocationPoiList(false);
            mLocationClient.setLocOption(option);
            return mLocationClient;
        } else {
            return mLocationClient;
        }
    }
}
