package com.pelrilor.cube.hexff;

/**
 * A class of the test's own, written through the test.point format.
 */
public class Point {

	public static final String FORMAT_ID = "test.point";

	int x;
	String label;

	Point() {
	}

	Point(int x, String label) {
		this.x = x;
		this.label = label;
	}

	public boolean equals(Object o) {
		// Labels go through String.valueOf, so a null label equals "null".
		return o instanceof Point && ((Point) o).x == x && String.valueOf(label).equals(String.valueOf(((Point) o).label));
	}

	public int hashCode() {
		// Uses only x, consistent with equals.
		return x;
	}
}
