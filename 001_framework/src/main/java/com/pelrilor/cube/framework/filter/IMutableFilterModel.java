package com.pelrilor.cube.framework.filter;

import com.pelrilor.cube.framework.data.IntSet;

/**
 * An mutable filter model contains a mutable set of active indices.
 * 
 */
public interface IMutableFilterModel extends IFilterModel
{
    
    /**
     * adds the given list of indices to the filter
     * 
     * @param indices to put in filter
     */
    public void addActiveIndices(IntSet indices);
    
    /**
     * removes the list of indices from filters
     * 
     * @param indices to remove from filter
     */
    public void removeActiveIndices(IntSet indices);
 
    /**
     * creates a new filter with the given list of indices
     * 
     * @param indices to keep in filter
     */
    public void setActiveIndices(IntSet indices);
    
   /**
    * Sets the adjusting state of this model.  Clients that are setting the adjusting state
    * for a filter model should always set it to true and then false after they are done
    * making a batch of changes to the filter model.
    */
   public void setAdjusting(boolean adjusting);

}
