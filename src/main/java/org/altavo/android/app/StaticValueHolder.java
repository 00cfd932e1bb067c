package org.altavo.android.app;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个静态的Hashmap，用来存储用于传递的对象。
 */
public class StaticValueHolder {

	private static final String tag = StaticValueHolder.class.getSimpleName();
	/**
	 * This map is process-wide and never cleared automatically; entries stay until removeValue is
	 * called or the process ends. It is a plain HashMap with no locking, so use it from one
	 * thread.
	 */
	private static final Map<String, Object> values = new HashMap<String, Object>();

	public static void putBoolean(String name, boolean value) {
		// Primitives are stored boxed. Getters cast to the exact wrapper type, so putLong("n", 5L)
		// followed by getInt("n") logs a warning and returns 0.
		values.put(name, value);
	}

	public static void putByte(String name, byte value) {
		values.put(name, value);
	}

	public static void putChar(String name, char value) {
		values.put(name, value);
	}

	public static void putShort(String name, short value) {
		values.put(name, value);
	}

	public static void putInt(String name, int value) {
		values.put(name, value);
	}

	public static void putLong(String name, long value) {
		values.put(name, value);
	}

	public static void putFloat(String name, float value) {
		values.put(name, value);
	}

	public static void putDouble(String name, double value) {
		values.put(name, value);
	}

	public static void putString(String name, String value) {
		values.put(name, value);
	}

	/**
	 * Returns the value associated with the given key, or false if no mapping of the desired type
	 * exists for the given key. 获得一个bool值，如果此参数没有保存，则返回false
	 * 
	 * @param name
	 *            a String, or null
	 * @return a boolean value
	 */
	public static boolean getBoolean(String name) {
		return getBoolean(name, false);
	}

	/**
	 * obj must be non-null because its class is logged. Callers pass only values that failed a
	 * cast, and null never does.
	 */
	private static void logCastError(String name, Object obj, String className,
			Object defaultValue, ClassCastException e) {
		// Don't throw an exception here, but log an error.
		Log.w(tag, "Key " + name + " expected " + className + " but value was a "
				+ obj.getClass().getName() + ".  The default value " + defaultValue
				+ " was returned.");
		Log.w(tag, "Attempt to cast generated internal exception:", e);
	}

	private static void logCastError(String name, Object obj, String className,
			ClassCastException e) {
		logCastError(name, obj, className, "<null>", e);
	}

	/**
	 * Returns the value associated with the given key, or defaultValue if no mapping of the desired
	 * type exists for the given key.
	 * 
	 * @param name
	 *            a String, or null
	 * @param defaultValue
	 *            Value to return if key does not exist
	 * @return a boolean value
	 */
	public static boolean getBoolean(String name, boolean defaultValue) {
		Object obj = values.get(name);

		// A key mapped to null counts as missing. A value of the wrong type is logged, not thrown.
		// Both cases return defaultValue.
		if (obj != null) {
			try {
				return (Boolean) obj;
			} catch (ClassCastException e) {
				logCastError(name, obj, "Boolean", defaultValue, e);
			}
		}
		return defaultValue;
	}

	/**
	 * Returns the value associated with the given key, or (byte) 0 if no mapping of the desired
	 * type exists for the given key.
	 * 
	 * @param name
	 *            a String, or null
	 * @return a byte value
	 */
	public static byte getByte(String name) {
		return getByte(name, (byte) 0);
	}

	/**
	 * Returns the value associated with the given key, or defaultValue if no mapping of the desired
	 * type exists for the given key.
	 * 
	 * @param name
	 *            a String, or null
	 * @param defaultValue
	 *            Value to return if key does not exist
	 * @return a byte value
	 */
	public static byte getByte(String name, byte defaultValue) {
		Object obj = values.get(name);
		if (obj != null) {
			try {
				return (Byte) obj;
			} catch (ClassCastException e) {
				logCastError(name, obj, "Byte", defaultValue, e);
			}
		}
		return defaultValue;
	}

	/**
	 * Returns the value associated with the given key, or (char) 0 if no mapping of the desired
	 * type exists for the given key.
	 * 
	 * @param name
	 *            a String, or null
	 * @return a char value
	 */
	public static char getChar(String name) {
		return getChar(name, (char) 0);
	}

	/**
	 * Returns the value associated with the given key, or defaultValue if no mapping of the desired
	 * type exists for the given key.
	 * 
	 * @param name
	 *            a String, or null
	 * @param defaultValue
	 *            Value to return if key does not exist
	 * @return a char value
	 */
	public static char getChar(String name, char defaultValue) {
		Object obj = values.get(name);
		if (obj != null) {
			try {
				return (Character) obj;
			} catch (ClassCastException e) {
				logCastError(name, obj, "Character", defaultValue, e);
			}
		}
		return defaultValue;
	}

	/**
	 * Returns the value associated with the given key, or (short) 0 if no mapping of the desired
	 * type exists for the given key.
	 * 
	 * @param name
	 *            a String, or null
	 * @return a short value
	 */
	public static short getShort(String name) {
		return getShort(name, (short) 0);
	}

	/**
	 * Returns the value associated with the given key, or defaultValue if no mapping of the desired
	 * type exists for the given key.
	 * 
	 * @param name
	 *            a String, or null
	 * @param defaultValue
	 *            Value to return if key does not exist
	 * @return a short value
	 */
	public static short getShort(String name, short defaultValue) {
		Object obj = values.get(name);
		if (obj != null) {
			try {
				return (Short) obj;
			} catch (ClassCastException e) {
				logCastError(name, obj, "Short", defaultValue, e);
			}
		}
		return defaultValue;
	}

	/**
	 * Returns the value associated with the given key, or 0 if no mapping of the desired type
	 * exists for the given key.
	 * 
	 * @param name
	 *            a String, or null
	 * @return an int value
	 */
	public static int getInt(String name) {
		return getInt(name, 0);
	}

	/**
	 * Returns the value associated with the given key, or defaultValue if no mapping of the desired
	 * type exists for the given key.
	 * 
	 * @param name
	 *            a String, or null
	 * @param defaultValue
	 *            Value to return if key does not exist
	 * @return an int value
	 */
	public static int getInt(String name, int defaultValue) {
		Object obj = values.get(name);
		if (obj != null) {
			try {
				return (Integer) obj;
			} catch (ClassCastException e) {
				logCastError(name, obj, "Integer", defaultValue, e);
			}
		}
		return defaultValue;
	}

	/**
	 * Returns the value associated with the given key, or 0 if no mapping of the desired type
	 * exists for the given key.
	 * 
	 * @param name
	 *            a String, or null
	 * @return a long value
	 */
	public static long getLong(String name) {
		return getLong(name, 0L);
	}

	/**
	 * Returns the value associated with the given key, or defaultValue if no mapping of the desired
	 * type exists for the given key.
	 * 
	 * @param name
	 *            a String, or null
	 * @param defaultValue
	 *            Value to return if key does not exist
	 * @return a long value
	 */
	public static long getLong(String name, long defaultValue) {
		Object obj = values.get(name);
		if (obj != null) {
			try {
				return (Long) obj;
			} catch (ClassCastException e) {
				logCastError(name, obj, "Long", defaultValue, e);
			}
		}
		return defaultValue;
	}

	/**
	 * Returns the value associated with the given key, or 0.0f if no mapping of the desired type
	 * exists for the given key.
	 * 
	 * @param name
	 *            a String, or null
	 * @return a float value
	 */
	public static float getFloat(String name) {
		return getFloat(name, 0.0f);
	}

	/**
	 * Returns the value associated with the given key, or defaultValue if no mapping of the desired
	 * type exists for the given key.
	 * 
	 * @param name
	 *            a String, or null
	 * @param defaultValue
	 *            Value to return if key does not exist
	 * @return a float value
	 */
	public static float getFloat(String name, float defaultValue) {
		Object obj = values.get(name);
		if (obj != null) {
			try {
				return (Float) obj;
			} catch (ClassCastException e) {
				logCastError(name, obj, "Float", defaultValue, e);
			}
		}
		return defaultValue;
	}

	/**
	 * Returns the value associated with the given key, or 0.0 if no mapping of the desired type
	 * exists for the given key.
	 * 
	 * @param name
	 *            a String, or null
	 * @return a double value
	 */
	public static double getDouble(String name) {
		return getDouble(name, 0.0);
	}

	/**
	 * Returns the value associated with the given key, or defaultValue if no mapping of the desired
	 * type exists for the given key.
	 * 
	 * @param name
	 *            a String, or null
	 * @param defaultValue
	 *            Value to return if key does not exist
	 * @return a double value
	 */
	public static double getDouble(String name, double defaultValue) {
		Object obj = values.get(name);
		if (obj != null) {
			try {
				return (Double) obj;
			} catch (ClassCastException e) {
				logCastError(name, obj, "Double", defaultValue, e);
			}
		}
		return defaultValue;
	}

	/**
	 * Returns the value associated with the given key, or null if no mapping of the desired type
	 * exists for the given key or a null value is explicitly associated with the key.
	 * 
	 * @param name
	 *            a String, or null
	 * @return a String value, or null
	 */
	public static String getString(String name) {
		Object obj = values.get(name);
		// No null check is needed here: a missing key casts to null without error.
		try {
			return (String) obj;
		} catch (ClassCastException e) {
			logCastError(name, obj, "String", e);
		}
		return null;
	}

	/**
	 * Returns the value associated with the given key, or defaultValue if no mapping of the desired
	 * type exists for the given key.
	 * 
	 * @param name
	 *            a String, or null
	 * @param defaultValue
	 *            Value to return if key does not exist
	 * @return the String value associated with the given key, or defaultValue if no valid String
	 *         object is currently mapped to that key.
	 */
	public static String getString(String name, String defaultValue) {
		Object obj = values.get(name);
		if (obj != null) {
			try {
				return (String) obj;
			} catch (ClassCastException e) {
				logCastError(name, obj, "String", e);
			}
		}
		return defaultValue;
	}

	/**
	 * 设置对象.
	 * 
	 * @param key
	 * @param value
	 */
	public static void putObject(String key, Object value) {
		values.put(key, value);
	}

	public static Object getObject(String key) {
		return values.get(key);
	}

	@SuppressWarnings("unchecked")
	public static <T> T getObject(String key, Class<T> cls) throws ClassCastException {
		Object object = getObject(key);
		if (object == null) {
			return null;
		} else {
			// The cast is unchecked, so a wrong type surfaces only where the caller uses the
			// result.
			return (T) object;
		}
	}

	/**
	 * 删除某个值
	 * 
	 * @param key
	 */
	public static void removeValue(String key) {
		// This is the only way to release an entry before the process ends.
		values.remove(key);
	}

}
