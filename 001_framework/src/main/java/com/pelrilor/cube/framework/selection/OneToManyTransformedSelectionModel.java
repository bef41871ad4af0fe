/*
 * Maps each bin position here to several indices of an underlying selection model, and derives the
 * selected bins from the underlying model's events. Adding or removing a bin sends that bin's
 * indices as one batch and leaves selectedIndices alone. The bits change only when
 * selectionChanged receives the resulting event and looks up each reported index's bin with
 * getBinIndex. They therefore stay current only while this model listens to the underlying one,
 * which the inherited listener handling arranges only while this model has listeners of its own.
 */
package com.pelrilor.cube.framework.selection;

import com.pelrilor.cube.framework.data.ArrayUtil;
import com.pelrilor.cube.framework.data.BintArray;
import com.pelrilor.cube.framework.data.DefaultIndexedBintArray;
import com.pelrilor.cube.framework.data.DefaultIntArray;
import com.pelrilor.cube.framework.data.IntIterator;
import com.pelrilor.cube.framework.data.IntSet;

import java.util.BitSet;

/**
 * Model to manage selection when there is a one to many mapping between the two selection (Bint)arrays or selection models
 */
public class OneToManyTransformedSelectionModel extends TransformedSelectionModel {

    public static final String FORMAT_ID = "cube.framework.selection.OneToManyTransformedSelectionModel";

    /**
     * maps each bin index to the indices of the underlying selection model
     */
    private DefaultIndexedBintArray indicesMap;
    /**
     * selection state for each bin
     */
    private BitSet selectedIndices;

    private OneToManyTransformedSelectionModel() {

    }

    public OneToManyTransformedSelectionModel(ISelectionModel atomSelectionModel, DefaultIndexedBintArray orderedIntBins) {
        // The superclass constructor calls the override of setSelectionModel below, which stores
        // the model while indicesMap is still null and so fires nothing; setIndicesMap then fires
        // once.
        super(atomSelectionModel);
        setIndicesMap(orderedIntBins);
    }

    @Override
    public void setSelectionModel(ISelectionModel atomSelectionModel) {
        // Once a model is set it is kept: later calls, including the null passed by the inherited
        // cleanup, return here unchanged and do not move any listener registration.
        if (this.selectionModel != null)
            return;
        this.selectionModel = atomSelectionModel;
        if (indicesMap != null) {
            fireSelectionChanged();
        }
    }

    private void setIndicesMap(DefaultIndexedBintArray indicesMap) {
        this.indicesMap = indicesMap;
        capacity = this.indicesMap.getBinCount();
        // The new BitSet starts empty and is filled again only by the next event from the
        // underlying model.
        selectedIndices = new BitSet(capacity);

        if (selectionModel != null) {
            fireSelectionChanged();
        }
    }

    @Override
    public int getCapacity() {
        return capacity;
    }

    public BintArray getIndicesMap() {
        return indicesMap;
    }

    @Override
    public void addSelectionIndex(int index) {
        IntIterator indexIterator = indicesMap.getBin(index).iterator();
        // selectedIndices is not touched here; the bit is set when the underlying model's event
        // reaches selectionChanged.
        selectionModel.addSelectionIndices(indexIterator);
    }

    @Override
    public void removeSelectionIndex(int index) {
        IntIterator indexIterator = indicesMap.getBin(index).iterator();
        selectionModel.removeSelectionIndices(indexIterator);

    }

    @Override
    public IntSet getSelection() {
        DefaultIntArray result = new DefaultIntArray();
        for (int i = selectedIndices.nextSetBit(0); i >= 0; i = selectedIndices.nextSetBit(i + 1)) {
            result.add(i);
        }
        return ArrayUtil.createIntSet(result);
    }

    @Override
    public void invertSelection() {
        boolean adjusting = isAdjusting();
        setAdjusting(true);

        // Each bit is read before its bin is sent, e.g. with bin 0 set and bin 1 clear, bin 0's
        // indices are removed and bin 1's added; no notice is fired at the end, since changes
        // arrive through selectionChanged.
        for (int i = 0; i < capacity; i++) {
            if (selectedIndices.get(i)) {
                removeSelectionIndex(i);
            }
            else {
                addSelectionIndex(i);
            }
        }

        setAdjusting(adjusting);

    }

    @Override
    public void selectionChanged(SelectionEvent evt) {
        int eventId = evt.getEventId();
        IntSet selection = evt.getData();
        System.out.println("---> event " + evt + " data " + selection);
        // A bin's bit follows the last event naming any of its indices: if bin 2 holds indices 5
        // and 6, ADDED {5} marks bin 2 selected although 6 is not, and a later REMOVED {6} clears
        // it. Ids are matched exactly, so any other id leaves the bits unchanged but still fires
        // below.
        switch (eventId) {
        case SelectionEvent.SELECTION_NONE:
            selectedIndices.clear();
            break;

        case SelectionEvent.SELECTION_CHANGED:
            // The data of a CHANGED event is treated as the whole selection, so the bits are
            // rebuilt from nothing.
            selectedIndices.clear();
            IntIterator changedIterator = selection.iterator();
            while (changedIterator.hasNext()) {
                int index = changedIterator.next();
                updateSelectedIndices(index, true);
            }
            break;

        case SelectionEvent.SELECTION_ADDED:
            IntIterator addedIterator = selection.iterator();
            while (addedIterator.hasNext()) {
                int index = addedIterator.next();
                updateSelectedIndices(index, true);
            }
            break;

        case SelectionEvent.SELECTION_REMOVED:
            IntIterator removedIterator = selection.iterator();
            while (removedIterator.hasNext()) {
                int index = removedIterator.next();
                updateSelectedIndices(index, false);
            }
            break;
        }

        fireSelectionChanged();
    }

    /**
     * Sets the selection state of the bin containing the given index of the
     * underlying selection model, if there is such a bin.
     * 
     * @param index
     *            index in the underlying selection model
     * @param state
     *            true to mark the bin selected, false to clear it
     */
    private void updateSelectedIndices(int index, boolean state) {
        // An index that lies in no bin gives -1 and is skipped.
        int binIndex = indicesMap.getBinIndex(index);
        System.out.println("-----> index " + index + " --binIndex " + binIndex);
        if (binIndex != -1) {
            selectedIndices.set(binIndex, state);
        }
    }

    @Override
    public void clearSelection() {
        // Local bits are cleared only when the underlying model's resulting event comes back
        // through selectionChanged.
        selectionModel.clearSelection();
    }

    @Override
    public String toString() {
        return "OneToManyTransformedSelectionModel(" + selectionModel + ", " + indicesMap + ")";
    }

}
