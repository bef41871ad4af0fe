package com.pelrilor.cube.framework.data;

import com.pelrilor.cube.util.MapUtil;

import java.util.HashMap;

/**
 * Bint array that knows the bin of each value
 *  
 */
public class DefaultIndexedBintArray extends DefaultBintArray implements IndexedBintArray {

	/**
	 * maps each value to the index of its bin
	 */
	private final HashMap binIndices = new HashMap();

	private final DefaultIntArray values = new DefaultIntArray();

	public DefaultIndexedBintArray(IntArray[] bins) {
		super(bins);
		for (int i = 0; i < bins.length; i++) {
			IntIterator iterator = bins[i].iterator();
			while (iterator.hasNext()) {
				int value = iterator.next();
				MapUtil.putInt(binIndices, Integer.valueOf(value), i);
				// Every value is kept in bin order, including a value that appears in more than
				// one bin.
				values.add(value);
			}
		}
	}

	public int getBinIndex(int pos) {
		// Returns -1 for a value in no bin. contains() relies on this.
		return MapUtil.getInt(binIndices, Integer.valueOf(pos));
	}

	public boolean contains(int value) {
		return getBinIndex(value) != -1;
	}

	public IntIterator iterator() {
		// Iterates bin by bin, in the order the values were collected.
		return values.iterator();
	}
}
