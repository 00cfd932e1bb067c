/*
 * Implements press-back-twice-to-exit: the first call to canExit shows a toast naming the app and
 * returns false, and a second call within two seconds returns true. The time of the last toast
 * lives in one static field, so the window is shared by every caller in the process.
 */
package org.altavo.android.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class ExitAppToastValidator {
	/**
	 * time of the last back press that showed the toast
	 */
	private static long lastBackPressTime;

	private ExitAppToastValidator() {
	}

	/**
	 * 再按一次退出
	 */
	private static String buildExitMessage(Context context) {
		// The app name comes from the package label; if the package lookup fails, LanguageHelper's
		// app_name string is used, or an empty string when that is null.
		String packageName = context.getPackageName();
		PackageManager pm = context.getPackageManager();
		String appName;
		try {
			appName = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).applicationInfo.loadLabel(
					pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			appName = LanguageHelper.getString(context, "app_name");
			appName = appName == null ? "" : appName;
		}
		return LanguageHelper.getString(context, "\u518d\u6309\u4e00\u6b21\u9000\u51fa", "\u518d\u6309\u4e00\u6b21\u9000\u51fa",
				"press again to exit ") + appName;
	}

	public static boolean canExit(Context context) {
		// The stored time starts at 0, so the first call always toasts. Example: a toast at 10,000
		// ms stores that time; a call at 11,500 ms (gap 1,500, not above 2,000) returns true,
		// while one at 12,500 ms toasts again and restarts the window. A true result leaves the
		// stored time as it is.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {// 如果两次按键时间间隔大于2秒，则不退出
			lastBackPressTime = System.currentTimeMillis();// 更新lastBackPressTime
			Toast.makeText(context, buildExitMessage(context), Toast.LENGTH_SHORT).show();// 提示用户
			return false;
		} else
			return true;

	}
}
