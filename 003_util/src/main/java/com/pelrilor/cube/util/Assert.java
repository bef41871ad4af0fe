package com.pelrilor.cube.util;

/**
 * Checks of conditions that must hold: a false one throws a RuntimeException.
 */
public class Assert {

	public static void assertTrue(boolean condition) {
		assertTrue(condition, "assertion failed");
	}

	public static void assertTrue(boolean condition, String message) {
		if (!condition) {
			// Unchecked, so callers need no throws clause.
			throw new RuntimeException(message);
		}
	}

}
