/*
 * Objects that report a format id and read or write fields by key.
 */
package com.pelrilor.cube.hexff;

public interface IPickle {

	String getFormatId();
	
	Object getField(String key) throws HexffException;
	
	void setField(String key, Object value) throws HexffException;
	
	void initializePickle();
}
