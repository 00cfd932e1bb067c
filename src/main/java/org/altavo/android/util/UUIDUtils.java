/*
 * Produces a per-installation identifier and collects several device identifiers for logging.
 * getInstallationId reads a UUID from a file in the app's files directory and, if asked, a second
 * copy on external storage, reconciles the two, creates a random UUID when neither holds a valid
 * one, and caches the result in a static field so later calls skip file access. readUuidFile and
 * writeUuidFile swallow their errors, so a failed read looks like a missing file and a failed
 * write leaves only the cached value. printIds gathers each identifier getter's result and logs
 * them together as a JSON-like string.
 */
package org.altavo.android.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class UUIDUtils {
	private final static String TAG = UUIDUtils.class.getSimpleName();
	/**
	 * Set on the first call to getInstallationId and never cleared, so the files are consulted
	 * only once per loaded class; reads and writes happen under the synchronized method.
	 */
	private static String cachedInstallationId = null;

	private UUIDUtils() {
	}

	/**
	 * With backup on, the internal copy wins, an external-only value is copied inward, and a new
	 * UUID is written to both places when neither exists. Without backup only the internal file is
	 * used. The flag matters only on the first call, because the cached value is returned
	 * afterwards.
	 */
	public synchronized static String getInstallationId(Context context,
			boolean backupToExternal) {
		if (cachedInstallationId == null) {
			String processName = context.getPackageName();
			// Internal:
			// <files_dir>/uuid/<app_package_name>.uuid
			File internalUUID = getUuidFile(context, true);
			String internalId = readUuidFile(internalUUID);
			if (backupToExternal) {
				// External:
				// <external_storage>/Android/data/com.google.android/uuid/<app_package_name>.uuid
				File externalUUID = getUuidFile(context, false);
				String externalId = readUuidFile(externalUUID);
				if (internalId == null) {
					if (externalId == null) {
						cachedInstallationId = UUID.randomUUID().toString();
						writeUuidFile(internalUUID, cachedInstallationId);
						writeUuidFile(externalUUID, cachedInstallationId);
						Log.e(TAG, "Create internal & external uuid for "
								+ processName + " : " + cachedInstallationId);
					} else {
						cachedInstallationId = externalId;
						writeUuidFile(internalUUID, cachedInstallationId);
						Log.w(TAG, "Found external uuid for " + processName
								+ " : " + cachedInstallationId);
					}
				} else {
					cachedInstallationId = internalId;
					// equals(null) is false, so a missing or invalid external copy is also
					// rewritten from the internal one.
					if (!internalId.equals(externalId)) {
						writeUuidFile(externalUUID, cachedInstallationId);
						Log.w(TAG, "Found internal uuid for " + processName
								+ " : " + cachedInstallationId);
					}
				}
			} else {
				if (internalId == null) {
					cachedInstallationId = UUID.randomUUID().toString();
					writeUuidFile(internalUUID, cachedInstallationId);
					Log.e(TAG, "Create internal uuid for " + processName
							+ " : " + cachedInstallationId);
				} else {
					cachedInstallationId = internalId;
				}
			}
		}
		Log.d(TAG, context.getPackageName() + ".uuid : " + cachedInstallationId);
		return cachedInstallationId;
	}

	/**
	 * Both locations use the file name "<package>.uuid"; the external directory is fixed, so every
	 * app using this code shares that folder and differs only by file name.
	 */
	private static File getUuidFile(Context context, boolean internal) {
		String fileName = context.getPackageName() + ".uuid";
		File file;
		if (internal) {
			String directory = context.getFilesDir().getPath() + "/uuid";
			file = new File(directory, fileName);
		} else {
			String directory = Environment.getExternalStorageDirectory()
					.getPath() + "/Android/data/com.google.android/uuid";
			file = new File(directory, fileName);
		}
		return file;
	}

	// return null if failed to read or uuid format check failed
	private static String readUuidFile(File file) {
		String ret = null;
		if (file.exists()) {
			try {
				RandomAccessFile reader = new RandomAccessFile(file, "r");
				try {
					// The whole file is read as one string in the platform default charset; its
					// length is cast to int.
					byte[] bytes = new byte[(int) reader.length()];
					reader.readFully(bytes);
					ret = new String(bytes);
				} finally {
					reader.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				ret = null;
			}
			// check uuid format
			try {
				// A null from a failed read makes fromString throw, and the catch maps that to
				// null too; only content UUID.fromString accepts is returned.
				UUID.fromString(ret);
			} catch (Exception ignored) {
				ret = null;
			}
		}
		return ret;
	}

	private static void writeUuidFile(File file, String content) {
		// The mkdirs result is ignored; if the directory still can't be made, FileOutputStream
		// throws and the catch below just prints it, overwriting nothing.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(content.getBytes());
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getAndroidId(Context context) {
		String ret = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID
		);
		// Null, empty and one fixed value all come back as null, so callers only need a null check
		// for "no usable id".
		if (ret == null || ret.equals("") || ret.equals("9774d56d682e549c")) {
			ret = null;
		}
		return ret;
	}

	public static String getBuildSerial() {
		String ret = null;
		// Build.SERIAL is read only from API level 9; older levels return null.
		if (Build.VERSION.SDK_INT >= 9) {
			ret = Build.SERIAL;
			if (ret == null || ret.equals("") || ret.toLowerCase(Locale.ENGLISH)
					.equals("unknown")) {
				ret = null;
			}
		}
		return ret;
	}

	// <uses-permission
	// android:name="android.permission.READ_PHONE_STATE"></uses-permission>
	public static String getTelephonyDeviceId(Context context) {
		String ret = null;
		// Without READ_PHONE_STATE the empty branch leaves ret null and no telephony call is made.
		if (context.getPackageManager()
				.checkPermission("android.permission.READ_PHONE_STATE",
						context.getPackageName()
				) != PackageManager.PERMISSION_GRANTED) {
		} else {
			try {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				ret = telephonyManager.getDeviceId();
				// Only an all-digit id that parses to a positive long is returned; a zero or
				// negative value fails the test, and a non-numeric or too-long id makes parseLong
				// throw, both ending with null.
				if (ret != null && Long.parseLong(ret) > 0L) {
					return ret;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			ret = null;
		}
		return ret;
	}

	public static String getWifiMacAddress(Context context) {
		String ret = null;
		try {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// Any exception, such as a null service or connection info, is printed and null
			// returned.
			ret = wifiManager.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static String getBluetoothAddress() {
		String ret = null;
		try {
			// getDefaultAdapter gives null on devices without Bluetooth; the resulting exception
			// is caught and null returned.
			ret = BluetoothAdapter.getDefaultAdapter().getAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static void printIds(Context context) {
		// LinkedHashMap keeps insertion order, so the log lists keys in the order put below.
		Map<String, String> ids = new LinkedHashMap<String, String>();
		ids.put("TelephonyDeviceId", getTelephonyDeviceId(context));
		ids.put("AndroidId", getAndroidId(context));
		ids.put("BuildSerial", getBuildSerial());
		ids.put("WifiMacAddress", getWifiMacAddress(context));
		ids.put("BluetoothAddress", getBluetoothAddress());
		// Passing true means this call can create or repair the external copy if it is the first
		// one made.
		ids.put("InstallationId", getInstallationId(context, true));
		Log.d(TAG, mapToJson(ids));
	}

	// For json serialization
	private static String mapToJson(Map<String, String> map) {
		if (map.size() == 0) {
			return "{}";
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("{");
			boolean first = true;
			for (String key : map.keySet()) {
				if (first) {
					first = false;
				} else {
					sb.append(",");
				}
				sb.append("\"").append(key).append("\":");
				String value = map.get(key);
				if (value != null) {
					sb.append("\"").append(value).append("\"");
				} else {
					sb.append("null");
				}
			}
			sb.append("}");
			return sb.toString();
		}
	}
}
