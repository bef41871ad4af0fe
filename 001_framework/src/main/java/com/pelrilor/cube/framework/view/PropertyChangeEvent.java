package com.pelrilor.cube.framework.view;

import com.pelrilor.cube.framework.event.EventMulticaster;

/**
 * A view property change event.
 * 
 */
public class PropertyChangeEvent extends java.beans.PropertyChangeEvent {

	/**
	 * The multicaster must hold only IPropertyChangeListener instances and fire only
	 * PropertyChangeEvent data, or the casts throw ClassCastException.
	 */
	private static final class EventDispatcher implements EventMulticaster.IEventDispatcher {
		public void dispatchEvent(final Object listener, final Object event) {
			((IPropertyChangeListener) listener).propertyChanged((PropertyChangeEvent) event);
		}
	}

	/**
	 * The dispatcher shared by all property change events.
	 */
	public static final EventMulticaster.IEventDispatcher DISPATCHER = new EventDispatcher();

	/**
	 * Creates new property change event.
	 * 
	 * @param source
	 *            an event source.
	 * @param propertyName
	 *            property name.
	 */
	public PropertyChangeEvent(final Object source, final String propertyName) {
		// Carries only the property name; the old and new values are null.
		this(source, propertyName, null, null);
	}

	/**
	 * Creates new property change event.
	 * 
	 * @param source
	 *            an event source.
	 * @param propertyName
	 *            property name.
	 * @param oldValue
	 *            old property value.
	 * @param newValue
	 *            new property value.
	 */
	public PropertyChangeEvent(final Object source, final String propertyName, final Object oldValue,
			final Object newValue) {
		// A null source is rejected by the superclass with IllegalArgumentException.
		super(source, propertyName, oldValue, newValue);
	}

}
