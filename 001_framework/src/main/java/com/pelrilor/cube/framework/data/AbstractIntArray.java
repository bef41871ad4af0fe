package com.pelrilor.cube.framework.data;

/**
 * Base class of int arrays: iterates over the array by index
 *
 */
public abstract class AbstractIntArray implements IntArray
{
	/**
	 * Subclasses inherit iteration through ArrayUtil rather than writing their own.
	 */
	public IntIterator iterator()
	{
		return ArrayUtil.createIntIterator(this);
	}
}
