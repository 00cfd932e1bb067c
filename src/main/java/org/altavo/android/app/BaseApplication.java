/*
 * Holds app-wide state in static fields that onCreate fills once: storage paths, screen size,
 * version data, a description string and the default shared preferences. The static getters and
 * helpers read these fields, so they return null or zero, or fail on preferences, until onCreate
 * has run. Serialized objects are kept as files in an objs folder inside the files directory, with
 * reading and writing handed to ObjectIO. A main-looper handler is created on demand and routes
 * messages to handleHandlerMessage, which subclasses override.
 */
package org.altavo.android.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;

import org.altavo.java.io.ObjectIO;

public class BaseApplication extends Application {
	private static Context applicationContext;
	
	private static String filesPath;
	private static String dataPath;
	private static String cachePath;
	
	private static int widthPixel;
	private static int heightPixel;

	private static String versionName;
	private static int versionCode;
	private static String applicationDescription;
	
	private static String objectsDir; 
	
	private static SharedPreferences preferences;
	
	// WeakReference way to keep handler from leaking context, this class can be
	// a decent singleton to handle all the UI thread works.
	private AppMessageHandler handler;
	
	private static final class AppMessageHandler extends WeakHandler {
		public AppMessageHandler(BaseApplication app, Looper looper) {
			super(app, looper);
		}
		
		/**
		 * Casts the object handed back by the base handler to BaseApplication and forwards the
		 * message, so subclasses only override handleHandlerMessage.
		 */
		@Override
		public final void handleWeakHandlerMessage(Object app, Message msg) {
			((BaseApplication)app).handleHandlerMessage(msg);
		}
	}
	
	// Handle asynchronous messages, especially on UI thread, this can
	// be a decent singleton to manage all the asynchronous messages, 
	// to restrain leaking UI context and abuse of UI thread.
	public void handleHandlerMessage(Message msg) {}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Kept in a static field so getContext works without a reference to the application
		// instance.
		applicationContext = getApplicationContext();
		
		// Obtain files path
		filesPath = getFilesDir().getAbsolutePath();
		// Drops the last six characters, the "/files" directory name, so "/data/data/pkg/files"
		// becomes "/data/data/pkg".
		dataPath = filesPath.substring(0, filesPath.length() - 6);
		cachePath = getCacheDir().getAbsolutePath();
		
		//  Get application release board parameters
		String release = android.os.Build.VERSION.RELEASE; 
		String brand = android.os.Build.BRAND;
		String model = android.os.Build.MODEL;
		// Gives brand/model/release; the full description ends up as
		// brand/model/release/width/height/density/sizeDesc/ver_name_code_number.
		String osVer = brand + "/" + model + "/" + release;
				
		// Get resolution information
		int resolution[] = ConfigurationHelper.getScreenResolution(this, true);
		// Index 0 of the returned array is used as the width and index 1 as the height.
		widthPixel = resolution[0]; heightPixel = resolution[1];
		
		// Get screen information
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float density = dm.density;
		String densityStr = ConfigurationHelper.getScreenSizeDesc(this);
		String screenStr = widthPixel + "/" + heightPixel 
				+ "/" + density + "/" + densityStr;
			

		// Get version information
		try {
			// If the package lookup fails, versionName stays null and versionCode stays 0, so the
			// description reads "ver_null_code_0".
			PackageInfo info = 
					getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {}
		
		// Compose the application description.
		applicationDescription = osVer + "/" + screenStr
				+ "/ver_" + versionName + "_code_" + versionCode;
		
		// Ends with a separator so a bare file name can be appended directly by the object
		// helpers; mkdirs creates the folder on first launch.
		objectsDir = getFilesDir().getPath() + File.separator + "objs" + File.separator;
		new File(objectsDir).mkdirs();
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		Log.e("Lifecircle", getClass().getSimpleName() + " onCreate() : " + applicationDescription);
	}
	
	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.e("Lifecircle", getClass().getSimpleName() + " onConfigurationChanged() : " + newConfig);
	}
	
	// Get the application Context from anywhere in the application.
	public static Context getContext() {
		return applicationContext;
	}
	
	public static String getDataPath() {
		return dataPath;
	}
	
	public static String getFilesPath() {
		return filesPath;
	}
	
	
	public static String getCachePath() {
		return cachePath;
	}
	
	public static File getExternalCacheDir(Context ctx) {
		File dir = null;
		
		// getExternalCacheDir exists only from API level 8, and it can also return null, so both
		// cases fall back to the conventional Android/data/package/cache path on external storage.
		if(Build.VERSION.SDK_INT >= 8)
			dir = ctx.getExternalCacheDir();
		
		if(dir == null) {
			String dirString = Environment.getExternalStorageDirectory().getPath()
							+ ("/Android/data/" + ctx.getPackageName() + "/cache");
			dir = new File(dirString);
		}
		
		// Creates the folder when missing; the mkdirs result is not checked, so callers may get a
		// directory that does not exist.
		if(!dir.exists())
			dir.mkdirs();
		
		return dir;
	}
	
	public static int getWidthPixel() {
		return widthPixel;
	}
	
	public static int getHeightPixel() {
		return heightPixel;
	}
	
	
	public static String getVersionName() {
		return versionName;
	}

	
	public static int getVersionCode() {
		return versionCode;
	}
	
	public static String getApplicationDescription() {
		return applicationDescription;
	}
	
	
	public static boolean isObjectExists(String fileName) {
		File objFile = new File(objectsDir + fileName);
		boolean exists = objFile.exists();
		return exists;
	}
	
	public static void serializeObjectSilently(Object obj, String fileName) {
		ObjectIO.writeSilently(obj, objectsDir + fileName);
	}
	
	public static void serializeObject(Object obj, String fileName) throws Exception {
		ObjectIO.write(obj, objectsDir + fileName);
	}
	
	
	/**
	 * The class argument is not used for checking; the cast is unchecked, so a stored object of
	 * another type fails only where the caller uses the result.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T deserializeObjectSilently(Class<T> cls, String fileName) {
		T ret = (T) ObjectIO.readSilently(objectsDir + fileName);
		return ret;
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T deserializeObject(Class<T> cls, String fileName) throws Exception {
		T ret = (T) ObjectIO.read(objectsDir + fileName);
		return ret;
	}
	
	public static void removeObject(String fileName) {
		try {
			File objFile = new File(objectsDir + fileName);
			objFile.delete();
		}catch(Exception e) {}
	}
	
	public static void clearObjects() {
		try {
			File dir = new File(objectsDir);
			File[] files = dir.listFiles();
			// If listFiles returns null, the NullPointerException is swallowed and nothing is
			// deleted; only direct children are removed.
			for(File file : files)
				file.delete();
		}catch(Exception e) {}
	}
	
	public static void putBooleanPreference(String key, boolean value) {
		// commit writes to disk synchronously before returning; every preference helper needs
		// onCreate to have set preferences first.
		preferences.edit().putBoolean(key, value).commit();
	}
	
	public static boolean getBooleanPreference(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}
	
	public static void putIntPreference(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}
	
	
	public static int getIntPreference(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}
	
	public static void putLongPreference(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}
	
	public static long getLongPreference(String key, long defaultValue) {
		return preferences.getLong(key, defaultValue);
	}
	
	public static void putStringPreference(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
	
	public static String getStringPreference(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}
	
	public static void putFloatPreference(String key, float value) {
		preferences.edit().putFloat(key, value).commit();
	}
	
	public static float getFloatPreference(String key, float defaultValue) {
		return preferences.getFloat(key, defaultValue);
	}
	
	public static void removePreference(String key) {
		preferences.edit().remove(key).commit();
	}
	
	public static void clearPreferences() {
		preferences.edit().clear().commit();
	}
	
	/**
	 * Created on first call and bound to the main looper, so queued messages are handled on the UI
	 * thread.
	 */
	public Handler getHandlerInstance() {
		return handler == null ?
				(handler = new AppMessageHandler(this, Looper.getMainLooper())) : handler;
	}
	
}
