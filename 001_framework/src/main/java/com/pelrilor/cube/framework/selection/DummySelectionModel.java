package com.pelrilor.cube.framework.selection;

import com.pelrilor.cube.framework.data.ArrayUtil;
import com.pelrilor.cube.framework.data.IntIterator;
import com.pelrilor.cube.framework.data.IntSet;

/**
 * A selection model that ignores the request of a selection change and 
 * just fires selection change events without any notion of a selection
 */
public class DummySelectionModel extends AbstractSelectionModel
{
	/**
	 * The format id
	 */
	public final static String FORMAT_ID = "cube.framework.selection.DummySelectionModel";

	/**
	 * An empty selection model
	 */
	public final static DummySelectionModel INSTANCE = new DummySelectionModel();
	
	/**
	 * Creates a default dummy selection model with capacity of zero.
	 */
	public DummySelectionModel()
	{
		this(0);
	}
	
	/**
	 * Creates a default dummy selection model
	 * 
	 * @param capacity the capacity of the selection model
	 */
	public DummySelectionModel(int capacity)
	{
	    super(capacity);
	}
	
	@Override
	public void addSelectionIndex(int idx)
	{
		// Every mutation only fires a change event whose data is the empty set; nothing is stored,
		// and the event is suppressed while adjusting.
		fireSelectionChanged();
	}
	
	@Override
    public void addSelectionIndices(IntIterator idxs)
    {
        fireSelectionChanged();
    }

	/**
     * Removes a index from the selection model
     * @param idx the index of the data
     */
    public void removeSelectionIndex(int idx)
    {
        fireSelectionChanged();
    }

	
	/**
     * Removes a iterator of selection indexes from the selection model
     * @param idxs the indices of the data to be removed from the selection model
     */
    public void removeSelectionIndices( IntIterator idxs )
    {
    	fireSelectionChanged();
    }
    
    /**
	 * Get a value indicating whether a selection index is already part of the selection model
	 * @param idx the index 
	 * @return true if the index is part of the selection model otherwise false
	 */
	public boolean isSelectedIndex(int idx)
	{
		// Always false, so toggleSelectionIndex always takes the add path and fires.
		return false;
	}
	
	/**
	 * Get a value indicating whether any data is selected
	 * @return true if there is no data selected otherwise false
	 */
	public boolean isSelectionEmpty()
	{
		return true;
	}
	
	@Override
	public void setSelection(IntIterator indices)
	{
		fireSelectionChanged();
	}

	/**
	 * get the selection
	 * @return the selection indices
	 */
	public IntSet getSelection()
	{
	    // Always the shared empty set, so neither events nor getSelection ever report an index.
	    return ArrayUtil.EMPTY_INT_SET;
	}
	
	
	@Override
	public void clearSelection()
    {
	    fireSelectionChanged();
    }

	
	@Override
    public void invertSelection()
    {
        fireSelectionChanged();
    }
	
	@Override
	public String toString()
	{
	    return "DummySelectionModel("+this.capacity+")";
	}
}
