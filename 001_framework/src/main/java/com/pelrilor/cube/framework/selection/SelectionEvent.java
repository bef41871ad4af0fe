/*
 * Carries one selection notice: a kind code and, optionally, the set of indices it concerns. The
 * kind codes are bit flags, and SELECTION_CHANGED combines the added and removed bits.
 */
package com.pelrilor.cube.framework.selection;

import com.pelrilor.cube.framework.data.IntSet;

public class SelectionEvent {

    public static final int SELECTION_NONE = 0;

    public static final int SELECTION_ADDED = 1 << 0;

    public static final int SELECTION_REMOVED = 1 << 4;

    /**
     * 1 | 16 gives 17, a value distinct from either flag alone.
     */
    public static final int SELECTION_CHANGED = SELECTION_ADDED | SELECTION_REMOVED;

    private IntSet data;

    private int eventId;
    
    /**
     * The data stays null when this constructor is used.
     */
    public SelectionEvent(int eventId) {
	this.eventId = eventId;
    }

    public SelectionEvent(int eventId, IntSet data) {
	this.eventId = eventId;
	this.data = data;
    }

    public IntSet getData() {
	return data;
    }
    
    public int getEventId() {
	return eventId;
    }
    
    @Override
    public String toString() {
	// Ids with no case, including SELECTION_NONE, produce an empty string.
	StringBuffer rval = new StringBuffer();
	switch (eventId){
	case SELECTION_ADDED:
	    rval.append("SELECTION_ADDED");
	    break;
	    
	case SELECTION_REMOVED:
	    rval.append("SELECTION_REMOVED");
	    break;
	    
	case SELECTION_CHANGED:
	    rval.append("SELECTION_CHANGED");
	    break;
	}
	
	return rval.toString();
    }
}
