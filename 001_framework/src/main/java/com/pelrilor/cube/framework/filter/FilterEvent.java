package com.pelrilor.cube.framework.filter;

import com.pelrilor.cube.framework.data.IntSet;

/**
 * A <code>FilterEvent</code> indicates a change in a filter model.
 * 
 */
public class FilterEvent
{
    /** Signals that rows have been added in the filter model.
     */
    public static final int FILTER_ROWS_ADDED = 1;

    /** Signals that rows have been removed in the filter model.
     */
    public static final int FILTER_ROWS_REMOVED = 2;

    /** Signals that some rows have changed in the filter model.
     */
    public static final int FILTER_ROWS_CHANGED = 3;

    /** the filter model where the event originated */
    private IFilterModel source;

    /** the type of this event */
    private int type;

    /** the set of indices that changed */
    private IntSet indices;

    /** signals that the change being reported is "inter-mediate state" of the dataset and may change */
    private boolean adjusting = false;

    /**
     * Constructs a new event object.
     * @param source the filter model where the event originated
     * @param type type of event
     * @param indices the indices that changed
     */
    public FilterEvent(IFilterModel source, int type, IntSet indices)
    {
        // Keeps the given set reference rather than a copy.
        this.source = source;
        this.type = type;
        this.indices = indices;
    }

    /**
     * Returns the type of this event.
     * @return the type of this event
     */
    public int getType()
    {
        return type;
    }
    
    /**
     * set the type of this event.
     * @param type type of event
     */
    public void setType(int type)
    {
        // Any int is accepted. Values other than the three constants print as "UNKNOWN".
        this.type = type;
    }
    
    /**
     * Returns the indices that changed.
     * @return the indices that changed
     */
    public IntSet getIndices()
    {
        return indices;
    }
    
    /**
     * Sets the indices that changed.
     * @param indices the indices that changed
     */
    void setIndices(IntSet indices)
    {
        // Package-private, so only classes in this package can replace the indices.
        this.indices = indices;
    }

    /**
     * Returns the filter model where the event originated.
     * 
     * @return the filter model where the event originated
     */
    public IFilterModel getSource()
    {
        return source;
    }
    
    /**
     * Sets the filter model where the event originated.
     * 
     */
    public void setSource(IFilterModel source)
    {
         this.source = source;
    }
    
    /**
     * Returns true if this is one in a series of multiple events,
     * where changes are still being made.
     * @return true if the event is adjusting 
     */
    public boolean isAdjusting()
    {
        return adjusting;
    }

    /**
     * Sets the state of the event.
     * @param adjusting whether this one in a series of multiple events,
     *                  where changes are still being made
     */
    public void setAdjusting (boolean adjusting)
    {
        // Defaults to false; AbstractFilterModel copies the model's own flag here before firing.
        this.adjusting = adjusting;
    }

    /** {@inheritDoc} */
    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("FilterEvent: ");
        // Only the type is printed, not the source or the indices.
        buffer.append(getTypeString(type));
        return buffer.toString();
    }
    
    /**
     * Returns a string representation of the specified event type.
     * @param type an event type
     * @return a string representation of the event type
     */
    private String getTypeString(int type)
    {
        String out;
        switch (type)
        {
            case FILTER_ROWS_ADDED:
                out = "FILTER_ROWS_ADDED";
                break;
            case FILTER_ROWS_REMOVED:
                out = "FILTER_ROWS_REMOVED";
                break;
            case FILTER_ROWS_CHANGED:
                out = "FILTER_ROWS_CHANGED";
                break;
            default:
                out = "UNKNOWN";
        }
        return out;
   }
    
}
