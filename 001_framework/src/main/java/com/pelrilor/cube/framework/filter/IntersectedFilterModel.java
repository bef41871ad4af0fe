package com.pelrilor.cube.framework.filter;

import com.pelrilor.cube.framework.data.ArrayUtil;
import com.pelrilor.cube.framework.data.IntSet;
import com.pelrilor.cube.hexff.core.AbstractSerializer;
import com.pelrilor.cube.util.MapUtil;

import java.util.Map;

/**
 * An implementation of {@link IFilterModel} which intersects the 
 * set of indices represented by filter with the original filter index set
 * 
 * patches any filter model which will change the behavior of this category
 * of active indices for that model
 * 
 */
public class IntersectedFilterModel extends TransformedFilterModel
{
    /** format id */
    public static final String FORMAT_ID = "cube.framework.filter.IntersectedFilterModel";
    
    /**
     * A fixed set that is intersected with the backing model's active indices.
     */
    private IntSet indices;
    
    
    /**
     * Creates an empty intersection over a dummy filter model
     */
    public IntersectedFilterModel()
    {
        
        // Over DummyFilterModel.INSTANCE with an empty set, the active indices are always empty.
        this(DummyFilterModel.INSTANCE, ArrayUtil.EMPTY_INT_SET);
    }
    
    public IntersectedFilterModel(IFilterModel filterModel, IntSet indices)
    {
        super(filterModel);
        this.indices = indices;
    }
    
    
    public void setIndices(IntSet indices)
    {
        this.indices =  indices;
        // Listeners get a change event carrying the whole new intersection.
        fireFilterChanged();
    }
    
    public IntSet getIndices() 
    {
        return indices;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public IntSet getActiveIndices()
    {
        // A null backing model yields an empty set instead of throwing.
        if (filterModel == null) 
        {
            System.out.println("Filter model is null");
            return ArrayUtil.EMPTY_INT_SET;
        }
        return ArrayUtil.intersect(indices, filterModel.getActiveIndices());
    }

    
    /**
     * {@inheritDoc}
     */
    @Override
    public void filterChanged(FilterEvent event)
    {
        boolean adjusting = event.isAdjusting();
        // The backing event's type and adjusting flag are forwarded. Its indices are narrowed to
        // this set, and the source becomes this model.
        FilterEvent newEvent = new FilterEvent(this, event.getType(), ArrayUtil.intersect(indices, event.getIndices()));
        newEvent.setAdjusting(adjusting);
     
        fireFilterEvent(newEvent);
        
    }
    
    /** {@inheritDoc} */
    @Override
    public String toString()
    {
        return "IntersectedFilterModel(" + filterModel + ", " + indices + ")"; 
    }
    
    /**
     * serializes an intersected filter model
     *
     */
    public static final class Serializer extends AbstractSerializer
    {

        @Override
        public Map getFields(Object obj)
        {
            IntersectedFilterModel s = (IntersectedFilterModel) obj;
            // The keys "filterModel" and "indices" must match the ones read in createObject.
            return MapUtil.createMap("filterModel", s.filterModel, "indices", s.indices);
        }

        @Override
        public Object createObject(Map map)
        {
            IFilterModel filterModel = (IFilterModel) map.get("filterModel");
            IntSet indices = (IntSet) map.get("indices");
            
            return new IntersectedFilterModel(filterModel, indices);
        }
    }
}
