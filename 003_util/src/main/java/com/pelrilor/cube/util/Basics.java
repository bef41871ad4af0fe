/*
 * Boxes ints and booleans through valueOf and reads any Number as an int.
 */
package com.pelrilor.cube.util;

/**
 * Boxing helpers.
 */
public class Basics {

	public static Integer newInteger(int value) {
		return Integer.valueOf(value);
	}

	public static Boolean newBoolean(boolean value) {
		return Boolean.valueOf(value);
	}

	public static int toInt(Object value) {
		// Narrows other Numbers, so 3.9 gives 3. A non-Number throws ClassCastException and null
		// throws NullPointerException.
		return ((Number) value).intValue();
	}

}
