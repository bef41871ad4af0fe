package com.pelrilor.cube.framework.data;

/**
 * An array of bins, each an array of ints
 *  
 */
public interface BintArray {

	/**
	 * returns the number of bins
	 * @return int
	 */
	int getBinCount();

	/**
	 * returns the bin at given index
	 * @param index
	 * @return IntArray
	 */
	IntArray getBin(int index);
}
