package com.pelrilor.cube.framework.filter;

import com.pelrilor.cube.framework.data.IntSet;

/**
 * A base class for all implementations of filter model that has another filter model underneath
 */
public class TransformedFilterModel extends AbstractFilterModel implements IFilterListener
{
	/**
	 * The filter model
	 */
	protected IFilterModel filterModel;
	
	/**
	 * Create a transaformer filter model
	 * @param filter the underlying filter model
	 */
	public TransformedFilterModel(IFilterModel filter)
	{
		setFilterModel(filter);
	}
	
	@Override
	public int getCapacity()
	{
		return filterModel.getCapacity();
	}
	
	/**
	 * Sets a new filter model to the filter
	 * @param filterModel the filter model
	 */
	public void setFilterModel(IFilterModel filterModel)
	{
		// Detach from the old model first so it stops forwarding events here once replaced.
		if(this.filterModel != null)
			this.filterModel.removeFilterListener(this);
		
		this.filterModel = filterModel;
		
		if(this.filterModel != null)
		{
			this.filterModel.addFilterListener(this);
			// Listeners are told about the swap. Passing null detaches without firing, and
			// getCapacity and getActiveIndices then need a model set again.
			fireFilterChanged();
		}
	}
	
	public void cleanup()
	{
	    setFilterModel(null);
	}
	
	/**
	 * Get the underlying filter model
	 * @return the underlying filter model
	 */
	public IFilterModel getFilterModel()
	{
		return filterModel;
	}
	
	@Override
	public IntSet getActiveIndices()
	{
		return filterModel.getActiveIndices();
	}

	@Override
	public void filterChanged(FilterEvent event)
	{
		// The event is passed on unchanged, so its source remains the underlying model.
		fireFilterEvent(event);
	}
}
