/* Stand-in for the Baidu location SDK's BDLocation: one fix as LocationClient delivers it. */
package com.baidu.location;

public class BDLocation {

    private final double mLatitude;
    private final double mLongitude;
    private final String mAddrStr;

    BDLocation(double latitude, double longitude, String addrStr) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAddrStr = addrStr;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /** Null unless the client's option asked for the address. */
    public String getAddrStr() {
        return mAddrStr;
    }
}
