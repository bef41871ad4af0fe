package com.pelrilor.cube.framework.data;

/**
 * Interface for a bint array with index
 *  
 */
public interface IndexedBintArray extends BintArray, IntSet {

	/**
	 * Extracts the index of the bin which contains the specified position <code>pos</code> 
	 * @param pos
	 * @return int
	 */
	int getBinIndex(int pos);
}
