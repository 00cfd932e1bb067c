/*
 * Stand-in for the Baidu location SDK's LocationClient (the device's location). Each start()
 * delivers one fix to every registered listener on the main looper; stop() drops one not yet
 * delivered. The fix comes from the system property obbetix.location ("lat,lng,address"), by
 * default 23.02,113.12,广东省佛山市禅城区 (Foshan); the address only if the option asks for it.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption mOption = new LocationClientOption();

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void start() {
        String[] parts = System.getProperty("obbetix.location", "23.02,113.12,广东省佛山市禅城区").split(",", 3);
        final BDLocation location = new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
                mOption.isNeedAddress && parts.length > 2 ? parts[2] : null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<>(mListeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    /** Drops a fix not yet delivered. */
    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
