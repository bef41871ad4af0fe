package com.pelrilor.cube.framework.data;

public class DefaultLongArray extends AbstractLongArray
{
	/**
	 * Slots from size up to data.length can hold stale values after clear(), so only the first
	 * size entries are meaningful.
	 */
	private long[] data;
	private int size;
	
	public DefaultLongArray()
	{
		this(10);
	}
	
	/**
	 * A negative capacity makes the array allocation throw NegativeArraySizeException.
	 */
	public DefaultLongArray(int capacity)
	{		
		data = new long[capacity];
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
	
		long[] oldData = data;
		// Grows by half plus one, so 10 becomes 16 and an empty array of 0 becomes 1.
		int newCapacity = (oldCapacity * 3) / 2 + 1;
		// A bulk add can need more than the growth step gives, so the request wins.
		if (newCapacity < minCapacity) newCapacity = minCapacity;
		
		data = new long[newCapacity];
		// expand and copy the arrays
		System.arraycopy(oldData, 0, data, 0, size);
	}
	
	/**
	 * returns the capacity of the internal array
	 * @return int
	 */
	public int getCapacity()
	{
		return data.length;
	}
	
	/**
	 * clears the internal array
	 */
	public void clear()
	{
		// fast reset - still retains the memory for quick refill
		this.size = 0;
	}
	
	public int getSize()
	{
		return size;
	}
	
	public long get(int index)
	{
		return data[index];
	}
	
	public void set(int index, long value)
	{
		ensureCapacity(index + 1);
		if (index >= size)
		{
			// grow to the index; the elements in between start at zero
			java.util.Arrays.fill(data, size, index, 0);
			size = index + 1;
		}
		data[index] = value;
	}
	
	public void add(long element)
	{
		ensureCapacity(size + 1);
		data[size++] = element;
	}
	
	public void add(long[] elements)
	{
		ensureCapacity(size + elements.length);
		for (int i = 0; i < elements.length; i++)
			data[size++] = elements[i];
	}
	
	public void add(LongArray elements)
	{
		int elementSize = elements.getSize();
		ensureCapacity(size + elementSize);
		for (int i = 0; i < elementSize; i++)
			this.data[size++] = elements.get(i);
	}
	
	public long removeElementAt(int index)
	{
		long element = data[index];
		// For size 5 and index 1, three elements shift left by one.
		final int numMoved = size - index - 1;
        if (numMoved > 0)
            System.arraycopy(data, index + 1, data, index, numMoved);
        // Zeroes the vacated tail slot so it holds no leftover value.
        data[--size] = 0;
        return element;
	}
	
	public LongIterator iterator()
    {
		return ArrayUtil.createLongIterator(data, size);
    }

	@Override
	public String toString() {		
		return ArrayUtil.toString(this);
	}
	
}
