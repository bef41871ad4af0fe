/*
 * Presents an underlying selection model through an index map, where position i here stands for
 * the underlying index maparray.get(i). Writes are translated forward through the map and sent to
 * the underlying model. Reads and forwarded events take the underlying selection through
 * ArrayUtil.intersect and ArrayUtil.isubset against the same map. The nested Serializer stores the
 * wrapped model and the map under named fields.
 */
package com.pelrilor.cube.framework.selection;

import com.pelrilor.cube.framework.data.ArrayUtil;
import com.pelrilor.cube.framework.data.IndexedIntArray;
import com.pelrilor.cube.framework.data.IntSet;
import com.pelrilor.cube.hexff.core.AbstractSerializer;
import com.pelrilor.cube.util.MapUtil;

import java.util.Map;

public class MappedSelectionModel extends TransformedSelectionModel {

    public static final String FORMAT_ID = "cube.framework.selection.MappedSelectionModel";
    
    /**
     * Entry i holds the underlying index that position i maps to; the one-argument constructor
     * starts it as ArrayUtil.EMPTY_INDEXED_INT_ARRAY.
     */
    private IndexedIntArray maparray;
    
    public MappedSelectionModel(ISelectionModel selectionModel) {
        this(selectionModel, ArrayUtil.EMPTY_INDEXED_INT_ARRAY);
    }
    
    public MappedSelectionModel(ISelectionModel selectionModel, IndexedIntArray maparray) {
        super(selectionModel);
        this.maparray = maparray;
    }
    
    public void setMapArray(IndexedIntArray maparray) {
        this.maparray = maparray;
        // The underlying selection is unchanged but now reads differently through the new map, so
        // listeners are told to re-read it.
        fireSelectionChanged();
    }
    
    public IndexedIntArray getMapArray() {
        return maparray;
    }

    @Override
    public void addSelectionIndex(int index) {
        // Nothing is fired here; listeners hear of the change only when the underlying model's
        // event comes back through selectionChanged.
        selectionModel.addSelectionIndex(maparray.get(index));
    }

    @Override
    public void removeSelectionIndex(int index) {
        selectionModel.removeSelectionIndex(maparray.get(index));
    }

    private IntSet transform(IntSet selection) {
        return ArrayUtil.isubset(maparray, ArrayUtil.intersect(maparray, selection));
    }
    
    @Override
    public IntSet getSelection() {
        return transform(selectionModel.getSelection());
    }
    
    @Override
    public void selectionChanged(SelectionEvent event) {
        // Keeps the event id and replaces only the data, so listeners receive indices in this
        // model's numbering.
        fireSelectionEvent(new SelectionEvent(event.getEventId(), transform(event.getData())));
    }
    
    public String toString() {
        return "MappedSelectionModel(" + selectionModel + ", " + maparray + ")";
    }
    
    public static final class Serializer extends AbstractSerializer {

        public Map getFields(Object value) {
            MappedSelectionModel obj = (MappedSelectionModel)value;
            // These keys must match the ones createObject reads back.
            return MapUtil.createMap("selectionModel", obj.selectionModel,
                                     "maparray", obj.maparray);
        }

        public Object createObject(Map fields) {
            ISelectionModel selectionModel = (ISelectionModel)fields.get("selectionModel");
            IndexedIntArray maparray = (IndexedIntArray)fields.get("maparray");
            return new MappedSelectionModel(selectionModel, maparray);
        }
        
    }

}
