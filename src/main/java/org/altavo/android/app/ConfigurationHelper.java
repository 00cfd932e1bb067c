/*
 * Reads device and configuration facts for an Android app: the screen size in pixels, the size and
 * aspect classes packed into Configuration.screenLayout, the mobile country and network codes from
 * the subscriber ID, the default locale as a language-region tag, and which configuration fields
 * differ between two Configurations. Every method is static and stands alone; the only shared
 * state is the pair of cached screen fields read by getScreenResolution. The private constructor
 * keeps the class from being instantiated.
 */
package org.altavo.android.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.Locale;

public class ConfigurationHelper {
	/**
	 * Cached screen width and height; getScreenResolution returns them as stored whenever both are
	 * positive, skipping the display lookup.
	 */
	private static int cachedScreenWidth;
	private static int cachedScreenHeight;

	private ConfigurationHelper() {
	}

	/**
	 * Returns { width, height } of the screen. When orientationSensitve is set,
	 * width and height follow the current orientation, otherwise width is the
	 * shorter side.
	 */
	@SuppressLint("NewApi")
	public static int[] getScreenResolution(Context context, boolean orientationSensitve) {
		// The cached pair is returned as it is, so orientationSensitve has no effect on this path.
		if (cachedScreenWidth > 0 && cachedScreenHeight > 0)
			return new int[] { cachedScreenWidth, cachedScreenHeight };

		Display dis = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int widthPixels = 0, heightPixels = 0;
		// From API 17, getRealSize gives the full physical display size. Older releases are probed
		// by reflection for getRawWidth and getRawHeight, and any failure there leaves both values
		// at 0.
		if (Build.VERSION.SDK_INT >= 17) {
			Point point = new Point();
			dis.getRealSize(point);
			widthPixels = point.x;
			heightPixels = point.y;
		} else {
			try {
				Method mRawWidth = Display.class.getMethod("getRawWidth");
				Method mRawHeight = Display.class.getMethod("getRawHeight");
				widthPixels = (Integer) mRawWidth.invoke(dis);
				heightPixels = (Integer) mRawHeight.invoke(dis);
			} catch (Exception e) {
				// falls back to the display metrics below
			}
		}

		// Zero in either value means no real size was found, so the DisplayMetrics size is used
		// instead.
		if (widthPixels > 0 && heightPixels > 0) {
			System.out.println("Screen real display size " + widthPixels + " x " + heightPixels);
		} else {
			DisplayMetrics metrics = new DisplayMetrics();
			dis.getMetrics(metrics);
			widthPixels = metrics.widthPixels;
			heightPixels = metrics.heightPixels;
			System.out.println("Screen display size " + widthPixels + " x " + heightPixels);
		}

		// Example: a 1080 x 1920 reading while the configuration is landscape is swapped to 1920 x
		// 1080, since width must be the longer side there; in portrait the same reading stays as
		// read.
		if (orientationSensitve) {
			int orientation = context.getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT && widthPixels > heightPixels
					|| orientation == Configuration.ORIENTATION_LANDSCAPE && widthPixels < heightPixels) {
				int temp = widthPixels;
				widthPixels = heightPixels;
				heightPixels = temp;
			}
		} else {
			// Without orientation the pair is normalised so width is the shorter side: 1920 x 1080
			// becomes 1080 x 1920, whatever the device's rotation.
			if (widthPixels > heightPixels) {
				int temp = widthPixels;
				widthPixels = heightPixels;
				heightPixels = temp;
			}
		}

		System.out.println("Screen resolution " + widthPixels + " x " + heightPixels);
		return new int[] { widthPixels, heightPixels };
	}

	/**
	 * Keeps only the size bits of screenLayout, giving a value to compare with the
	 * Configuration.SCREENLAYOUT_SIZE_* constants.
	 */
	public static int getScreenSizeFlag(Context context) {
		int flag = context.getResources().getConfiguration().screenLayout;
		return flag & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	// small, normal, large, xlarge
	public static String getScreenSizeDesc(Context context) {
		// Any flag outside the four matched sizes, such as SCREENLAYOUT_SIZE_UNDEFINED, leaves the
		// result as "undefined".
		String rtn = "undefined";
		switch (getScreenSizeFlag(context)) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			rtn = "small";
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			rtn = "normal";
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			rtn = "large";
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			rtn = "xlarge";
			break;
		}
		return rtn;
	}

	/**
	 * Keeps only the long-aspect bits of screenLayout; getScreenAspectDesc matches them against
	 * SCREENLAYOUT_LONG_NO and SCREENLAYOUT_LONG_YES and reports anything else as undefined.
	 */
	public static int getScreenAspectFlag(Context context) {
		int flag = context.getResources().getConfiguration().screenLayout;
		return flag & Configuration.SCREENLAYOUT_LONG_MASK;
	}

	// long, notlong
	public static String getScreenAspectDesc(Context context) {
		String rtn = "undefined";
		switch (getScreenAspectFlag(context)) {
		case Configuration.SCREENLAYOUT_LONG_NO:
			rtn = "notlong";
			break;
		case Configuration.SCREENLAYOUT_LONG_YES:
			rtn = "long";
			break;
		}
		return rtn;
	}

	/**
	 * mcc999-mnc03
	 */
	public static String getMccAndMnc(Context context) {
		// The IMSI begins with a three-digit mobile country code followed by the network code; the
		// first five characters are split 3 + 2, so an ID starting 46001 yields mcc460-mnc01. A
		// null ID, or one shorter than five characters (the substring throws and is caught),
		// returns null.
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = manager.getSubscriberId();
		if (imsi != null) {
			try {
				String mcc = imsi.substring(0, 3);
				String mnc = imsi.substring(3, 5);
				return "mcc" + mcc + "-mnc" + mnc;
			} catch (Exception e) {

			}
		}
		return null;
	}

	public static String getLanguageAndRegion() {
		Locale locale = Locale.getDefault();
		// Builds a resource-qualifier style tag: locale en_US gives en-rUS, and with no country
		// the result ends in a bare -r.
		return locale.getLanguage() + "-r" + locale.getCountry();
	}

	@SuppressLint("InlinedApi")
	public static int diffConfiguration(Configuration oldConfig, Configuration newConfig) {
		// diff returns a bitmask with an ActivityInfo.CONFIG_* bit set for each field that
		// differs; each line below logs one bit, and the mask is returned unchanged for the caller
		// to test.
		int bitfield = newConfig.diff(oldConfig);
		Log.d("Lifecircle", "ActivityInfo.CONFIG_FONT_SCALE : " + ((bitfield & ActivityInfo.CONFIG_FONT_SCALE) > 0));
		Log.d("Lifecircle", "ActivityInfo.CONFIG_MCC : " + ((bitfield & ActivityInfo.CONFIG_MCC) > 0));
		Log.d("Lifecircle", "ActivityInfo.CONFIG_MNC : " + ((bitfield & ActivityInfo.CONFIG_MNC) > 0));
		Log.d("Lifecircle", "ActivityInfo.CONFIG_LOCALE : " + ((bitfield & ActivityInfo.CONFIG_LOCALE) > 0));
		Log.d("Lifecircle", "ActivityInfo.CONFIG_TOUCHSCREEN : " + ((bitfield & ActivityInfo.CONFIG_TOUCHSCREEN) > 0));
		Log.d("Lifecircle", "ActivityInfo.CONFIG_KEYBOARD : " + ((bitfield & ActivityInfo.CONFIG_KEYBOARD) > 0));
		Log.d("Lifecircle", "ActivityInfo.CONFIG_KEYBOARD_HIDDEN : " + ((bitfield & ActivityInfo.CONFIG_KEYBOARD_HIDDEN) > 0));
		Log.d("Lifecircle", "ActivityInfo.CONFIG_NAVIGATION : " + ((bitfield & ActivityInfo.CONFIG_NAVIGATION) > 0));
		Log.d("Lifecircle", "ActivityInfo.CONFIG_KEYBOARD_HIDDEN : " + ((bitfield & ActivityInfo.CONFIG_KEYBOARD_HIDDEN) > 0));
		Log.d("Lifecircle", "ActivityInfo.CONFIG_ORIENTATION : " + ((bitfield & ActivityInfo.CONFIG_ORIENTATION) > 0));
		Log.d("Lifecircle", "ActivityInfo.CONFIG_SCREEN_LAYOUT : " + ((bitfield & ActivityInfo.CONFIG_SCREEN_LAYOUT) > 0));
		Log.d("Lifecircle", "ActivityInfo.CONFIG_UI_MODE : " + ((bitfield & ActivityInfo.CONFIG_UI_MODE) > 0));
		Log.d("Lifecircle", "ActivityInfo.CONFIG_SCREEN_SIZE : " + ((bitfield & ActivityInfo.CONFIG_SCREEN_SIZE) > 0));
		Log.d("Lifecircle", "ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE : " + ((bitfield & ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE) > 0));
		Log.d("Lifecircle", "ActivityInfo.CONFIG_LAYOUT_DIRECTION : " + ((bitfield & ActivityInfo.CONFIG_LAYOUT_DIRECTION) > 0));
		Log.d("Lifecircle", "ActivityInfo.CONFIG_DENSITY : " + ((bitfield & ActivityInfo.CONFIG_DENSITY) > 0));
		return bitfield;
	}

}
