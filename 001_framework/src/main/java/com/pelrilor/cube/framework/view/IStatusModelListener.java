package com.pelrilor.cube.framework.view;

/**
 * A status model listener.
 * 
 */
public interface IStatusModelListener
{

	/**
	 * Called when the status model changes its status.
	 */
	public void statusChanged();

	/**
	 * Called when the status model changes its ticker message.
	 */
	public void tickerChanged();

	/**
	 * Called when the status model changes its icon.
	 */
	public void iconChanged();

}
