package com.pelrilor.cube.framework.filter;

import com.pelrilor.cube.framework.data.IntSet;
import com.pelrilor.cube.framework.event.EventMulticaster;

/**
 * This is a skeletal implementation of the <tt>IFilterModel</tt> interface
 * to minimize the effort required to implement this interface.
 *
 */
public abstract class AbstractFilterModel implements IFilterModel
{
    /** event multicaster  */ 
    protected final EventMulticaster eventMulticaster = new EventMulticaster(FilterEventDispatcher.INSTANCE);
    
    /** indicates that this filter is undergoing an adjusting change */
    protected boolean adjusting;
    
    // ===============
    // == EVENT REP ==
    // ===============
    
    
    /** {@inheritDoc} */
    public boolean isAdjusting()
    {
        return adjusting;
    }
    
    /**
     * registers a filter listener
     * 
     * @param listener the listener to register
     */
    public void addFilterListener(IFilterListener listener)
    {
        // Checked before adding, so initializeListeners runs only when the count goes from zero to
        // one.
        boolean wasEmpty = !hasListeners();
        
        this.eventMulticaster.addListener(listener);
       
        if (wasEmpty)
        {
            initializeListeners();
        }
    }
    
    
    /**
     * unregisters a filter listener
     * 
     * @param listener the listener to unregister 
     */
    public void removeFilterListener(IFilterListener listener)
    {
        this.eventMulticaster.removeListener(listener);
        
        // Checked after removing, so cleanupListeners runs whenever the count is zero after this
        // call. That includes repeated removals while already empty.
        boolean isEmpty = !hasListeners();
        if (isEmpty)
        {
            cleanupListeners();
        }
    }

    /**
     * checks whether actively listening or not 
     * 
     * @return true if any listener is still active
     */
    public boolean hasListeners()
    {
        return this.eventMulticaster.getListenerCount() > 0;
    }
    
    /** 
     * this method is called when the first listener is registered
     * can override this method
     */
    protected void initializeListeners()
    {
        // no op
    }
    
    
    /** 
     * this method is called when the last listener is unregistered
     * can override this method
     */
    protected void cleanupListeners()
    {
        // no op
    }
    
    
    // ===================
    // == EVENT FIRING ==
    // ===================
    
    /**
     * fires a added filter event with given indices
     * 
     * @param indices showing which are in filter
     */
    protected void fireFilterAdded(IntSet indices)
    {
        fireFilterEvent(FilterEvent.FILTER_ROWS_ADDED, indices);
    }
    
    
    /**
     * fires a removed filter event with given indices
     * 
     * @param indices showing which are in filter
     */
    protected void fireFilterRemoved(IntSet indices)
    {
        fireFilterEvent(FilterEvent.FILTER_ROWS_REMOVED, indices);
    }

    /**
     * fires a change filter event with all indices
     */
    protected void fireFilterChanged()
    {
        // Carries the whole active set rather than just what changed.
        fireFilterChanged(getActiveIndices());
    }
    
    /**
     * fires a change filter event with given indices
     * 
     * @param indices showing which are in filter
     */
    protected void fireFilterChanged(IntSet indices)
    {
        fireFilterEvent(FilterEvent.FILTER_ROWS_CHANGED, indices);
    }
        
    
    /**
     * fires a filter event
     * 
     * @param type type of event
     * @param indices showing which are in filter
     */
    protected void fireFilterEvent(int type, IntSet indices)
    {
        FilterEvent filterEvent = new FilterEvent(this, type, indices);
        // Copies the model's current adjusting flag, so listeners can tell intermediate states
        // from settled ones.
        filterEvent.setAdjusting(adjusting);
        fireFilterEvent(filterEvent);
    }
    
    /**
     * fires a filter event
     * @param filterEvent event to fire
     */
    protected void fireFilterEvent(FilterEvent filterEvent)
    {
        // Every event goes through this call. The dispatcher casts each listener to
        // IFilterListener, so only those should be registered.
        eventMulticaster.fireEvent(filterEvent);
    }
    
    /**
     * helper class to do the actual firing of a filter event
     *
     */
    private static class FilterEventDispatcher implements EventMulticaster.IEventDispatcher
    {
        /** static instance */
        private static final FilterEventDispatcher INSTANCE = new FilterEventDispatcher();
        
        /**
         * {@inheritDoc}
         */
        public void dispatchEvent(Object listener, Object event)
        {
            ((IFilterListener)listener).filterChanged((FilterEvent)event);
        }
    }
    
}
