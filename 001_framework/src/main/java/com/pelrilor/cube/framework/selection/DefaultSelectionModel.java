package com.pelrilor.cube.framework.selection;

import com.pelrilor.cube.framework.data.ArrayUtil;
import com.pelrilor.cube.framework.data.BitSetIntSet;
import com.pelrilor.cube.framework.data.IntIterator;
import com.pelrilor.cube.framework.data.IntSet;

/**
 * A class that can be used as an default implementation for selection model 
 */
public class DefaultSelectionModel extends AbstractSelectionModel
{
	/**
	 * The format id
	 */
	public final static String FORMAT_ID = "cube.framework.selection.DefaultSelectionModel";

	/**
	 * The selection bit set
	 */
	protected BitSetIntSet selection;
	
	
	/**
     * The selected data indices
     * This is temporary object to keep track of the interim selection changes
     * to help in proper firing of event
     */
    private BitSetIntSet modifications;
    
    /**
     * The id of the event that happened
     */
    private int eventId;
	
	/**
	 * Creates a default selection model
	 *  
	 * @param capacity the capacity of the selection model
	 */
	public DefaultSelectionModel(int capacity)
	{
		this.capacity = capacity;
		
		// create the backing array
		selection = new BitSetIntSet(capacity);
		// modifications collects every index added or removed since the last fired event.
		modifications = new BitSetIntSet(capacity);
	}
	
	/**
	 * A private constructor needed for deserialization of a selection model
	 */
	private DefaultSelectionModel()
	{
	}
	
    /**
     * Initialization code needed for deserialization
     */
    private void initialize()
    {
        // Copies the restored entries into a fresh set sized to capacity; modifications starts
        // empty.
        BitSetIntSet loaded = selection;
        selection = new BitSetIntSet(capacity);
        selection.add(loaded.iterator());
        modifications = new BitSetIntSet(capacity);
    }
	
	@Override
    public int getCapacity()
    {
        return capacity;
    }
	
	/**
	 * set or unset the capacity of this model
	 * @param capacity capacity for this model
	 */
	public void setCapacity(int capacity) 
	{
	    // Iterators over the old sets are taken before the fields are replaced, so the old
	    // contents can still be copied afterwards.
	    IntIterator data = selection.iterator();
	    IntIterator mod = modifications.iterator();
	    int oldCapacity = this.capacity;
	    this.capacity = capacity;
	    this.selection = new BitSetIntSet(this.capacity);
	    this.modifications = new BitSetIntSet(this.capacity);
	    // Growing keeps the selection and the pending modifications; otherwise both start empty
	    // and a change event fires.
	    if(capacity > oldCapacity)
	    {        
	        // fill the indexes
	        selection.add(data);
	        modifications.add(mod);
	    }
	    else
	    {
	        fireSelectionChanged();
	    }
	}
	
	/**
	 * Add a selection index to the selection model
	 * @param idx the index that has to be added to the selection
	 */
	public void addSelectionIndex(int idx)
	{
	    // Already selected: nothing changes and no event fires.
	    if(isSelectedIndex(idx))
	        return;
	    
	    selection.add(idx);
	    modifications.add(idx);
		fireSelectionAdded();
	}
	
	/**
     * Add a iterator of selection indexes to the selection model
     * @param idxs the indices that can be added to the selection
     */
    public void addSelectionIndices( IntIterator idxs )
    {
        // No membership check here, so indices that were already selected are still recorded in
        // modifications and reported as added.
        while ( idxs.hasNext() )
        {
            int i = idxs.next();
            selection.add(i);
            modifications.add(i);
        }
        fireSelectionAdded();
    }

	
	
	/**
	 * Removes a selection index from the selection model
	 * @param idx the index of the data
	 */
	public void removeSelectionIndex(int idx)
	{
	    if(!isSelectedIndex(idx))
            return;
	    
		selection.clear(idx);
		modifications.add(idx);
		fireSelectionRemoved();
	}

	/**
     * Removes a iterator of selection indexes from the selection model
     * @param idxs the indices of the data to be removed from the selection model
     */
	public void removeSelectionIndices( IntIterator idxs )
    {
        // clear the selection
        while ( idxs.hasNext() )
        {
            // Indices that were not selected are recorded too, so they appear in the removal
            // event.
            int i = idxs.next();
            selection.clear(i);
            modifications.add(i);
        }
        fireSelectionRemoved();
    }

	/**
	 * Get a value indicating whether a selection index is already part of the selection model
	 * @param idx the index 
	 * @return true if the index is part of the selection model otherwise false
	 */
	public boolean isSelectedIndex(int idx)
	{
		return selection.contains(idx);
	}
	
	public boolean isSelectionEmpty() 
	{
		return ArrayUtil.getSize(selection) == 0;
	}
	
	@Override
	public void setSelection(IntIterator indices)
	{
		// Replacing, clearing and inverting record no per-index modifications; they rely on a
		// change event that carries the whole selection.
		selection.clear();
		selection.add(indices);
		fireSelectionChanged();
	}

	
	@Override
	public void clearSelection()
	{
		selection.clear();
		fireSelectionChanged();
	}

	
	/**
	 * invert the selection state
	 * 0 -> 1, 1 -> 0
	 */
	public void invertSelection()
	{
		selection.invert();
		fireSelectionChanged();
	}
	
	/**
	 * get the selection model value
	 * @return the selection array
	 */
	public IntSet getSelection()
	{
	    // This is the internal set, not a copy, so it reflects later changes.
	    return selection;
	}
	
	public void dispose() 
	{
		// After dispose the model cannot be used; any access to the sets throws
		// NullPointerException.
		this.selection = null;
		this.modifications = null;
	}
	
	/**
	 * Fires the changed selection indices
	 */
	protected void fireSelectionAdded()
	{
	    eventId |= SelectionEvent.SELECTION_ADDED;
	    fireSelectionEvent();
	}
	
	/**
     * Fires the changed selection indices
     */
    protected void fireSelectionRemoved()
    {
        eventId |= SelectionEvent.SELECTION_REMOVED;
        fireSelectionEvent();
    }
	
	/**
	 * Fires a selection changed change event including all indices that have been
	 * changed since the last(!) fired event (if any)
	 */
	@Override
    protected void fireSelectionChanged()
	{
        eventId |= SelectionEvent.SELECTION_CHANGED;
	    fireSelectionEvent();
	}
	
	/**
	 * Fires a selection event to the registered listeners
	 */
    protected void fireSelectionEvent() 
    {
        // While adjusting, eventId and modifications are left intact so they accumulate until
        // adjusting ends.
        if(adjusting)
            return;
        
        if(eventId == SelectionEvent.SELECTION_NONE)
            return;
        
        // Only an event whose id is exactly SELECTION_CHANGED carries the whole selection; one
        // with added or removed bits carries just the touched indices. E.g. addSelectionIndex(4)
        // outside adjusting fires an ADDED event with data {4}.
        BitSetIntSet selInd;
        // added and removed: report the whole selection
        if(eventId == SelectionEvent.SELECTION_CHANGED)
            selInd = selection;
        else
            selInd = modifications;
        fireSelectionEvent(new SelectionEvent(eventId, selInd));
        
        // reset the modifications
        resetModifications();
    }
    
    /**
     * reset all modifications and the event id
     */
    private void resetModifications()
    {
        // Clearing both after dispatch keeps each event limited to the changes since the previous
        // one.
        eventId = 0;
        modifications.clear();
    }

	private void debug(String text)
	{
	}
	
	@Override
	public String toString()
	{
	    return "DefaultSelectionModel("+this.capacity+")";
	}
}
