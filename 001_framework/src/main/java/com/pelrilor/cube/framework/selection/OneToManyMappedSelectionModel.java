/*
 * Lets each position here stand for a bin of indices in an underlying selection model, so
 * selecting or clearing a bin adds or removes every index in that bin below. The selected bins are
 * tracked in a local BitSet, and only this class's own add, remove, invert and clear calls change
 * it, because events from the underlying model are ignored. Replacing the bin map resets that
 * local state without touching the underlying selection.
 */
package com.pelrilor.cube.framework.selection;

import com.pelrilor.cube.framework.data.ArrayUtil;
import com.pelrilor.cube.framework.data.DefaultBintArray;
import com.pelrilor.cube.framework.data.DefaultIntArray;
import com.pelrilor.cube.framework.data.IntIterator;
import com.pelrilor.cube.framework.data.IntSet;

import java.util.BitSet;

public class OneToManyMappedSelectionModel extends TransformedSelectionModel {

    public static final String FORMAT_ID = "cube.framework.selection.OneToManyMappedSelectionModel";
    
    private DefaultBintArray indicesMap;
    private BitSet selectedIndices;

    
    private OneToManyMappedSelectionModel() {
	
    }
    
    public OneToManyMappedSelectionModel(ISelectionModel selectionModel, DefaultBintArray orderedIntBins) {
	// This calls the override below, which stores the model without registering as a listener; it
	// fires nothing yet because indicesMap is still null, so setIndicesMap fires once both are
	// set.
	setSelectionModel(selectionModel);
	setIndicesMap(orderedIntBins);
    }
    
    @Override
    public void setSelectionModel(ISelectionModel selectionModel) {
	this.selectionModel = selectionModel;	
	if (indicesMap != null) {
	    fireSelectionChanged();	    
	}
    }
    
    public void setIndicesMap(DefaultBintArray indicesMap) {
	this.indicesMap = indicesMap;
	capacity = this.indicesMap.getBinCount();
	// A fresh BitSet drops every previously selected bin, while the underlying model keeps the
	// indices those bins added.
	selectedIndices = new BitSet(capacity);
	
	if (selectionModel != null) {
	    fireSelectionChanged();	    
	}
    }
    
    @Override
    public int getCapacity() {
	return capacity;
    }
    
    public DefaultBintArray getIndicesMap() {
	return indicesMap;
    }


    @Override
    public void addSelectionIndex(int index) {
	selectedIndices.set(index, true);
	IntIterator indexIterator = indicesMap.getBin(index).iterator();
	while (indexIterator.hasNext()) {
	    selectionModel.addSelectionIndex(indexIterator.next());
	}
	
	fireSelectionChanged();
    }
    
    @Override
    public void removeSelectionIndex(int index) {
	selectedIndices.set(index, false);
	IntIterator indexIterator = indicesMap.getBin(index).iterator();
	while (indexIterator.hasNext()) {
	    selectionModel.removeSelectionIndex(indexIterator.next());
	}
	
	fireSelectionChanged();
    }
    

    @Override
    public IntSet getSelection() {
	// The result lists bin numbers, not underlying indices.
	DefaultIntArray result = new DefaultIntArray();
	for (int i = 0; i < capacity; i++) {
	    if (selectedIndices.get(i)) {
		result.add(i);
	    }
	}
	
	return ArrayUtil.createIntSet(result);
    }

    
    @Override
    public void invertSelection() {
	boolean adjusting = isAdjusting();
	setAdjusting(true);

	// Example: with 3 bins and only bin 0 selected, bin 0's indices are removed from the
	// underlying model and bins 1 and 2 are added, leaving bits {1, 2}; each step also fires its
	// own change notice.
	for(int i = 0; i < capacity; i++) {
	    if (selectedIndices.get(i)) {
		removeSelectionIndex(i);
	    }
	    else{
		addSelectionIndex(i);	
	    }
	}
	
	setAdjusting(adjusting);

	fireSelectionChanged();
    }
    
    @Override
    public void selectionChanged(SelectionEvent evt) {
        //do nothing -- events from selectionModel are ignored
    }
    
    @Override
    public void clearSelection() {
	selectionModel.clearSelection();
	// Both sides are cleared here because underlying events never update selectedIndices.
	selectedIndices.clear();
        fireSelectionChanged();
    }    

    @Override
    public String toString() {
        return "OneToManyMappedSelectionModel(" + selectionModel + ", " + indicesMap + ")";
    }

}
