package com.pelrilor.cube.framework.filter;

import com.pelrilor.cube.framework.data.IntSet;

/**
 * An immutable filter model provides a master list of indices
 * that have been filtered into a final result based on some filtering criteria.
 * 
 */
public interface IFilterModel
{
    /**
     * Returns the capacity of indices that are tracked by the filter model.
     * 
     * @return the capacity of indices that are tracked by the filter model
     */
    public int getCapacity();
    
    /**
     * Returns the indices that are active in the filter.
     * @return the indices that are active in the filter
     */
    public IntSet getActiveIndices();
    
    /**
     * Convenience call to register a filter listener.
     * 
     * @param listener a filter listener
     */
    public void addFilterListener(IFilterListener listener);
    
    /**
     * Convenience call to unregister a filter listener.
     * 
     * @param listener a filter listener
     */
    public void removeFilterListener(IFilterListener listener);

    /**
     * convenience method to return if the filter is a adjusting state or settled state
     * @return true if the filter model is adjusting
     */
    public boolean isAdjusting();
    
}
