/*
 * Keeps arbitrary objects under string keys in a HashMap; get can also return them cast to a
 * caller-chosen type.
 */
package org.altavo.android.app;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据对象载体，按键保存任意对象。
 */
public class ObjectCarrier {

	private Map<String, Object> map = new HashMap<String, Object>(5);

	public void put(String key, Object value) {

		map.put(key, value);

	}


	public Object get(String key) {
		return map.get(key);
	}

	/**
	 * The cast is unchecked, so a mismatch throws where the result is used.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String key, Class<T> cls) throws ClassCastException {
		Object object = get(key);
		if (object == null) {
			return null;
		} else {
			return (T) object;
		}
	}
}
