package com.pelrilor.cube.framework.selection;

import com.pelrilor.cube.framework.data.ArrayUtil;
import com.pelrilor.cube.framework.data.IntSet;
import com.pelrilor.cube.hexff.core.AbstractSerializer;
import com.pelrilor.cube.util.MapUtil;

import java.util.Map;

/**
 * A selection model that represents the intersection of another selection model and a given collection of indices
 * This selection model can be used for table views in order to restrict the selection to properties
 * generally not all selectable data tuples can be shown in a table view thus the selection of a 
 * table view works on a small subset of all (currently) selectable data. This selection model
 * helps to merge the possible selection of a table view with all selections of other instances of
 * view providers
 * 
 */
public class IntersectedSelectionModel extends TransformedSelectionModel
{
	/**
	 * FORMAT id
	 */
	public final static String FORMAT_ID = "cube.framework.selection.IntersectedSelectionModel";
	
	/**
	 * The selectable data indices
	 */
	private IntSet indices;

	/**
	 * Creates a selection model backed by the given selection model and
	 * starts with an empty selection - intersection with indices array
	 * @param selectionModel the backing selection model
	 */
	public IntersectedSelectionModel(ISelectionModel selectionModel)
	{
		// The empty default makes nothing selectable until setIndices is called.
		this(selectionModel, ArrayUtil.EMPTY_INT_SET);
	}
	
	/**
	 * Creates a selection model backed by the given selection model and
	 * starts with an empty selection - intersection with indices array
	 * @param selectionModel the backing selection model
	 * @param indices the possible factory indices of the data
	 */
	public IntersectedSelectionModel(ISelectionModel selectionModel, IntSet indices)
	{
		super(selectionModel);
		
		this.indices = indices;
	}

	/**
	 * Set the selectable data indices 
	 * - not selection model indices but indices of the full data set which is represented by the selection
	 * @param indices an array of indices 
	 */
	public void setIndices(IntSet indices)
	{
		this.indices = indices;
		// Fires even when the same set is passed again, since the visible selection depends on the
		// indices.
		fireSelectionChanged();
	}
	
	/**
     * get the indices
     * @return array of indices
     */
	public IntSet getIndices() 
	{
		return indices;
	}
	
	@Override
	public void addSelectionIndex(int idx)
	{
		// Indices outside the allowed set are ignored without any event.
		if(indices.contains(idx))
			selectionModel.addSelectionIndex(idx);
	}

	@Override
	public void removeSelectionIndex(int idx)
	{
		if(indices.contains(idx))
			selectionModel.removeSelectionIndex(idx);
	}

	@Override
	public IntSet getSelection()
	{
		// Recomputed on each call, so it follows both the current indices and the backing
		// selection.
		return ArrayUtil.intersect(indices, selectionModel.getSelection());
	}

	/**
	 * Intersect the selection of the original selection model with the indices
	 * @see com.pelrilor.cube.framework.selection.TransformedSelectionModel#selectionChanged(com.pelrilor.cube.framework.selection.SelectionEvent)
	 */
	@Override
	public void selectionChanged(SelectionEvent event)
	{
		// Keeps the backing event's id but narrows its data to the allowed indices, so listeners
		// never see indices outside them.
		fireSelectionEvent(new SelectionEvent(event.getEventId(), ArrayUtil.intersect(indices, event.getData())));
	}
	
    @Override
    public String toString()
    {
        return "IntersectedSelectionModel("+selectionModel+", "+indices+")";
    }
    
	/**
	 * Custom serializer
	 */
	public static final class Serializer extends AbstractSerializer
	{

		public Map getFields(Object object)
		{
			IntersectedSelectionModel model = (IntersectedSelectionModel) object;
			// Only the backing model and the indices are written; createObject rebuilds through
			// the two-argument constructor, which sets the indices without going through
			// setIndices.
			return MapUtil.createMap("selectionModel", model.selectionModel, "indices", model.indices);
		}

		public Object createObject(Map fieldValues)
		{
			ISelectionModel model = (ISelectionModel) fieldValues.get("selectionModel");
			IntSet indices = (IntSet) fieldValues.get("indices");
			return new IntersectedSelectionModel(model, indices);
		}
		
	}
}
