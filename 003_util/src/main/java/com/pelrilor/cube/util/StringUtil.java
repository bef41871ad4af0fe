/*
 * Joins string parts with a separator by delegating to String.join.
 */
package com.pelrilor.cube.util;

/**
 * Helpers for strings.
 */
public class StringUtil {

	public static String join(String[] parts, String separator) {
		return String.join(separator, parts);
	}

}
