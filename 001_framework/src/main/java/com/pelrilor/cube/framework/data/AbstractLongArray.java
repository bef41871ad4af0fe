package com.pelrilor.cube.framework.data;

/**
 * Base class of long arrays: iterates over the array by index
 *
 */
public abstract class AbstractLongArray implements LongArray
{
	/**
	 * Subclasses inherit iteration through ArrayUtil rather than writing their own.
	 */
	public LongIterator iterator()
	{
		return ArrayUtil.createLongIterator(this);
	}
}
