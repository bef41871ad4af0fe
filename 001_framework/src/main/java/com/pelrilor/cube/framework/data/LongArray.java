package com.pelrilor.cube.framework.data;

/**
 * Read-only view of long values with index access and iteration.
 */
public interface LongArray 
{
	/** XML format id */
	public static final String FORMAT_ID = "cube.framework.data.LongArray";
	
	/**
	 * returns the size of this array
	 * @return int
	 */
	public int getSize();
	
	/**
	 * returns the element at given index
	 * @param index
	 * @return long
	 */
	public long get(int index);
	
	/**
	 * returns the Iterator over this array 
	 * @return LongIterator
	 */
	public LongIterator iterator();
}
