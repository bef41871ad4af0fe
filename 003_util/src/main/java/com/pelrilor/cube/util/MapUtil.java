package com.pelrilor.cube.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for maps.
 */
public class MapUtil {

	/**
	 * @return the value of key, or defaultValue when the map holds none
	 */
	public static Object get(Map map, Object key, Object defaultValue) {
		Object value = map.get(key);
		// A key mapped to null also yields defaultValue.
		return value == null ? defaultValue : value;
	}

	public static void putInt(Map map, Object key, int value) {
		map.put(key, Integer.valueOf(value));
	}

	/**
	 * @return the int value of key, -1 if not found
	 */
	public static int getInt(Map map, Object key) {
		Object value = map.get(key);
		// A null value also gives -1, so a stored -1 looks like a missing key. A non-Number value
		// throws ClassCastException.
		return value == null ? -1 : ((Number) value).intValue();
	}

	public static Map createMap(Object key1, Object value1, Object key2, Object value2) {
		Map map = new HashMap();
		// With equal keys, value2 replaces value1.
		map.put(key1, value1);
		map.put(key2, value2);
		return map;
	}

}
