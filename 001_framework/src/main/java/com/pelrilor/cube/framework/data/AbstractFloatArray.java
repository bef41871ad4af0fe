package com.pelrilor.cube.framework.data;

/**
 * Base class of float arrays: iterates over the array by index
 *
 */
public abstract class AbstractFloatArray implements FloatArray
{
	/**
	 * Subclasses inherit iteration through ArrayUtil rather than writing their own.
	 */
	public FloatIterator iterator()
	{
		return ArrayUtil.createFloatIterator(this);
	}
}
