/*
 * Float array whose size is held apart from the backing array's length; the capacity constructor
 * gives an empty array of size 0 over zeroed storage.
 */
package com.pelrilor.cube.framework.data;

public class DefaultFloatArray extends AbstractFloatArray
{
	private float[] data;
	private int size;
	
	public DefaultFloatArray(int capacity)
	{		
		this(new float[capacity], 0);
	}
	
	public DefaultFloatArray(float[] data, int size)
	{		
		this.data = data;
		this.size = size;
	}
	
	public int getSize()
	{
		return size;
	}
	
	public float get(int index)
	{
		return data[index];
	}

	@Override
	public String toString() {		
		return ArrayUtil.toString(this);
	}
	
}
