package com.pelrilor.cube.framework.filter;

import com.pelrilor.cube.framework.data.BitSetIntSet;
import com.pelrilor.cube.framework.data.IntIterator;
import com.pelrilor.cube.framework.data.IntSet;

/**
 * A mutable filter model holds a set of active indices and provides
 * methods to add and remove indices.
 *
 */
public class DefaultMutableFilterModel extends AbstractFilterModel implements IMutableFilterModel
{
	/** format id */
	public static final String FORMAT_ID = "cube.framework.filter.DefaultMutableFilterModel";

    /** indices with respect to capacity */
    private int capacity;
    
    /** indices that are actively in the filter*/
    private BitSetIntSet activeIndices;
    
    
    /**
     * Construct a filter model.
     * 
     * @param capacity indices with respect to capacity
     */
    public DefaultMutableFilterModel(int capacity)
    {
       // Every index from 0 to capacity-1 starts out active.
       this.capacity = capacity;
       activeIndices = new BitSetIntSet(capacity);
       activeIndices.setAll();
    }
    
    /**
     * Private constructor
     */
    private DefaultMutableFilterModel()
    {
    }
    
    /**
     * marks all indices as active
     */
    private void initialize()
    {
    	// Rebuilds from capacity alone, so all indices become active again.
    	activeIndices = new BitSetIntSet(capacity);
    	activeIndices.setAll();
    }

	/** {@inheritDoc} */
    public int getCapacity()
    {
        return capacity;
    }
    
    /** {@inheritDoc} */
    public IntSet getActiveIndices()
    {
        // Returns the internal set itself; changes made through it fire no event.
        return activeIndices;
    }

    /**
     * adds the given list of indices to the filter
     * 
     * @param indices to put in filter
     */
    public void addActiveIndices(IntSet indices)
    {
        IntIterator iterator = indices.iterator();
        while( iterator.hasNext() )
        {
            int value = iterator.next();
            activeIndices.add(value);
        }
        
        // The event carries the argument as given, including indices that were already active.
        fireFilterAdded(indices);
    }

    /**
     * removes the list of indices from filters
     * 
     * @param indices to remove from filter
     */
    public void removeActiveIndices(IntSet indices)
    {
        IntIterator iterator = indices.iterator();
        while( iterator.hasNext() )
        {
            int value = iterator.next();
            activeIndices.clear(value);
        }
        
        fireFilterRemoved(indices);
    }

    /**
     * creates a new filter with the given list of indices
     * 
     * @param indices to keep in filter
     */
    public void setActiveIndices(IntSet indices)
    {
        IntIterator iterator = indices.iterator();
        activeIndices.clear();
        activeIndices.add(iterator);
        
        // The change event carries the full new active set.
        fireFilterChanged();
    }
     
    /** {@inheritDoc} */
    public void setAdjusting(boolean adjusting)
    {
        // Only a real change of the flag acts. Turning it on fires nothing; turning it off fires
        // one full change event with the settled state.
        if (this.adjusting == adjusting)
        {
            return;
        }
        this.adjusting = adjusting;
        
        if (!adjusting)
        {
            // turning off adjusting
            fireFilterChanged();
        }
    }
    
    /**
     * String representation
     */
    @Override
    public String toString()
    {
        return "DefaultMutableFilterModel(" + capacity + ")"; 
    }
}
