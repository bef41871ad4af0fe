package com.pelrilor.cube.framework.data;

/**
 * Read-only array of objects
 *
 */
public interface Array 
{
	/** XML format id */
	public static final String FORMAT_ID = "cube.framework.data.Array";
	
	/**
	 * returns the size of this array
	 * @return int
	 */
	public int getSize();
	
	/**
	 * returns the element at given index
	 * @param index
	 * @return Object
	 */
	public Object get(int index);
}
