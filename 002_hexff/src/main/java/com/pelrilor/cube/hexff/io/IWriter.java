package com.pelrilor.cube.hexff.io;

import com.pelrilor.cube.hexff.HexffException;

import java.io.OutputStream;

/**
 * writes one hexff item to a stream
 */
public interface IWriter {

	/**
	 * Writes object as one item; failures come as HexffException.
	 */
	public void write(OutputStream output, Object object) throws HexffException;

}
