package com.pelrilor.cube.framework.data;

import java.util.BitSet;

/**
 * Set of ints from 0 up to its capacity, held in a BitSet
 *
 */
public class BitSetIntSet extends AbstractIntSet
{
	private final BitSet bits;
	private final int capacity;
	
	public BitSetIntSet(int capacity)
	{
		this.capacity = capacity;
		this.bits = new BitSet(capacity);
	}
	
	/**
	 * Same as add(int).
	 */
	public void set(int value)
	{
		bits.set(value);
	}
	
	public void add(int value)
	{
		bits.set(value);
	}
	
	public void add(IntIterator iterator)
	{
		while (iterator.hasNext())
			bits.set(iterator.next());
	}
	
	public void clear(int value)
	{
		bits.clear(value);
	}
	
	public void clear()
	{
		bits.clear();
	}
	
	/**
	 * adds every int from 0 to capacity - 1
	 */
	public void setAll()
	{
		bits.set(0, capacity);
	}
	
	/**
	 * inverts the set within its capacity
	 */
	public void invert()
	{
		// The flip stops at capacity, so no value at or above it is added.
		bits.flip(0, capacity);
	}
	
	public boolean contains(int value)
	{
		// BitSet.get throws on a negative index, so negatives are reported as absent instead.
		return value >= 0 && bits.get(value);
	}
	
	public IntIterator iterator()
	{
		return new AbstractIntIterator() {
			private int index = 0;
			{
				initialize();
			}
			
			public int findNextElement()
			{
				int next = bits.nextSetBit(index);
				// The search resumes after this bit. nextSetBit gives -1 at the end, which is the
				// iterator's end marker.
				index = next + 1;
				return next;
			}
		};
	}
	
	@Override
	public String toString()
	{
		return ArrayUtil.toString(this);
	}
}
