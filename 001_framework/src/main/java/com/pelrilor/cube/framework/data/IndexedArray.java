package com.pelrilor.cube.framework.data;

/**
 * array which has a lookup functionality
 *
 */
public interface IndexedArray
	extends Array
{
	/**
	 * returns the index of given item
	 * @param obj
	 * @return index of the object; -1 if not found
	 */
	public int indexOf(Object obj);
}
