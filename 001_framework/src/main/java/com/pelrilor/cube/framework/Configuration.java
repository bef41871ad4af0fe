/*
 * Holds one configuration: a list of item maps, each keyed by its "id" string, with a map of user
 * modifications layered over them. initialize indexes the list into itemMap. setup, which
 * ConfigurationManager calls, records the id and file path and loads earlier modifications from
 * that path. Reads check the modifications first, then the item's own value or default. Writes
 * keep only non-default values in the modifications, set the dirty flag and notify listeners
 * through the multicaster, and save writes just the modifications back to the path.
 */
package com.pelrilor.cube.framework;

import com.pelrilor.cube.framework.event.EventMulticaster;
import com.pelrilor.cube.hexff.Hexff;
import com.pelrilor.cube.util.Debug;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Configuration {
	
	// format id
	public static final String FORMAT_ID = "cube.framework.Configuration";
	
	/**
	 * Item maps in declaration order; itemMap indexes the same maps by id, so a later item with a
	 * duplicate id replaces the earlier one in the index only.
	 */
	private List configList;
	private Map itemMap = new HashMap();
	
	/**
	 * Item id to user value; it holds only values that differ from the default, and it is all that
	 * save writes.
	 */
	private Map modifications = new HashMap();
	private String path;
	private String id;
	private boolean dirty;
	
	private EventMulticaster eventMulticaster =  new EventMulticaster(ConfigurationEvent.DISPATCHER);  
	
	
	public Configuration(){
	}
	
	public Configuration(List configList) {
		this.configList = configList;
		initialize();
	}
	
	public void initialize(){
		int n = configList.size();
		for (int i = 0; i < n; i++){
			Map m = (Map)configList.get(i);			
			String id = (String)m.get("id");
			itemMap.put(id, m);
		}
	}
	
	void setup(String id, String path){
		this.id = id;
		this.path = path;
		readModifications();
	}
	
	private void readModifications(){
		// No file yet means no modifications, and the empty map stays in place.
		if(new File(path).exists() == false) 
			return ;
		try {
			modifications = (Map)Hexff.getInstance().parse(path);	// it should be a map
		}catch(Exception ex){
			Debug.printStackTrace(ex);
			System.err.println("Unable to read modifications of the configuration : " + id);
		}
	}	
	
	public String getId(){
		return id;
	}
	
	public String getDescription(String id){
		return (String)getField(id, "description");
	}
	
	public String getType(String id){
		return (String)getField(id, "type");
	}
	
	public Object getDefaultValue(String id){
		return getField(id, "defaultValue");
	}
	
	public Object getValue(String id){
		// Example: an item with defaultValue 10 and a stored modification of 12 yields 12. Without
		// the modification it yields its "value" entry if present, else 10. An unknown id with no
		// modification yields null.
		if ( modifications.containsKey(id) )
			return modifications.get(id);
		
		Map m = getItem(id);
		if ( m == null )
			return null;
		if ( m.containsKey("value") )
			return m.get("value");
		else
			return m.get("defaultValue");
	}
	
	
	public void setValue(String id, Object value) {
		this.setValue(id, value, false);
	}
	
	public void setValue(String id, Object value, boolean forceSet) {
		Object oldValue = getValue(id);
		
		// forceSet lets an unchanged value still mark the configuration dirty and fire an event.
		if ( safeEquals(oldValue, value) && !forceSet)
			return;
		// Setting a value back to its default drops the stored modification, so the saved file
		// keeps only overrides; the event still reports the change.
		if ( safeEquals(value, getDefaultValue(id)) ){
			dirty = true;
			modifications.remove(id);
		}else{
			dirty = true;
			modifications.put(id, value);
		}
		fireConfigurationEvent(id, oldValue, value);
	}
	
	private boolean safeEquals(Object o1, Object o2){
		if(o1 == null)
			return o2 == null;
		else
			return o1.equals(o2);
	}
	
	public List getItems(){
		return configList;
	}
	
	public int getItemCount() {
		return configList.size();
	}
	
	public Map getItem(int index){
		return (Map)configList.get(index);
	}
	
	public String getItemId(int index){
		return (String)getItem(index).get("id");
	}
	
	public Map getItem(String id){
		return (Map)itemMap.get(id);
	}
	
	public boolean hasItem(String id){
		return itemMap.containsKey(id);
	}
	
	public Object getField(String id, String attr){
		return getItem(id).get(attr);
	}
	
	public void save() {
		System.out.println("saving configuration : " + id + " : " + path);
		if ( dirty == false )
			return;
			
		if ( path == null )
			throw new RuntimeException("Can not save this configuration because this is not added to ConfigurationManager.");
		
		try {
			// create parents of file
        	new File( path ).getParentFile().mkdirs();
        	
        	Hexff.getInstance().write(modifications, path);
        	
        	dirty = false;
		}catch(Exception ex){
			throw new RuntimeException("Unable to save configuration : " + id, ex);
		}
	}
	
	public boolean isDirty() {
		return dirty;
	}

	public void fireConfigurationEvent(String id, Object oldValue, Object newValue){
		System.out.println("fireConfigurationEvent: " + this.id + " -- " + id);
		eventMulticaster.fireEvent( new ConfigurationEvent(this, id, oldValue, newValue) );
	}
	
	public void addConfigurationListener( IConfigurationListener l ){
		eventMulticaster.addListener(l);
	}
	
	public void removeConfigurationListener( IConfigurationListener l ){
		eventMulticaster.removeListener(l);
	}
	
	
	public String toString(){
		return configList.toString();
	}
}
