package com.pelrilor.cube.hexff.io;

import com.pelrilor.cube.hexff.HexffException;

import java.io.InputStream;

/**
 * reads one hexff item from a stream
 */
public interface IReader {

	/**
	 * Returns the single item the stream holds; failures come as HexffException.
	 */
	public Object parse(InputStream input) throws HexffException;

}
