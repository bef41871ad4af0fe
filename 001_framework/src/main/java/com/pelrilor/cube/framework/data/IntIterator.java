package com.pelrilor.cube.framework.data;

/**
 * Forward-only iteration over primitive ints, avoiding boxing.
 */
public interface IntIterator 
{
	/**
	 * return if more elements are available
	 * @return boolean
	 */
	public boolean hasNext();
	
	/**
	 * returns the next element in the iterator
	 * @return int
	 */
	public int next();
}
