package com.pelrilor.cube.framework.selection;

import com.pelrilor.cube.framework.data.IntIterator;
import com.pelrilor.cube.framework.data.IntSet;

/**
 * The selection model interface that manages the selection of objects
 * 
 */
public interface ISelectionModel
{
    /**
     * Returns the size of this selection model
     * @return the size of the selection model
     */
    public int getCapacity();
      
    /**
     * Add a data to the selection
     * @param idx the index of data to be added
     */
    public void addSelectionIndex(int idx);
    
    /**
     * Add a set of data indices to the selection
     * @param idxs the indices of data that has to be selected
     */
    public void addSelectionIndices(IntIterator idxs);
    
    /**
     * Remove selected data
     * @param idx the index of data to be removed
     */
    public void removeSelectionIndex(int idx);
    
    /**
     * Remove the set of data from the selection
     * @param idxs the indices of data that has to be removed
     */
    public void removeSelectionIndices(IntIterator idxs);
    
    /**
     * Toggle the selection of the specified index
     * @param idx the index whose state has to be toggled
     */
    public void toggleSelectionIndex(int idx);
    
    /**
     * Toggle the selection of the specified indices
     * @param idxs the indices whose state has to be toggled
     */
    public void toggleSelectionIndices(IntIterator idxs);
    
    /**
     * Set the selection
     * @param indices the indices of the selection
     */
    public void setSelection(IntIterator indices);

    /**
     * get the selection
     * @return the selection indices
     */
    public IntSet getSelection();

	/**
	 * Resets the selection
	 */
	public void clearSelection();

	/**
	 * Inverts the current selection of the selection model
	 */
	public void invertSelection();

   
    /**
     * Adds a selection listener
     * @param listener the listener
     */
    public void addSelectionListener(ISelectionListener listener);
    
    /**
     * Removes a selection listener
     * @param listener the listener
     */
    public void removeSelectionListener(ISelectionListener listener);
    
    /**
     * Cleanup all resources
     */
    public void cleanup();
    
    /**
     * Set the a adjustment mode of the selection model. If the adjusting mode is true 
     * no selection events are fired and when the adjusting mode is set to false
     * then a selection event is fired
     * The default mode is to fire selection event on each selection change
     * @param adjusting the adjusting mode
     */
    public void setAdjusting(boolean adjusting);
    
    /**
     * Returns a value indicating whether the selection model is in adjustment mode while changing the selection
     * @return true if adjust mode
     * @see ISelectionModel#setAdjusting(boolean)
     */
    public boolean isAdjusting();
}
