package com.pelrilor.cube.hexff.core;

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
	
	public static void printStackTrace(Exception e) {
		if (debug) {
			e.printStackTrace();
		}
	}
	
}
