package com.pelrilor.cube.framework.filter;

/**
 * A <code>FilterListener</code> listens changes to the filter model.
 * 
 */
public interface IFilterListener
{

    /**
     * Changes in the filter model that occurred.
     * @param event the filter model event that occurred
     */
    void filterChanged(FilterEvent event);
}
