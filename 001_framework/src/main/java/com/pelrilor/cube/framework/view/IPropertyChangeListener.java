package com.pelrilor.cube.framework.view;

/**
 * A view property change listener.
 * 
 */
public interface IPropertyChangeListener
{

	/**
	 * Called when the property value changes.
	 * 
	 * @param event
	 *            the property change event.
	 */
	public void propertyChanged( PropertyChangeEvent event );

}
