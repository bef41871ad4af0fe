package com.pelrilor.cube.framework.ani;

import java.util.HashMap;

/**
 * The class is used to map type names to class objects. When presented with a string representing
 * the type name of the Java object (like a Point4D class), the NativeFactory class looks up
 * the class in this registry and instantiates the corresponding Java class and loads its
 * content from the Simple Native Object.
 */
public class NativeObjectRegistry {
	private static HashMap registry = new HashMap();
	
	public static boolean hasNativeObject(String class_name){
		return registry.containsKey(class_name);
	}
	
	public static void registerNativeObject(String objectName, Class clz ){
		// Registering a name again replaces its class.
		registry.put(objectName, clz);
	}
	
	public static NativeObject createNativeObject(String objectName) {
		if ( !hasNativeObject(objectName)){
			throw new RuntimeException("Unknown NativeObject type : " + objectName);
		}
		
		Class clz = (Class)registry.get(objectName);
		try{
			// The class needs an accessible no-argument constructor and must implement
			// NativeObject. Either failure is rethrown as RuntimeException.
			return (NativeObject)clz.newInstance();
		}catch( Exception e ) {
			throw new RuntimeException("unable to create instance of "+ clz.getName(), e );
		}
	}
}
