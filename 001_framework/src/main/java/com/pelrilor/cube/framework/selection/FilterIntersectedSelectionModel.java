package com.pelrilor.cube.framework.selection;

import com.pelrilor.cube.framework.filter.DummyFilterModel;
import com.pelrilor.cube.framework.filter.FilterEvent;
import com.pelrilor.cube.framework.filter.IFilterListener;
import com.pelrilor.cube.framework.filter.IFilterModel;

/**
 * A selection model that represents the intersection of another selection model and the selection of a filter model
 */
public class FilterIntersectedSelectionModel extends IntersectedSelectionModel implements IFilterListener
{
	/**
	 * The filter model
	 */
	private IFilterModel filterModel;
	
	/**
	 * Creates a filter intersected selection model with a dummy filter model and a dummy selection
	 */
	public FilterIntersectedSelectionModel()
	{
		this(DummyFilterModel.INSTANCE, DummySelectionModel.INSTANCE);
	}
	
	/**
	 * Creates a filter intersected selection model
	 * @param filterModel the filter model
	 * @param selectionModel the managed selection model
	 */
	public FilterIntersectedSelectionModel(IFilterModel filterModel, ISelectionModel selectionModel)
	{
		super(selectionModel);
		// super runs first while this.filterModel is still null, so no old model is detached here.
		setFilterModel(filterModel);
	}
	
	/**
	 * Set a filter model
	 * @param filterModel the filter model
	 */
	public void setFilterModel(IFilterModel filterModel)
	{
		// Registration with the filter model is only moved when selection listeners exist;
		// otherwise it is made later in initializeListeners.
		if(this.filterModel != null && hasListeners())
			this.filterModel.removeFilterListener(this);
		
		this.filterModel = filterModel;
		
		if(this.filterModel != null)
		{
			if(hasListeners())
				this.filterModel.addFilterListener(this);
			
			// Pulls the filter's current active indices and fires a change; a null filter leaves
			// the previous indices in place.
			setIndices(this.filterModel.getActiveIndices());
		}
	}
	
	/**
	 * Get the filter model that is associated with this filter intersected selection model
	 * @return the associated filter model
	 */
	public IFilterModel getFilterModel()
	{
		return filterModel;
	}


	/**
	 * On filter changed event the underlying selection model is changed
	 */
	@Override
    public void filterChanged(FilterEvent event)
	{
		// Only row changes update the indices; other filter event types are ignored.
		if(event.getType() == FilterEvent.FILTER_ROWS_CHANGED)
			setIndices(event.getIndices());
	}

	/**
	 * Whenever a selection listeners is registered a registration to the filter model is done
	 */
	@Override
    protected void initializeListeners()
	{
		// filterModel must be non-null whenever listeners are added or removed.
		filterModel.addFilterListener(this);
		
		super.initializeListeners();
	}

	/**
	 * Whenever a selection listeners is unregistered an unregistration to the filter model is done
	 */
	@Override
    protected void cleanupListeners()
	{
		filterModel.removeFilterListener(this);
		
		super.cleanupListeners();
	}
	
    @Override
    public String toString()
    {
        return "FilterIntersectedSelectionModel("+filterModel+", "+selectionModel+")";
    }
}
