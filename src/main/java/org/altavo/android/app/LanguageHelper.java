/*
 * Static front end for the app's language choice. Lifecycle calls and language setters are passed
 * to LocaleHelper, and whenever LocaleHelper reports that the locale changed, the activity or
 * fragment is notified through OnLanguageChangedListener with the current locale. Every activity
 * or fragment passed to onResume or a setter must implement that listener, because it is cast
 * first and an exception is thrown otherwise. The current locale is also mapped to one of four
 * indexes, held in a static cache, which choose language codes and the text variant returned by
 * getString.
 */
package org.altavo.android.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;

import java.util.Locale;

public class LanguageHelper {
    private LanguageHelper() {
    }

    public static boolean hasPreferredLanguage(final Context context) {
	return LocaleHelper.hasPersistedLocale(context);
    }

    public static void onCreate(final Application application, final Locale preferredLocale) {
	LocaleHelper.onCreate(application, preferredLocale);
    }

    public static void onConfigurationChanged(final Application application, final Configuration config) {
	LocaleHelper.onConfigurationChanged(application, config);
    }

    public static void onCreate(final Activity activity) {
	LocaleHelper.onCreate(activity);
    }

    public static void onCreate(final Fragment fragment) {
	LocaleHelper.onCreate(fragment);
    }

    public static void onResume(final Activity activity) {
	// The listener is called only when LocaleHelper reports a change for this activity.
	final boolean languageChanged = LocaleHelper.checkActivityLocaleChanged(activity);
	applyLanguageToActivity(activity, languageChanged);
    }

    public static void onResume(final Fragment fragment) {
	final boolean languageChanged = LocaleHelper.checkFragmentLocaleChanged(fragment);
	applyLanguageToFragment(fragment, languageChanged);
    }

    public static void setLanguageSimplifiedChinese(final Activity activity) {
	// Each setter asks LocaleHelper for a fixed locale and notifies the listener only when that
	// call reports a change.
	final boolean languageChanged = LocaleHelper.updateActivityLocale(activity, LOCALE_SIMPLIFIED_CHINESE);
	applyLanguageToActivity(activity, languageChanged);
    }

    public static void setLanguageSimplifiedChinese(final Fragment fragment) {
	final boolean languageChanged = LocaleHelper.updateFragmentLocale(fragment, LOCALE_SIMPLIFIED_CHINESE);
	applyLanguageToFragment(fragment, languageChanged);
    }

    public static void setLanguageTraditionalChineseTW(final Activity activity) {
	final boolean languageChanged = LocaleHelper.updateActivityLocale(activity, LOCALE_TRADITIONAL_CHINESE_TW);
	applyLanguageToActivity(activity, languageChanged);
    }

    public static void setLanguageTraditionalChineseTW(final Fragment fragment) {
	final boolean languageChanged = LocaleHelper.updateFragmentLocale(fragment, LOCALE_TRADITIONAL_CHINESE_TW);
	applyLanguageToFragment(fragment, languageChanged);
    }

    public static void setLanguageTraditionalChineseHK(final Activity activity) {
	final boolean languageChanged = LocaleHelper.updateActivityLocale(activity, LOCALE_TRADITIONAL_CHINESE_HK);
	applyLanguageToActivity(activity, languageChanged);
    }

    public static void setLanguageTraditionalChineseHK(final Fragment fragment) {
	final boolean languageChanged = LocaleHelper.updateFragmentLocale(fragment, LOCALE_TRADITIONAL_CHINESE_HK);
	applyLanguageToFragment(fragment, languageChanged);
    }

    public static void setLanguageEnglishUS(final Activity activity) {
	final boolean languageChanged = LocaleHelper.updateActivityLocale(activity, LOCALE_ENGLISH_US);
	applyLanguageToActivity(activity, languageChanged);
    }

    public static void setLanguageEnglishUS(final Fragment fragment) {
	final boolean languageChanged = LocaleHelper.updateFragmentLocale(fragment, LOCALE_ENGLISH_US);
	applyLanguageToFragment(fragment, languageChanged);
    }

    private static boolean applyLanguageToActivity(final Activity activity, final boolean languageChanged) {
	// The cast runs before the check, so an activity without OnLanguageChangedListener throws even
	// when nothing changed.
	final OnLanguageChangedListener languageChangedListener = castToOnLanguageChangedListener(activity);
	if (languageChanged) {
	    languageChangedListener.onLanguageChanged(LocaleHelper.getCurrentLocale(activity));
	}
	return languageChanged;
    }

    private static boolean applyLanguageToFragment(final Fragment fragment, final boolean languageChanged) {
	final OnLanguageChangedListener languageChangedListener = castToOnLanguageChangedListener(fragment);
	if (languageChanged) {
	    // The locale is read from the fragment's host activity, so the fragment must be attached
	    // when a change is reported.
	    languageChangedListener.onLanguageChanged(LocaleHelper.getCurrentLocale(fragment.getActivity()));
	}
	return languageChanged;
    }

    public static boolean isEn(final Context context) {
	// Matches by substring of the language code, so "en" gives true. Lower-casing uses the default
	// locale.
	if (LocaleHelper.getCurrentLocale(context).getLanguage().toLowerCase(Locale.getDefault()).contains("en")) {
	    return true;
	} else {
	    return false;
	}
    }

    public static boolean isZh(final Context context) {
	if (LocaleHelper.getCurrentLocale(context).getLanguage().toLowerCase(Locale.getDefault()).contains("zh")) {
	    return true;
	} else {
	    return false;
	}
    }

    public static String getLanguage(final Context context) {
	String language = "en_US";
	// Example: locale zh_TW gives index 2 and thus "zh_TW". Any locale that is not Chinese gives
	// index 0 and "en_US".
	switch (getLanguageIndex(context)) {
	case 0:
	    language = "en_US";
	    break;

	case 1:
	    language = "zh_CN";
	    break;
	    
	case 2:
	    language = "zh_TW";
	    break;
	    
	case 3:
	    language = "zh_HK";
	    break;
	    
	default:
	    language = "en_US";
	    break;
	}
	return language;
    }

    public static String getString(final Context context, final String simplifiedChinese, final String traditionalChinese,
	    final String english) {
	String result = english;
	// TW and HK both pick the traditional text. For example, zh_HK returns traditionalChinese and
	// fr_FR returns english.
	switch (getLanguageIndex(context)) {
	case 0:
	    result = english;
	    break;

	case 1:
	    result = simplifiedChinese;
	    break;
	    
	case 2:
	case 3:
	    result = traditionalChinese;
	    break;
	    
	default:
	    result = english;
	    break;
	}
	return result;
    }

    public static String getString(final Context context, final String stringName) {
	String result = null;
	try {
	    // Resolves a string resource by name at run time. An unknown name gives identifier 0,
	    // getString then throws, and null is returned.
	    result = context.getString(context.getResources().getIdentifier(stringName, "string", context.getPackageName()));
	} catch (Exception e) {
	    e.printStackTrace();
	    result = null;
	}
	return result;
    }

    /**
     * Static cache shared by every context. The index is recomputed only when the current locale
     * differs from the last one seen, and since cachedLocale starts as null, the first call always
     * computes.
     */
    private static Locale cachedLocale;
    private static int cachedLanguageIndex;

    // 0: English, 1: Simplified Chinese, 2: Traditional Chinese (TW), 3: Traditional Chinese (HK)
    private static int getLanguageIndex(final Context context) {
	final Locale currentLocale = LocaleHelper.getCurrentLocale(context);
	if (currentLocale.equals(cachedLocale)) {
	    return cachedLanguageIndex;
	} else {
	    cachedLocale = currentLocale;
	    final String language = cachedLocale.getLanguage();
	    final String country = cachedLocale.getCountry();
	    int languageIndex = 0;
	    // Any language other than zh gives English (0). For zh, the country picks TW (2), HK (3)
	    // or otherwise Simplified (1); for example, zh_SG gives 1.
	    if (language.toLowerCase(Locale.getDefault()).contains("zh")) {
		if (country.toUpperCase(Locale.getDefault()).contains("TW")) {
		    languageIndex = 2;
		} else if (country.toUpperCase(Locale.getDefault()).contains("HK")) {
		    languageIndex = 3;
		} else {
		    languageIndex = 1;
		}
	    }
	    cachedLanguageIndex = languageIndex;
	    return cachedLanguageIndex;
	}
    }

    /**
     * Must be implemented by any activity or fragment passed to onResume or a language setter. It
     * receives the current locale after a change.
     */
    public static interface OnLanguageChangedListener {
	public void onLanguageChanged(final Locale locale);
    }

    private static OnLanguageChangedListener castToOnLanguageChangedListener(final Activity activity) {
	if (!(activity instanceof OnLanguageChangedListener)) {
	    throw new IllegalArgumentException("Activity should implement OnLanguageChangedListener.");
	}
	return (OnLanguageChangedListener) activity;
    }

    private static OnLanguageChangedListener castToOnLanguageChangedListener(final Fragment fragment) {
	if (!(fragment instanceof OnLanguageChangedListener)) {
	    throw new IllegalArgumentException("Fragment should implement OnLanguageChangedListener.");
	}
	return (OnLanguageChangedListener) fragment;
    }

    /**
     * Fixed targets for the setters. getLanguageIndex maps them to indexes 0, 1, 2 and 3.
     */
    public final static Locale LOCALE_ENGLISH_US = new Locale("en", "US");
    public final static Locale LOCALE_SIMPLIFIED_CHINESE = new Locale("zh", "CN");
    public final static Locale LOCALE_TRADITIONAL_CHINESE_TW = new Locale("zh", "TW");
    public final static Locale LOCALE_TRADITIONAL_CHINESE_HK = new Locale("zh", "HK");
}
