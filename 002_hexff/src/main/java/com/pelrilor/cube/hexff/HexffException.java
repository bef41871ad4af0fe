/*
 * Checked exception thrown by hexff's reading, writing and format-loading code, with an optional
 * message and cause.
 */
package com.pelrilor.cube.hexff;

public class HexffException extends Exception {

	public HexffException(String message) {
		super(message);
	}
	
	public HexffException(Exception original) {
		super(original);
	}

	public HexffException(String message, Exception original) {
		super(message, original);
		
	}
	
}
