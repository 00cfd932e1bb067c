/* Stand-in for the Rong IM SDK (small in-process replacement): the kit's application context, made by RongIM.init,
   holding the location provider the location plugin asks. */
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

public class RongContext extends ContextWrapper {
    private static RongContext sInstance;
    private RongIM.LocationProvider mLocationProvider;

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        sInstance = new RongContext(context.getApplicationContext());
    }

    /** Null until RongIM.init has run. */
    public static RongContext getInstance() {
        return sInstance;
    }

    public RongIM.LocationProvider getLocationProvider() {
        return mLocationProvider;
    }

    public void setLocationProvider(RongIM.LocationProvider locationProvider) {
        mLocationProvider = locationProvider;
    }
}
