/*
 * Keeps an app-chosen locale in force for the whole process. It persists the choice in the default
 * SharedPreferences, caches it in a static field, makes it the JVM default and pushes it into the
 * Resources configuration. The Application overload of onCreate seeds and applies it, and
 * onConfigurationChanged reapplies it after system changes. Each Activity or Fragment records the
 * locale it was created with in its Intent extras or arguments bundle. The check methods compare
 * that record with the current locale in onResume, and the update methods switch the locale and
 * report whether the caller is now out of date.
 */
package org.altavo.android.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.util.Locale;

class LocaleHelper {

    // SharedPreferences keys to persist app locale
    private static final String APP_LOCALE_language = "app_locale_language";

    private static final String APP_LOCALE_COUNTRY = "app_locale_COUNTRY";

    private static final String APP_LOCALE_VARIANT = "app_locale_VARIANT";

    private static final String TAG = LocaleHelper.class.getSimpleName();

    // key of the locale stored in Intent extras and Fragment arguments
    private static final String APP_LOCALE = "app_locale";

    /**
     * Process-wide cache of the app locale, shared by the Application, Activity and Fragment
     * paths; null until getCurrentLocale loads it or applyLocale sets it.
     */
    private static Locale currentLocale;

    private LocaleHelper() {
    }

    public static void onCreate(final Application app,
            final Locale preferredLocale) {
        // A preferred locale is written only when no complete locale is stored yet, so a stored
        // choice is not overwritten here. It is persisted before getCurrentLocale so that an empty
        // cache loads this value rather than the system default.
        if (null != preferredLocale && !hasPersistedLocale(app)) {
            Log.e(TAG, app.getPackageName() + " set preferred locale "
                    + preferredLocale);
            persistLocale(app, preferredLocale);
        }
        updateConfigurationLocale(app, getCurrentLocale(app));
    }

    public static void onConfigurationChanged(final Application app,
            final Configuration newConfig) {

        // A system configuration change carries the system locale, so the app locale is laid over
        // a copy of the new configuration.
        applyLocaleToConfiguration(app, newConfig);

    }

    public static void onCreate(final Activity activity) {
        final Locale locale = getCurrentLocale(activity);
        updateConfigurationLocale(activity, locale);

        // This records the locale the activity was built with, and it must run before
        // checkActivityLocaleChanged, which expects the extra to be present.
        activity.getIntent().putExtra(APP_LOCALE, locale);
    }

    // Activity's onResume()

    /**
     * If locale has changed, store the new locale and return true.
     */
    public static boolean checkActivityLocaleChanged(final Activity activity) {

        final Locale selfLocale = (Locale) activity.getIntent()
                .getSerializableExtra(APP_LOCALE);
        final Locale appLocale = getCurrentLocale(activity);

        // Example: the activity was created under en and another screen switched to fr. The extra
        // becomes fr and true is returned, and a repeat call returns false.
        if (selfLocale.equals(appLocale)) {
            Log.d(TAG, activity.getClass().getSimpleName()
                    + " onResume() locale not changed, locale = " + selfLocale);
            return false;
        }
        // save new locale
        activity.getIntent().putExtra(APP_LOCALE, appLocale);
        Log.w(TAG, activity.getClass().getSimpleName() + " onResume() "
                + "selfLocale=" + selfLocale + ", appLocale=" + appLocale);
        return true;
    }

    public static void onCreate(final Fragment fragment) {
        if (isFragmentArgumentsMissing(fragment)) {
            return;
        }

        final Locale locale = getCurrentLocale((fragment.getActivity()));
        fragment.getArguments().putSerializable(APP_LOCALE, locale);
    }

    // call in Fragment.onResume()
    public static boolean checkFragmentLocaleChanged(final Fragment fragment) {

        // Without arguments onCreate recorded nothing, so the fragment is reported as unchanged.
        if (isFragmentArgumentsMissing(fragment)) {
            return false;
        }
        final Locale selfLocale = (Locale) fragment.getArguments()
                .getSerializable(APP_LOCALE);
        final Locale appLocale = getCurrentLocale(fragment.getActivity());

        if (selfLocale.equals(appLocale)) {
            Log.d(TAG, fragment.getClass().getSimpleName()
                    + " onResume() locale not changed, locale = " + selfLocale);
            return false;
        }
        // save new locale
        fragment.getArguments().putSerializable(APP_LOCALE, appLocale);
        Log.w(TAG, fragment.getClass().getSimpleName() + " onResume() "
                + "selfLocale=" + selfLocale + ", appLocale=" + appLocale);
        return true;
    }

    // update locale for specific activity
    public static boolean updateActivityLocale(final Activity activity,
            final Locale destLocale) {
        // applyLocale is true only when the global locale actually changed. If it was already
        // destLocale, this activity may still have been built under an older one, so its extra
        // decides. Example: global fr, extra en, dest fr gives false from applyLocale but true
        // overall.
        boolean isRecreateActivity = applyLocale(activity, destLocale);

        if (!isRecreateActivity) {
            final Locale appLocale = (Locale) activity.getIntent()
                    .getSerializableExtra(APP_LOCALE);
            isRecreateActivity = !destLocale.equals(appLocale);
        }

        // The record is always updated, so a following checkActivityLocaleChanged sees no change.
        activity.getIntent().putExtra(APP_LOCALE, destLocale);
        return isRecreateActivity;
    }

    public static boolean updateFragmentLocale(final Fragment fragment,
            final Locale destLocale) {
        if (isFragmentArgumentsMissing(fragment)) {
            return false;
        }

        // This makes the same decision as updateActivityLocale, but the record is read from and
        // written to the fragment arguments only, not to the host activity extra.
        boolean isRecreateActivity = applyLocale(fragment.getActivity(),
                destLocale);

        if (!isRecreateActivity) {
            final Locale appLocale = (Locale) fragment.getArguments()
                    .getSerializable(APP_LOCALE);
            isRecreateActivity = !destLocale.equals(appLocale);
        }

        fragment.getArguments().putSerializable(APP_LOCALE, destLocale);
        return isRecreateActivity;
    }

    private static boolean isFragmentArgumentsMissing(final Fragment fragment) {

        // Fragment tracking lives in the arguments bundle, so a fragment without one cannot take
        // part, and callers treat it as unchanged.
        if (fragment.getArguments() == null) {
            Log.e(TAG,
                    "Fragment.getArguments() should NOT be null if you need locale switching.");
            return true;
        }
        return false;
    }

    public static synchronized Locale getCurrentLocale(final Context context) {
        // The locale is loaded lazily on first use. Without a stored locale, the current JVM
        // default is cached until applyLocale replaces it.
        if (null == currentLocale) {
            currentLocale = loadPersistedLocale(context, Locale.getDefault());
        }
        return currentLocale;
    }

    private static synchronized boolean applyLocale(final Context context,
            final Locale destLocale) {
        // Comparing with the field rather than getCurrentLocale means a null cache counts as a
        // change. Cache, preferences and resources are then updated in turn, so later reads of
        // each agree.
        if (destLocale.equals(currentLocale)) {
            return false;
        }

        currentLocale = destLocale;
        persistLocale(context, destLocale);
        updateConfigurationLocale(context, destLocale);
        return true;
    }

    @SuppressLint("NewApi")
    private static synchronized void updateConfigurationLocale(
            final Context context, final Locale locale) {

        // The JVM default is set even when resources already match, so Locale.getDefault follows
        // the app locale.
        Locale.setDefault(locale);
        final Resources resources = context.getResources();
        final Configuration config = resources.getConfiguration();
        // The configuration is mutated in place and pushed only when it differs. On API 17 and
        // later setLocale also updates the layout direction, while older releases only have the
        // public field.
        if (!config.locale.equals(locale)) {
            Log.w(TAG, context.getClass().getSimpleName() + " update locale"
                    + " from " + config.locale + " to " + locale);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(locale);
            } else {
                config.locale = locale;
            }
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    /**
     * Store user's setting on SharedPreferences. NOT only the VARIANT name but
     * also language and country name should be saved.
     */
    private static synchronized void persistLocale(final Context context,
            final Locale locale) {
        final SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        // An empty country or variant is stored as an empty string, which loadPersistedLocale
        // accepts. For example, Locale("en") stores en, "" and "", and it reloads as an equal
        // Locale. commit writes synchronously.
        editor.putString(APP_LOCALE_language, locale.getLanguage());
        editor.putString(APP_LOCALE_COUNTRY, locale.getCountry());
        editor.putString(APP_LOCALE_VARIANT, locale.getVariant());
        editor.commit();

        Log.w(TAG, context.getClass().getSimpleName()
                + " save persistent locale " + locale);
    }

    private static synchronized Locale loadPersistedLocale(
            final Context context, final Locale defaultLocale) {
        final SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        final String language = sharedPrefs.getString(APP_LOCALE_language,
                "app_locale_no_language");
        final String country = sharedPrefs.getString(APP_LOCALE_COUNTRY,
                "app_locale_NO_COUNTRY");

        final String variant = sharedPrefs.getString(APP_LOCALE_VARIANT,
                "app_locale_NO_VARIANT");

        // All three keys must exist, since a missing key yields its sentinel and the default is
        // returned. hasPersistedLocale relies on this.
        Locale locale = defaultLocale;
        if (language.equals("app_locale_no_language")
                || country.equals("app_locale_NO_COUNTRY")
                || variant.equals("app_locale_NO_VARIANT")) {
            Log.e(TAG, context.getPackageName()
                    + " has not set default locale.");
        } else {
            locale = new Locale(language, country, variant);
        }
        return locale;
    }

    public static boolean hasPersistedLocale(final Context context) {
        // A null default makes null mean that no complete locale is stored.
        final Locale persistedLocale = loadPersistedLocale(context, null);
        return persistedLocale != null;
    }

    @SuppressLint("NewApi")
    private static synchronized void applyLocaleToConfiguration(
            final Context context, final Configuration configuration) {
        final Locale targetLocale = getCurrentLocale(context);

        // Working on a copy leaves the system-supplied Configuration untouched, while the new
        // system settings other than the locale carry over.
        final Configuration cloneConfiguration = new Configuration(
                configuration);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            cloneConfiguration.setLocale(targetLocale);
        } else {
            cloneConfiguration.locale = targetLocale;
        }
        Locale.setDefault(targetLocale);

        final Resources resources = context.getResources();
        resources.updateConfiguration(cloneConfiguration,
                resources.getDisplayMetrics());

        Log.w(TAG, context.getClass().getSimpleName()
                + " updateLocaleOnConfigurationChanged " + targetLocale);
    }
}
