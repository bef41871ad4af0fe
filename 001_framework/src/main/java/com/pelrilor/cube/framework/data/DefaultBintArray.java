/*
 * Serves bins straight from the array passed to the constructor, keeping that reference, so later
 * writes to it show through; toString joins the bins' own strings as "[a,b]".
 */
package com.pelrilor.cube.framework.data;

/**
 * Bint array over the given bins
 *  
 */
public class DefaultBintArray implements BintArray {

	protected final IntArray[] bins;

	public DefaultBintArray(IntArray[] bins) {
		this.bins = bins;
	}

	public int getBinCount() {
		return bins.length;
	}

	public IntArray getBin(int index) {
		return bins[index];
	}

	/**
	 * The first bin gets no leading comma, so an empty array prints as "[]".
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer("[");
		for (int i = 0; i < bins.length; i++)
			buffer.append(i == 0 ? "" : ",").append(bins[i]);
		return buffer.append("]").toString();
	}
}
