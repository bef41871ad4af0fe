/*
 * A read-only integer set that offers membership tests and iteration over its members.
 */
package com.pelrilor.cube.framework.data;

public interface IntSet 
{
	/** XML format id */
	public static final String FORMAT_ID = "cube.framework.data.IntSet";
	
	public IntIterator iterator();
	
	public boolean contains(int value);
}
