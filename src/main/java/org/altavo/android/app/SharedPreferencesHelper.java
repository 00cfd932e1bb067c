package org.altavo.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * SharedPreference 帮助类.
 */
public class SharedPreferencesHelper {
	/**
	 * Holds static helpers only and is never instantiated.
	 */
	private SharedPreferencesHelper() {
	}

	/**
	 * 获取默认的SharedPreferences，默认路径是{data}/shared_prefs/#packageName#_preferences.xml，
	 * 其中packageName
	 * 是在AndroidManifest.xml中的Application节点指定的package属性。
	 * 
	 * @param context
	 */
	public static SharedPreferences getDefaultSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * 此方法可以传入文件名，然后获得特定的SharedPreferences对象。
	 * 
	 * @param name
	 *            文件名，不能带"/"符号；
	 * @param mode
	 *            模式，MODE_PRIVATE表示私有，位于应用程序内部的 /data/data/your-package/
	 *            shared_prefs文件夹下;
	 */
	public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
		return context.getSharedPreferences(name, mode);
	}

	/**
	 * 此方法用Activity的类名作文件名，返回特定的SharedPreferences对象， 通常用于某Activity私有的数据存储。
	 * 
	 * @param act
	 * @param mode
	 *            模式，MODE_PRIVATE表示私有，位于应用程序内部的 /data/data/your-package/
	 *            shared_prefs文件夹下;
	 */
	public static SharedPreferences getPreferences(Activity act, int mode) {
		return act.getPreferences(mode);
	}

	/**
	 * 此方法可以通过文件名, 获得其他应用程序的SharedPreferences对象.<br/>
	 * 其原理是通过{@link Context#createPackageContext(String, int)}方法利用其他应用程序的包名获取
	 * 到相关应用的全局Context;
	 * 
	 * @param packagename
	 *            其他应用程序的包名；
	 * @param filename
	 *            文件名，不能带"/"符号；
	 * @param mode
	 *            模式，MODE_PRIVATE表示私有，位于应用程序内部的 /data/data/your-package/
	 *            shared_prefs文件夹下;
	 * @throws PackageManager.NameNotFoundException
	 */
	public static SharedPreferences getSharedPreferences(Context context, String packagename,
			String filename, int mode) throws PackageManager.NameNotFoundException {
		// Throws NameNotFoundException when no package of that name is installed.
		Context remoteContext = context.createPackageContext(packagename,
				Context.CONTEXT_IGNORE_SECURITY);
		return remoteContext.getSharedPreferences(filename, mode);
	}

	/**
	 * 获取指定SharedPreferences文件的路径
	 * 
	 * @param context
	 *            当前Context
	 * @param filename
	 *            文件名，不能带"/"符号；
	 */
	public static String getSharedPreferencesFilePath(Context context, String filename) {
		// Builds the path from the package name alone. It neither checks that the file exists nor
		// appends an extension, so "prefs" for package com.example gives
		// "/data/data/com.example/shared_prefs/prefs".
		return String.format("/data/data/%s/shared_prefs/%s", context.getPackageName(), filename);
	}
}
