package com.pelrilor.cube.framework.selection;

import com.pelrilor.cube.framework.data.IntIterator;
import com.pelrilor.cube.framework.data.IntSet;
import com.pelrilor.cube.framework.event.EventMulticaster;

/**
 * An abstract implementation of a basic selection model
 */
public abstract class AbstractSelectionModel implements ISelectionModel
{
	/**
	 * The event multi caster to fire selection events to the registered listeners
	 */
	private EventMulticaster eventMulticaster = new EventMulticaster(new SelectionEventDispatcher());
		
	/**
	 * Whether the selection change is in adjusting mode
	 */
    protected boolean adjusting;
    
    /**
     * the capacity of the selection model
     */
    protected int capacity;
    
    /**
     * Construct a selection model of zero capacity
     */
    public AbstractSelectionModel()
    {
        this(0);
    }
    
    /**
     * Construct a selection model of capacity
     * @param capacity the capacity
     */
    public AbstractSelectionModel(int capacity)
    {
        this.capacity = capacity;
    }
    
    @Override
    public int getCapacity()
    {
        return capacity;
    }
    
	/**
     * Add a selection listener, to get notifications if there selection change happens
     * @param listener the listener
     */
    public void addSelectionListener(ISelectionListener listener)
    {
    	eventMulticaster.addListener(listener);
    }
    
    /**
     * Remove a registered selection listener
     * @param listener the listener
     */
    public void removeSelectionListener(ISelectionListener listener)
    {
    	eventMulticaster.removeListener(listener);
    }
    
    /**
     * Whether there are any selection listeners
     * @return true if there are selection listeners
     */
    public boolean hasListeners()
    {
    	// Filter-backed subclasses use this to decide whether to register with their source now or
    	// when the first listener arrives.
    	return eventMulticaster.getListenerCount() > 0;
    }
    
    @Override
    public void cleanup()
    {
    }
    
    /**
     * Set the selection model to be in adjusting mode
     * All selection events with this mode will be suppressed until 
     * the mode is set back to false
     * @param adjusting The new mode
     */
    public void setAdjusting(boolean adjusting)
    {
        // Repeating the current mode is a no-op, so setting false twice does not fire a second
        // event.
        if (this.adjusting == adjusting)
            return;
        this.adjusting = adjusting;
        // Leaving adjusting mode fires one change event standing for every change made in the
        // meantime.
        if(!this.adjusting)
            fireSelectionChanged();
    }
    
    public void toggleSelectionIndex(int idx)
    {
        // Decides by current membership, so each call flips the index and fires through the add or
        // remove path.
        if(getSelection().contains(idx))
            removeSelectionIndex(idx);
        else
            addSelectionIndex(idx);
    }

    public void toggleSelectionIndices(IntIterator idxs)
    {
        // The previous mode is restored at the end, so a call made inside an outer adjustment
        // fires nothing; otherwise exactly one event fires when the loop ends.
        boolean adj = isAdjusting();
        setAdjusting(true);
        IntSet selection = getSelection();
        while ( idxs.hasNext() ) 
        {
            int idx = idxs.next();
            if(selection.contains(idx))
                removeSelectionIndex(idx);
            else
                addSelectionIndex(idx);
        }
        setAdjusting(adj);
    }
    

    /**
     * Whether the selection change model is in adjusting mode
     * @return true if the mode is adjusting
     */
    public boolean isAdjusting()
    {
        return adjusting;
    }
    
	/**
	 * Fires an selection changed event
	 * This event is not posted if adjusting mode is true
	 */
	protected void fireSelectionChanged()
	{
	    // Events raised while adjusting are dropped, not queued; the summary event comes from
	    // setAdjusting(false).
	    if(adjusting)
	        return;
	    
	    IntSet selection = getSelection();
	    fireSelectionEvent(new SelectionEvent(SelectionEvent.SELECTION_CHANGED, selection));
	}
	
	/**
	 * Fires an selection event
	 * This event is not posted if adjusting mode is true
	 * @param event the selection event
	 */
	protected void fireSelectionEvent(SelectionEvent event)
	{
	    if(adjusting)
	        return;
	    
		eventMulticaster.fireEvent(event);
	}
	
	/**
	 * A dispatcher to fire an event to a listener
	 */
	private static class SelectionEventDispatcher implements EventMulticaster.IEventDispatcher
	{
		/**
		 * Fires a selection event to a listener
		 * @param o the selection listener
		 * @param event the event to be dispatched
		 */
		@Override
		public void dispatchEvent(Object o, Object event)
		{
			((ISelectionListener)o).selectionChanged((SelectionEvent)event);
		}
	}
}
