package com.pelrilor.cube.framework.filter;

import com.pelrilor.cube.framework.data.ArrayUtil;
import com.pelrilor.cube.framework.data.IndexedIntArray;
import com.pelrilor.cube.framework.data.IntSet;
import com.pelrilor.cube.hexff.core.AbstractSerializer;
import com.pelrilor.cube.util.MapUtil;

import java.util.Map;

/**
 * a filter model which maps elements to a reduced array
 * if filterModel contains index 3 maparray=[0, 3, 5, 9]
 *          filter model is in index 1 of reduced array
 *          
 * @see ArrayUtil#isubset
 * @see ArrayUtil#intersect
 *
 */
public class MappedFilterModel extends TransformedFilterModel
{
    /** format id */
    public static final String FORMAT_ID = "cube.framework.filter.MappedFilterModel";

    /** maping array */
    private IndexedIntArray maparray;

    /**
     * Creates an empty mapping over a dummy filter model
     */
    public MappedFilterModel()
    {
        
        // Over DummyFilterModel.INSTANCE with an empty map array, capacity is 0 and nothing is
        // active.
        this(DummyFilterModel.INSTANCE, ArrayUtil.EMPTY_INDEXED_INT_ARRAY);
    }
    
    /**
     * Creates a mapped filter model 
     * 
     * @param filterModel      its backing filter model
     * @param maparray         the array used for mapping
     */
    public MappedFilterModel(IFilterModel filterModel, IndexedIntArray maparray)
    {
        super(filterModel);
        this.maparray = maparray;
    }

    /** {@inheritDoc} */
    @Override
    public int getCapacity()
    {
        // Capacity is the number of mapped entries, not the backing model's capacity.
        return maparray.getSize();
    }
    
    /**
     * Reset the mapping array, which replaces any mappings before
     * 
     * @param maparray    the new mapping array
     */
    public void setMapArray(IndexedIntArray maparray) 
    {
        this.maparray = maparray;
        // Listeners get a change event carrying the whole remapped active set.
        fireFilterChanged();
    }
    
    /**
     * @return     the array used for mapping
     */
    public IndexedIntArray getMapArray() 
    {
        return maparray;
    }
    
    /**
     * Transforms the index to a mapped version to be reflected in the filterModel
     * 
     * @param indices    elements to be transformed
     * @return           value after transformation
     */
    private IntSet transform(IntSet indices) 
    {
        
        // Keeps only the indices present in maparray, then turns each into its position there.
        // With the class example, maparray [0,3,5,9] and backing {3,4,9} give {3,9}, then {1,3}.
        if(maparray == null)
            return ArrayUtil.EMPTY_INT_SET;
        else
            return ArrayUtil.isubset(maparray, ArrayUtil.intersect(maparray, indices));
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public IntSet getActiveIndices()
    {
        return transform(filterModel.getActiveIndices());
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void filterChanged(FilterEvent event)
    {
        boolean adjusting = event.isAdjusting();
        // Type and adjusting flag are forwarded; only the indices are remapped.
        FilterEvent newEvent = new FilterEvent(this, event.getType(), transform(event.getIndices()));
        newEvent.setAdjusting(adjusting);
        
        fireFilterEvent(newEvent);
    }
    
    /** {@inheritDoc} */
    @Override
    public String toString()
    {
        return "MappedFilterModel(" + filterModel + ", " + maparray + ")"; 
    }
    
    /**
     * serialize a mapped filter model
     *
     */
    public static final class Serializer extends AbstractSerializer
    {

        @Override
        public Map getFields(Object obj)
        {
            MappedFilterModel s = (MappedFilterModel) obj;
            // The keys "filterModel" and "maparray" must match the ones read in createObject.
            return MapUtil.createMap("filterModel", s.filterModel, "maparray", s.maparray);
        }

        @Override
        public Object createObject(Map map)
        {
            IFilterModel filterModel = (IFilterModel) map.get("filterModel");
            IndexedIntArray maparray = (IndexedIntArray) map.get("maparray");
            
            return new MappedFilterModel(filterModel, maparray);
        }
    }
}
