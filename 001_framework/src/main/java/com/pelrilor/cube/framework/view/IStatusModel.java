package com.pelrilor.cube.framework.view;

import javax.swing.Icon;

/**
 * A status model.
 * 
 */
public interface IStatusModel
{

	/**
	 * Adds status model listener.
	 * 
	 * @param listener
	 *            status model listener.
	 */
	public void addStatusModelListener( IStatusModelListener listener );

	/**
	 * Removes status model listener.
	 * 
	 * @param listener
	 *            status model listener.
	 */
	public void removeStatusModelListener( IStatusModelListener listener );

	/**
	 * Sets a new icon.
	 * 
	 * @param icon
	 *            a new icon.
	 */
	public void setIcon( Icon icon );

	/**
	 * Sets a new status message.
	 * 
	 * @param msg
	 *            a new status message.
	 */
	public void setStatusMessage( String msg );

	/**
	 * Sets new ticker message.
	 * 
	 * @param msg
	 *            new ticker message.
	 */
	public void setTickerMessage( String msg );

	/**
	 * Gets a current status message.
	 * 
	 * @return a current status message.
	 */
	public String getStatusMessage();

	/**
	 * Gets a current ticker message.
	 * 
	 * @return a current ticker message.
	 */
	public String getTickerMessage();

	/**
	 * Gets a current icon.
	 * 
	 * @return a current icon.
	 */
	public Icon getIcon();

}
