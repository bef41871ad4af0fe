package com.pelrilor.cube.framework.filter;

import com.pelrilor.cube.framework.data.ArrayUtil;
import com.pelrilor.cube.framework.data.IntSet;

/**
 * A Dummy filter model which always select all the values.
 *
 */
public class DummyFilterModel implements IFilterModel
{
	/** format id */
	public static final String FORMAT_ID = "cube.framework.filter.DummyFilterModel";
    /** a static instance */
    public static final DummyFilterModel INSTANCE = new DummyFilterModel();
    
    /**
     * Fixed at construction. INSTANCE has 0, so its active set is empty.
     */
    private int capacity;
    
    public DummyFilterModel()
    {
    	this(0);
    }
    
    public DummyFilterModel(int capacity)
    {
    	this.capacity = capacity;
    }
    
    /** {@inheritDoc} */
    public int getCapacity()
    {
        return capacity;
    }
    
    /** {@inheritDoc} */
    public IntSet getActiveIndices()
    {
        // A new range from 0 to capacity-1 is built on every call.
        return ArrayUtil.range(0, capacity);
    }

    /**
     * {@inheritDoc}
     */
    public void addFilterListener(IFilterListener listener)
    {
        // no op
    }
    
    /**
     * {@inheritDoc}
     */
    public void removeFilterListener(IFilterListener listener)
    {
        // no op
    }

    /**
     * no op
     */
    public void setAdjusting(boolean adjusting)
    {
        // no op
    }
    

    /**
     * Always false, because setAdjusting is ignored. No listeners are kept, so no events are ever
     * fired.
     */
    public boolean isAdjusting()
    {
         return false;
    }
    
    /** {@inheritDoc} */
    @Override
    public String toString()
    {
        return "DummyFilterModel(" + capacity + ")"; 
    }
}
