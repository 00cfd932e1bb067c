/*
 * Stand-in for the WeChat/Alipay pay sample's Constants. Holds no keys: RSA_PRIVATE is filled at
 * pay time from the server's "private_key" preference; AliPayNotifyURL, the notify path the callers
 * join to API.BashUrl, is a placeholder like the app's other YOUR_... ids.
 */
package net.sourceforge.simcpux;

public class Constants {

    public static String RSA_PRIVATE = "";

    public static final String AliPayNotifyURL = "YOUR_ALIPAY_NOTIFY_PATH";
}
