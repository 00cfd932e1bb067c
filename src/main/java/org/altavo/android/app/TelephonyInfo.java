/*
 * Takes a one-time snapshot of TelephonyManager readings (device and subscriber IDs, line number,
 * network and SIM details) into a holder with no setters. getInstance reads every value at call
 * time. The getters return those stored values, so SIM or network changes show only after
 * getInstance is called again. Only getDeviceId filters its value, and only getNetworkOperatorName
 * may log a warning. toString prints all the raw fields, including the unfiltered device ID.
 */
package org.altavo.android.app;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

public class TelephonyInfo {
    
    private static final String TAG = TelephonyInfo.class.getSimpleName();
    
    private String deviceId;
    private String subscriberId;
    private String line1Number;
    private int networkType;
    private int phoneType;
    private String networkCountryIso;
    private String networkOperator;
    private String networkOperatorName;  //网络运营商名称.
    private int simState;
    private String simCountryIso;
    private String simOperator;
    private String simOperatorName;  //SIM运营商名称.
    private String simSerialNumber;
    
    /**
     * Private, so instances come only from getInstance.
     */
    private TelephonyInfo() {
    }
    
    public static TelephonyInfo getInstance(Context context) {
        // Some of these reads, such as getDeviceId and getSubscriberId, need the READ_PHONE_STATE
        // permission; without it the platform throws SecurityException during this call.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        
        TelephonyInfo info = new TelephonyInfo();
        info.deviceId = tm.getDeviceId();
        info.subscriberId = tm.getSubscriberId();
        info.line1Number = tm.getLine1Number();
        info.networkType = tm.getNetworkType();
        info.phoneType = tm.getPhoneType();
        info.networkCountryIso = tm.getNetworkCountryIso();
        info.networkOperator = tm.getNetworkOperator();
        info.networkOperatorName = tm.getNetworkOperatorName();
        info.simState = tm.getSimState();
        info.simCountryIso = tm.getSimCountryIso();
        info.simOperator = tm.getSimOperator();
        info.simOperatorName = tm.getSimOperatorName();
        info.simSerialNumber = tm.getSimSerialNumber();
        
        return info;
    }

    /**
     * 返回设备ID。
     * <p/>
     * 判断该ID是否为大于0的十进制数字字符串，不满足就返回 null。
     */
    public String getDeviceId() {
        String result = null;
        if (deviceId != null) {
            try {
                // Accepts only strings that parse as a positive long. "123456789012345" passes. An
                // all-zero ID, an ID containing letters, or a value beyond Long.MAX_VALUE gives
                // null.
                long longId = Long.parseLong(deviceId);
                if (longId > 0) {
                    result = deviceId;
                }
            } catch (Exception e) {
                // ignore;
            }
        }
        return result;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    public String getLine1Number() {
        return line1Number;
    }

    public int getNetworkType() {
        return networkType;
    }

    public int getPhoneType() {
        return phoneType;
    }

    public String getNetworkCountryIso() {
        return networkCountryIso;
    }

    public String getNetworkOperator() {
        return networkOperator;
    }

    public String getNetworkOperatorName() {
        // For CDMA phones a warning is logged, but the stored name is still returned unchanged.
        if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
            Log.w(TAG, "Current phone type is CDMA. Network operator name may be unreliable.");
        }
        return networkOperatorName;
    }

    public int getSimState() {
        return simState;
    }

    public String getSimCountryIso() {
        return simCountryIso;
    }

    public String getSimOperator() {
        return simOperator;
    }

    public String getSimOperatorName() {
        return simOperatorName;
    }

    public String getSimSerialNumber() {
        return simSerialNumber;
    }
    
    /**
     * Produces "TelephonyInfo:{deviceId:...,simSerialNumber:...}", with ints printed as numbers
     * and missing strings as "null".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("TelephonyInfo");
        sb.append(":{");
        // Uses the raw deviceId field, not the filtered getDeviceId result.
        sb.append("deviceId:").append(deviceId);
        sb.append(",subscriberId:").append(subscriberId);
        sb.append(",line1Number:").append(line1Number);
        sb.append(",networkType:").append(networkType);
        sb.append(",phoneType:").append(phoneType);
        sb.append(",networkCountryIso:").append(networkCountryIso);
        sb.append(",networkOperator:").append(networkOperator);
        sb.append(",networkOperatorName:").append(networkOperatorName);
        sb.append(",simState:").append(simState);
        sb.append(",simCountryIso:").append(simCountryIso);
        sb.append(",simOperator:").append(simOperator);
        sb.append(",simOperatorName:").append(simOperatorName);
        sb.append(",simSerialNumber:").append(simSerialNumber);
        sb.append("}");
        return sb.toString();
    }

}
