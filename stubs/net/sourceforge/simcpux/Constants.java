/*
 * Stand-in for the WeChat/Alipay pay sample's Constants. Holds no keys: RSA_PRIVATE is filled at
 * pay time from the server's "private_key" preference; AliPayNotifyURL is the notify path the callers
 * join to API.BashUrl, where the server takes Alipay's notification of a paid trade.
 */
package net.sourceforge.simcpux;

public class Constants {

    public static String RSA_PRIVATE = "";

    public static final String AliPayNotifyURL = "alipay/notify";
}
