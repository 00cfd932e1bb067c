/*
 * Stand-in for the QQ connect SDK's Tencent entry point (QQ share). There is no QQ client to hand
 * the share to, so every share is reported back as not done through the listener's onError.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "QQ分享不可用", "app " + mAppId));
        }
    }
}
