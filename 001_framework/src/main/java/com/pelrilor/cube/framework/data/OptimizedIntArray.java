/*
 * A fixed-size int array that stores its values in the narrowest primitive type that has held them
 * so far. It starts with byte storage. When set receives a value that does not fit, the storage
 * object replaces the outer data field with a wider copy (short or int) and repeats the write
 * there. Storage only widens and never narrows, and get and the iterator always read through the
 * current data field.
 */
package com.pelrilor.cube.framework.data;

public class OptimizedIntArray extends AbstractIntArray
{
	public static final String FORMAT_ID = "cube.framework.data.OptimizedIntArray";
	
	protected int size;
	protected IData data;
	
	public OptimizedIntArray(int size)
	{
		this.size = size;
		this.data = new ByteData(size);
	}
	
	public int getSize()
	{
		return size;
	}
	
	public int get(int index)
	{
		return data.get(index);
	}
	
	public void set(int index, int value)
	{
		data.set(index, value);
	}
	
	public IntIterator iterator()
	{
		// The iterator goes through the data field on every step, so it follows any widening that
		// happens during iteration, and it stops at size.
		return new IntIterator()
		{
			private int count = 0;
						
			public boolean hasNext()
			{
				return (count < size);
			}
		
			public int next()
			{
				return data.get(count++);
			}
		};
	} 
	
	private interface IData
	{
		public int get(int index);
		public void set(int index, int value);
	}
	
	private class IntData implements IData
	{	
		private int[] data;
		
		public IntData(int size)
		{
			data = new int[size];
		}
		
		/**
		 * Elements are sign-extended when copied, so every value reads back unchanged after
		 * widening.
		 */
		public IntData(byte[] data)
		{
			this.data = new int[data.length];
			for (int i=0; i<data.length; i++)
				this.data[i] = data[i];
		}
		
		public IntData(short[] data)
		{
			this.data = new int[data.length];
			for (int i=0; i<data.length; i++)
				this.data[i] = data[i];
		}

		public int get(int index)
		{
			return data[index];
		}
		
		public void set(int index, int value)
		{
			data[index] = value;
		}
	}
	
	private class ShortData implements IData
	{	
		private short[] data;
		
		public ShortData(int size)
		{
			data = new short[size];
		}
		
		public ShortData(byte[] data)
		{
			this.data = new short[data.length];
			for (int i=0; i<data.length; i++)
				this.data[i] = data[i];
		}
		
		public int get(int index)
		{
			return data[index];
		}
		
		public void set(int index, int value)
		{
			short val = (short)value;
			// value - val is nonzero exactly when the cast lost bits. For example, 40000 casts to
			// -25536, the difference is 65536, and the storage moves to int.
			if (value - val != 0)
			{
				OptimizedIntArray.this.data = new IntData(data);
				OptimizedIntArray.this.data.set(index, value);				
			}
			data[index] = val;
		}
	}
	
	private class ByteData implements IData
	{	
		private byte[] data;
		
		public ByteData(int size)
		{
			data = new byte[size];
		}
		public int get(int index)
		{
			return data[index];
		}
		
		public void set(int index, int value)
		{
			byte val = (byte)value;
			// A value outside the byte range picks the smallest wider type. 200 fits a short and
			// moves to ShortData, while 70000 does not and goes straight to IntData.
			if (value - val != 0)
			{
				if (value - (short)value == 0)
				{
					OptimizedIntArray.this.data = new ShortData(data);
					OptimizedIntArray.this.data.set(index, value);
				} 
				else
				{
					OptimizedIntArray.this.data = new IntData(data);
					OptimizedIntArray.this.data.set(index, value);
				}
			}
			else data[index] = val;
		}
	}
	
	public String toString()
	{
		return ArrayUtil.toString(this);
	}
}
