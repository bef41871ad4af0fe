/*
 * Wraps a caller-supplied int array without copying it and keeps a reverse lookup from each value
 * to its position, so indexOf and contains are constant-time.
 */
package com.pelrilor.cube.framework.data;

public class PermuteIntArray extends AbstractIntArray implements IndexedIntArray
{
	private int[] data;
	private int[] lookup;
	private int range, size;
	
	public PermuteIntArray(int[] data, int size, int range)
	{
		this.range = range;
		this.lookup = new int[range];
		reinit(data, size);
	}
	
	/**
	 * The lookup is rebuilt only here, so reinit must be called again after the wrapped array
	 * changes.
	 */
	public void reinit(int[] data, int size)
	{
		this.data = data;
		this.size = size;
		updateLookup();
	}
	
	/**
	 * Each value in the first size slots must lie in 0 to range-1. A repeated value keeps its last
	 * position, so data {2,0,2} gives lookup {1,-1,2}.
	 */
	private void updateLookup()
	{
		for(int i=0; i<lookup.length; i++) this.lookup[i] = -1;
		for (int i=0; i<size; i++)
		{
			int val = this.data[i];
			this.lookup[val] = i;
		}
	}
	
	public int get(int index)
	{
		return data[index];
	}
	
	public int getSize()
	{
		return size;
	}

	@Override
	public int indexOf(int element)
	{
		if (element < 0 || element >= lookup.length) return -1;
		return lookup[element];
	}

	public boolean contains(int value)
	{
		return indexOf(value) >= 0;
	}
	
	
	public IntIterator iterator()
	{
		return ArrayUtil.createIntIterator(data, size);
	}
	
	public IntArray getIndicesArray()
	{
		return ArrayUtil.createIntArray(lookup);
	}
	
	public String toString()
	{
		return ArrayUtil.toString(this);
	}
}
