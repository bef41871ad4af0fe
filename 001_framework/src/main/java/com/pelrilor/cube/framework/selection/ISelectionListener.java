package com.pelrilor.cube.framework.selection;

/**
 * This is a listener interface which is called from the selection model whenever a selection event has
 * happened
 */
public interface ISelectionListener
{
	/**
	 * called whenever a selection event has happened
	 * @param event the selected action event
	 */
	void selectionChanged(SelectionEvent event);
}
