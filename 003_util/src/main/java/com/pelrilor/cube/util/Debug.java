/*
 * Prints messages and stack traces only when the system property cube.debug is exactly "true",
 * read once at class load.
 */
package com.pelrilor.cube.util;

public class Debug {

	public static final boolean debug;
	static {
		String prop = System.getProperty("cube.debug");
		debug = prop != null && prop.equals("true");
	}
	
	public static void println(String message) {
		if (debug) {
			System.out.println(message);
		}
	}
	
	public static void printStackTrace(Throwable e) {
		if (debug) {
			e.printStackTrace();
		}
	}
	
}
