package com.pelrilor.cube.framework.data;

/**
 * Set of continuous integer in a sequence
 *
 */
public class RangeIntArray extends AbstractIntArray implements IndexedIntArray, IntSet
{
	/** XML format id */
	public static final String FORMAT_ID = "cube.framework.data.RangeIntArray";
	
	/**
	 * Holds the half-open range begin to end, with end excluded.
	 */
	private int begin, size;
	
	/**
	 * Empty constructor for XML conversion
	 */
	private RangeIntArray() {}
	
	/** 
	 * constructor
	 */
	public RangeIntArray(int end)
	{
		setRange(0, end);
	}
	
	/** 
	 * constructor
	 */
	public RangeIntArray(int begin, int end)
	{
		setRange(begin, end);
	}

	/** 
	 * NOTE: the index is faked as long as the function is invoked properly, there is no index checks here
	 */
	public int get(int index)
	{
		return begin+index;
	}

	public int getSize() {
		return size;
	}
	
	public void setRange(int begin, int end)
	{
		this.begin = begin;
		this.size = end - begin;
	}
	
	public boolean contains(int value)
	{
		return indexOf(value) >= 0;
	}
	
	public IntIterator iterator()
	{
		return ArrayUtil.createRangeIntIterator(begin, begin+size);
	}

	public int indexOf(int element) 
	{
		if (begin > element) return -1;
		// With begin 3, element 5 gives index 2.
		int index = element - begin;
		if (index >= size) return -1;
		return index;
	}
	
	@Override
	public String toString()
	{
		// Shows the inclusive last value, so begin 3 and end 7 print as "[3-6]".
		int end = begin + size - 1;
		return "[" + begin + "-" + end + "]";
	}

}
