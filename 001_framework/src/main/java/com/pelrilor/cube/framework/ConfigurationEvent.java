/*
 * Immutable record of one item change in a Configuration, carrying the item id with its old and
 * new values; the shared dispatcher delivers it to each registered IConfigurationListener.
 */
package com.pelrilor.cube.framework;

import com.pelrilor.cube.framework.event.EventMulticaster;

public class ConfigurationEvent {
	private Configuration source;
	private String itemId;
	private Object oldValue;
	private Object newValue;
	
	public ConfigurationEvent(Configuration source, String itemId, Object oldValue, Object newValue){
		this.source = source;
		this.itemId = itemId;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}
	
	public Configuration getSource() {
		return source;
	}
	
	public String getItemId() {
		return itemId;
	}
	
	public Object getOldValue() {
		return oldValue;
	}
	
	public Object getNewValue() {
		return newValue;
	}
	
	/**
	 * Relies on the multicaster in Configuration holding only IConfigurationListener instances
	 * added through addConfigurationListener.
	 */
	static final class EventDispatcher implements EventMulticaster.IEventDispatcher{
		public void dispatchEvent(Object listener, Object evt) {
			((IConfigurationListener)listener).configurationModified((ConfigurationEvent)evt);
		}
	}
	
	static final EventDispatcher DISPATCHER = new EventDispatcher();
}
