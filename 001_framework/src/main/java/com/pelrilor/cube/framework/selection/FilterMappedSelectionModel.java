package com.pelrilor.cube.framework.selection;

import com.pelrilor.cube.framework.data.ArrayUtil;
import com.pelrilor.cube.framework.data.IndexedIntArray;
import com.pelrilor.cube.framework.data.IntArray;
import com.pelrilor.cube.framework.data.IntIterator;
import com.pelrilor.cube.framework.filter.DummyFilterModel;
import com.pelrilor.cube.framework.filter.FilterEvent;
import com.pelrilor.cube.framework.filter.IFilterListener;
import com.pelrilor.cube.framework.filter.IFilterModel;

/**
 * a mapped selection model that is mapped to the active indices of the filter model
 */
public class FilterMappedSelectionModel extends MappedSelectionModel implements IFilterListener
{
    /**
     * The filter model
     */
    private IFilterModel filterModel;
    
    /**
     * selected indices
     */
    private ActiveIndicesArray activeIndices;
    
    /**
     * Creates a filter intersected selection model with a dummy filter model and a dummy selection
     */
    public FilterMappedSelectionModel()
    {
        this(DummyFilterModel.INSTANCE, DummySelectionModel.INSTANCE);
    }
    
    /**
     * Creates a filter intersected selection model
     * @param filterModel the filter model
     * @param selectionModel the managed selection model
     */
    public FilterMappedSelectionModel(IFilterModel filterModel, ISelectionModel selectionModel)
    {
        // The map array is null until setFilterModel installs one on the next line.
        super(selectionModel, null);
        setFilterModel(filterModel);
    }
    
    /**
     * Set a filter model
     * @param filterModel the filter model
     */
    public void setFilterModel(IFilterModel filterModel)
    {
        if(this.filterModel != null && hasListeners())
            this.filterModel.removeFilterListener(this);
        
        this.filterModel = filterModel;
        
        if(this.filterModel != null)
        {
            if(hasListeners())
                this.filterModel.addFilterListener(this);
            
            // set the map index
            this.activeIndices = new ActiveIndicesArray(filterModel.getCapacity());
            updateActiveIndices();
            // activeIndices is filled before it becomes the map array; later filter changes refill
            // this same instance in place.
            setMapArray(activeIndices);
        }
    }

    /**
     * update active indices
     */
    private void updateActiveIndices()
    {
        activeIndices.setData(filterModel.getActiveIndices().iterator());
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
        // Only row changes refill the map; other filter event types are ignored.
        if(event.getType() == FilterEvent.FILTER_ROWS_CHANGED)
        	updateActiveIndices();
    }

    @Override
    public void cleanup()
    {
        super.cleanup();
        
        // Drops the filter model, detaching only if listeners exist; the last map array stays
        // installed.
        setFilterModel(null);
    }
    
    /**
     * Whenever a selection listeners is registered a registration to the filter model is done
     */
    @Override
    protected void initializeListeners()
    {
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
    
    
    /**
     * An implementation of index array working on the source filter model
     */
    private static final class ActiveIndicesArray implements IndexedIntArray
    {

        /**
         * the data array
         */
        private final int[] data;

        /**
         * The reverse index
         */
        private final int[] indices;

        /**
         * the size of this array
         */
        private int size = 0;

        /**
         * Creates an empty index array of the given capacity
         * @param capacity the capacity of the array
         */
        public ActiveIndicesArray(int capacity)
        {
            // data maps position to original index; indices maps original index to position, or -1
            // when inactive. E.g. capacity 8 and active {2,5,7}: data starts 2,5,7, size is 3,
            // indices[5] is 1 and indices[3] is -1.
            data = new int[capacity];
            indices = new int[capacity];
            
            clear();
        }

        @Override
        public int get(int i)
        {
            return data[i];
        }

        @Override
        public int getSize()
        {
            return size;
        }

        @Override
        public int indexOf(int origIdx)
        {
            // Returns -1 for an inactive original index; origIdx must lie in [0, capacity).
            return indices[origIdx];
        }

        @Override
        public boolean contains(int origIdx)
        {
            return indices[origIdx] >= 0;
        }
        
        /**
         * clears up the index array and adds the iterator entries
         * @param idxIt indexed iterator
         */
        public void setData(IntIterator idxIt)
        {
        	// Every reverse entry is reset first, so indices from the previous fill do not stay
        	// marked active; this costs time linear in capacity.
        	clear();
        	
            while(idxIt.hasNext())
            {
                int orig = idxIt.next();
                this.data[size] = orig;
                // A repeated index takes two slots in data, but its reverse entry points to the
                // later one.
                this.indices[orig] = size;
                size++;
            }
        }
        
        /**
         * clear the state
         */
        private void clear()
        {
            size = 0;
            for(int i = 0 ; i < indices.length; i++)
                indices[i] = -1;
        }
        
        @Override
        public IntIterator iterator()
        {
            // Only the first size entries of data are live; later slots may hold values from an
            // earlier fill.
            return ArrayUtil.createIntIterator(data, size);
        }

        /**
         * get the index array
         * @return the index array
         */
        public IntArray getIndicesArray()
        {
            return ArrayUtil.createIntArray(indices);
        }
    }
    
    @Override
    public String toString()
    {
        return "FilterMappedSelectionModel("+filterModel+", "+selectionModel+")";
    }

}
