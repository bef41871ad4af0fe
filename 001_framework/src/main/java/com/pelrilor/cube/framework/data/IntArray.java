package com.pelrilor.cube.framework.data;

/**
 * Unboxed representation of java.util.ArrayList
 * and it's friends to hold an array of int's
 * 
 *
 */
public interface IntArray 
{
	/** XML format id */
	public static final String FORMAT_ID = "cube.framework.data.IntArray";
	
	/**
	 * returns the size of this array
	 * @return int
	 */
	public int getSize();
	
	/**
	 * returns the element at given index
	 * @param index
	 * @return int
	 */
	public int get(int index);
	
	/**
	 * returns the Iterator over this array 
	 * @return IntIterator
	 */
	public IntIterator iterator();
}
