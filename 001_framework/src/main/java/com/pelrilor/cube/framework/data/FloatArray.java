package com.pelrilor.cube.framework.data;

/**
 * Read-only view of float values with index access and iteration.
 */
public interface FloatArray 
{
	/** XML format id */
	public static final String FORMAT_ID = "cube.framework.data.FloatArray";
	
	/**
	 * returns the size of this array
	 * @return int
	 */
	public int getSize();
	
	/**
	 * returns the element at given index
	 * @param index
	 * @return float
	 */
	public float get(int index);
	
	/**
	 * returns the Iterator over this array 
	 * @return FloatIterator
	 */
	public FloatIterator iterator();
}
