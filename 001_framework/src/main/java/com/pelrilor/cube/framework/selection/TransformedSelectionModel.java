/*
 * Wraps another selection model and, as written here, passes every read and write straight through
 * to it and forwards its events unchanged; subclasses override the index methods to map between
 * the two numberings. It listens to the wrapped model only while it has listeners of its own: the
 * first addSelectionListener registers it, and removing the last one unregisters it. The adjusting
 * flag lives in the wrapped model, so batch methods set it there and afterwards restore its
 * earlier value.
 */
package com.pelrilor.cube.framework.selection;

import com.pelrilor.cube.framework.data.ArrayUtil;
import com.pelrilor.cube.framework.data.IntIterator;
import com.pelrilor.cube.framework.data.IntSet;

public class TransformedSelectionModel extends AbstractSelectionModel implements ISelectionListener {

    protected ISelectionModel selectionModel;

    public TransformedSelectionModel() {
    }

    public TransformedSelectionModel(ISelectionModel selectionModel) {
        setSelectionModel(selectionModel);
    }

    @Override
    public int getCapacity() {
        return selectionModel.getCapacity();
    }

    public void setSelectionModel(ISelectionModel selectionModel) {
        // Registration on the old model is inferred from hasListeners, so the swap unregisters and
        // re-registers only in that case.
        boolean listenToSelectionModel = hasListeners();

        if (this.selectionModel != null && listenToSelectionModel) {
            this.selectionModel.removeSelectionListener(this);
        }

        this.selectionModel = selectionModel;

        if (this.selectionModel != null && listenToSelectionModel) {
            this.selectionModel.addSelectionListener(this);
            // Fired only when listeners exist, since without them nobody would receive it.
            fireSelectionChanged();
        }
    }

    public ISelectionModel getSelectionModel() {
        return selectionModel;
    }

    @Override
    public void addSelectionIndex(int index) {
        selectionModel.addSelectionIndex(index);
    }

    @Override
    public void removeSelectionIndex(int index) {
        selectionModel.removeSelectionIndex(index);
    }

    @Override
    public void addSelectionIndices(IntIterator i) {
        // Restoring the saved value rather than false keeps an enclosing batch marked as
        // adjusting.
        boolean adjusting = isAdjusting();
        setAdjusting(true);
        while (i.hasNext()) {
            addSelectionIndex(i.next());
        }
        setAdjusting(adjusting);
    }

    @Override
    public void removeSelectionIndices(IntIterator i) {
        boolean adjusting = isAdjusting();
        setAdjusting(true);
        while (i.hasNext()) {
            removeSelectionIndex(i.next());
        }
        setAdjusting(adjusting);
    }

    @Override
    public void setSelection(IntIterator i) {
        boolean adjusting = isAdjusting();
        setAdjusting(true);
        // Clearing first leaves only the given indices; each index goes through this model's
        // addSelectionIndex, so a subclass maps it before it reaches the wrapped model.
        clearSelection();
        while (i.hasNext()) {
            addSelectionIndex(i.next());
        }
        setAdjusting(adjusting);
    }

    @Override
    public IntSet getSelection() {
        return selectionModel.getSelection();
    }

    @Override
    public void clearSelection() {
        selectionModel.clearSelection();
    }

    @Override
    public void invertSelection() {
        boolean adjusting = isAdjusting();
        setAdjusting(true);
        selectionModel.invertSelection();
        // The wrapped model inverts in its own numbering, then the selection read back through
        // getSelection is set again; because setSelection clears first, the wrapped model keeps
        // only indices that this model reports and sends back through addSelectionIndex.
        setSelection(ArrayUtil.createIntSet(ArrayUtil.getContents(getSelection())).iterator());
        setAdjusting(adjusting);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // setSelectionModel(null) unregisters from the wrapped model only if hasListeners is still
        // true after super.cleanup.
        setSelectionModel(null);
    }

    @Override
    public void setAdjusting(boolean adjusting) {
        selectionModel.setAdjusting(adjusting);
    }

    @Override
    public boolean isAdjusting() {
        return selectionModel.isAdjusting();
    }

    @Override
    public void selectionChanged(SelectionEvent evt) {
        fireSelectionEvent(evt);
    }

    @Override
    public void addSelectionListener(ISelectionListener lstnr) {
        // Checked before super adds the listener, so initializeListeners runs only for the first
        // one.
        boolean addListener = !hasListeners();
        super.addSelectionListener(lstnr);

        if (addListener) {
            initializeListeners();
        }
    }

    protected void initializeListeners() {
        if (selectionModel != null)  // else setSelectionModel registers
            selectionModel.addSelectionListener(this);
    }

    protected void cleanupListeners() {
        if (selectionModel != null)
            selectionModel.removeSelectionListener(this);
    }

    @Override
    public void removeSelectionListener(ISelectionListener lstnr) {
        super.removeSelectionListener(lstnr);

        // Unregisters from the wrapped model once the last listener is gone.
        if (!hasListeners()) {
            cleanupListeners();
        }
    }
}
