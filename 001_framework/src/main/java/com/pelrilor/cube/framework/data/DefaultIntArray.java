package com.pelrilor.cube.framework.data;

public class DefaultIntArray extends AbstractIntArray
{
	private int[] data;
	private int size;
	
	public DefaultIntArray()
	{
		data = new int[10];
		size = 0;
	}
	
	/**
	 * ensures that the internal array has a guaranteed capacity to hold at least the 
	 * number of elements indiated by the minCapacity arguement.
	 * @param minCapacity
	 */
	public void ensureCapacity(int minCapacity)
	{ 
		int oldCapacity = data.length;
		if (oldCapacity >= minCapacity) return;
	
		int[] oldData = data;
		// Grows by half plus one, so a capacity of 10 becomes 16. A larger request takes
		// precedence.
		int newCapacity = (oldCapacity * 3) / 2 + 1;
		if (newCapacity < minCapacity) newCapacity = minCapacity;
		
		data = new int[newCapacity];
		// expand and copy the arrays
		System.arraycopy(oldData, 0, data, 0, size);
	}
	
	public int getSize()
	{
		return size;
	}
	
	public int get(int index)
	{
		return data[index];
	}
	
	public void add(int element)
	{
		ensureCapacity(size + 1);
		// Stores at the old size, then advances it.
		data[size++] = element;
	}

	@Override
	public String toString() {		
		return ArrayUtil.toString(this);
	}
	
}
