package com.pelrilor.cube.framework.filter;

import com.pelrilor.cube.framework.data.IntSet;
import com.pelrilor.cube.framework.selection.FilterIntersectedSelectionModel;
import com.pelrilor.cube.framework.selection.ISelectionListener;
import com.pelrilor.cube.framework.selection.ISelectionModel;
import com.pelrilor.cube.framework.selection.SelectionEvent;

/**
 * a filter model that filters the active indices of a base filter model based on the active indices of a selection model
 */
public class SelectionDrivenFilterModel extends AbstractFilterModel implements ISelectionListener
{
    /**
     * the format id
     */
    public final static String FORMAT_ID = "cube.framework.filter.SelectionDrivenFilterModel";
    
    /**
     * the selection model
     */
    private ISelectionModel selectionModel;
    
    /**
     * the base filter model
     */
    private IFilterModel filterModel;
    
    /**
     * total selection
     */
    private ISelectionModel filteredSelectionModel; 
    
    /**
     * create a filter model
     * @param filterModel the base filter model
     * @param selectionModel the selection model
     */
    public SelectionDrivenFilterModel(IFilterModel filterModel, ISelectionModel selectionModel)
    {
        this.selectionModel = selectionModel;
        
        this.filterModel = filterModel;
        
        init();
    }
    
    /**
     * private constructor
     */
    private SelectionDrivenFilterModel()
    {
        
    }
    
    /**
     * deserialize the object
     */
    private void initialize()
    {
        // Rebuilds filteredSelectionModel from the restored selectionModel and filterModel; if
        // filterModel is still null at this point, the raw selection is used.
        init();
    }
    
    /**
     * get the selection model
     * @return the selection model
     */
    public ISelectionModel getSelectionModel()
    {
        return selectionModel;
    }
    
    /**
     * get the base filter model
     * @return the filter model
     */
    public IFilterModel getFilterModel()
    {
        return filterModel;
    }
    
    /**
     * initialize the filter 
     */
    private void init()
    {
        // With no base filter model the selection is used as it is; otherwise only selected
        // indices that are also active in the base filter count as active here.
        if(this.filterModel == null)
            this.filteredSelectionModel = this.selectionModel;
        else
            this.filteredSelectionModel = new FilterIntersectedSelectionModel(filterModel, this.selectionModel);
    }
    
    
    @Override
    protected void initializeListeners()
    {
        // Listening to the derived model rather than the raw selection means changes of the base
        // filter also reach this filter.
        filteredSelectionModel.addSelectionListener(this);
    }

    @Override
    protected void cleanupListeners()
    {
        filteredSelectionModel.removeSelectionListener(this);
    }

    public void cleanup()
    {
    }
    
    @Override
    public int getCapacity()
    {
        // Capacity follows the selection model, even when a base filter model is present.
        return selectionModel.getCapacity();
    }

    /**
     * get the active indices of the filter
     * @return the active indices
     */
    @Override
    public IntSet getActiveIndices()
    {
        return filteredSelectionModel.getSelection();
    }

    /**
     * treat selection change as filter changed on the underlying intersected selection model
     */
    @Override
    public void selectionChanged(SelectionEvent event)
    {
        // The incoming event's data is ignored; every change is reported as a rows change carrying
        // the full current active set.
        fireFilterEvent(new FilterEvent(this, FilterEvent.FILTER_ROWS_CHANGED, filteredSelectionModel.getSelection()));
    }
    
    @Override
    public String toString()
    {
        return "SelectionDrivenFilterModel("+filterModel+", "+selectionModel+")";
    }
}
