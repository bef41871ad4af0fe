package com.pelrilor.cube.framework.data;

/**
 * Int array that can also map an element back to its position.
 */
public interface IndexedIntArray 
	extends IntArray, IntSet
{
	/** XML format id */
	public static final String FORMAT_ID = "cube.framework.data.IndexedIntArray";
	
	/** 
	 * returns the index of the given element 
	 * @param element
	 * @return int
	 */
	int indexOf(int element);
}
