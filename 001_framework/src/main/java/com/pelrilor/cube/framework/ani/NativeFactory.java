/*
 * Converts Java values into native object handles and back. Going out, createNativeObject picks a
 * native constructor by Java type and recurses through lists, maps and multi-dimensional arrays;
 * coming back, createObject asks the native side for a type name string and rebuilds the matching
 * Java value. Array type names such as "float[][]" are shared by both directions, and names that
 * match no built-in type are resolved through NativeObjectRegistry.
 */
package com.pelrilor.cube.framework.ani;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NativeFactory {
	private static final String T_INT = "Integer";
	private static final String T_FLOAT = "Float";
	private static final String T_DOUBLE = "Double";
	private static final String T_BOOLEAN = "Boolean";
	private static final String T_STRING = "String";
	
	private static final String T_INT_ARRAY = "int[]";
	private static final String T_FLOAT_ARRAY = "float[]";
	private static final String T_DOUBLE_ARRAY = "double[]";
	
	private static final String T_LIST = "List";
	private static final String T_MAP = "Map";
	
	private static final String T_INT_ARRAY_2D = "int[][]";
	private static final String T_FLOAT_ARRAY_2D = "float[][]";
	private static final String T_DOUBLE_ARRAY_2D = "double[][]";
	
	/**
	 * The library name is the part of the algorithm name before the first dot, e.g.
	 * "blur.Gaussian" loads "blur"; a name with no dot makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	static void loadNativeLibrary( String algo ) {
		System.loadLibrary(algo.substring(0,algo.indexOf('.')));
	}
	static {
		// Runs once when the class initializes, before any of its native methods can be called.
		System.loadLibrary("ani");
	}
	
	/**
	 * Only the handle passed in is deleted here; list and array elements are read in place through
	 * createObjectWithoutDelete and left to the deletion of their container.
	 */
	public static Object createObject( long nc_object ) {
		Object obj = createObjectWithoutDelete( nc_object );
		nativeDelete( nc_object );
		return obj;
	}
	
	private static Object createObjectWithoutDelete( long nc_object ) {
		// A zero handle stands for null in both directions, matching createNativeObject(null).
		if ( nc_object == 0l )
			return null;
		
		String type = getType(nc_object);
		if ( type.equals(T_INT) ) {
			int value = createInt(nc_object);
			return new Integer(value);
		} else if ( type.equals(T_FLOAT) ) {
			float value = createFloat(nc_object);
			return new Float( value );
		} else if ( type.equals(T_DOUBLE) ) {
			double value = createDouble(nc_object);
			return new Double(value);
		} else if ( type.equals(T_BOOLEAN) ) {
			return createBoolean(nc_object);
		} else if ( type.equals(T_STRING) ) {
			return createString(nc_object);
		} else if ( type.equals(T_INT_ARRAY) ) {
			return createIntArray(nc_object);
		} else if ( type.equals(T_FLOAT_ARRAY) ) {
			return createFloatArray( nc_object );
		} else if ( type.equals(T_DOUBLE_ARRAY) ) {
			return createDoubleArray( nc_object );
		} else if ( type.equals(T_LIST) ) {
			return createList( nc_object );
		} else if ( type.equals(T_MAP) ) {
			return createMap( nc_object );
		} else if ( isArray(type) ) {
			return createArray( type, nc_object );
		} else {
			// Any other type name must have been registered, otherwise the registry throws a
			// RuntimeException.
			NativeObject nObj = NativeObjectRegistry.createNativeObject( type );
			nObj.initializeObject( nc_object );
			return nObj;
		}
	}
	
	private native static String getType(long obj);
	private native static int createInt(long obj );
	private native static float createFloat(long obj );
	private native static double createDouble(long obj );
	private native static boolean createBoolean(long obj );
	private native static String createString(long obj );
	private native static int[] createIntArray(long obj );
	private native static float[] createFloatArray(long obj );
	private native static double[] createDoubleArray(long obj );
	private native static long getListElementAt(long obj, int index );
	private native static int getListSize(long obj);
	private native static void clearList(long obj);
	private native static String getFirstKey(long obj); 
	private native static long removeFirstValue(long obj);
	
	static native void nativeDelete( long handle );
	
	private static List createList( long nc_list ) {
		// Elements are read by index and converted without deletion.
		int size = getListSize(nc_list);
		List list = new ArrayList();
		for ( int i=0;i<size; i++ ) {
			long element = getListElementAt( nc_list, i );
			Object obj = createObjectWithoutDelete( element );
			list.add(obj);
		}
		return list;
	}
	
	private static Map createMap( long nc_map ) {
		Map map = new HashMap();
		// Each pass removes the first value from the native map, so the loop ends once getFirstKey
		// returns null; each removed value is freed on its own by createObject.
		for (;;) {
			String key = getFirstKey(nc_map);
			if ( key == null )
				break;
			
			long nc_value = removeFirstValue( nc_map );
			Object obj = createObject( nc_value );
			map.put(key, obj);
		}
		return map;
	}
	
	private native static int getArraySize( long nc_array );
	private native static long getArrayElementAt(long nc_array, int i);
	
	private static boolean isArray( String type) {
		// Accepts exactly the names getArrayType produces for the arrays isSupportedArray accepts,
		// e.g. "int[][]" and "int[][][]".
		return (
					type.equals(T_INT_ARRAY_2D) ||
					type.equals(T_INT_ARRAY_2D+"[]") ||
					type.equals(T_FLOAT_ARRAY_2D) ||
					type.equals(T_FLOAT_ARRAY_2D+"[]")||
					type.equals(T_DOUBLE_ARRAY_2D)||
					type.equals(T_DOUBLE_ARRAY_2D+"[]") ||
					type.equals("String[]") ||
					type.equals("String[][]")
				);
	}
	
	/**
	 * Builds a JVM array descriptor by stripping one "[]" per call and prefixing "[": "float[][]"
	 * becomes "float[]", which maps to "[F", giving "[[F".
	 */
	private static String getArrayClassName( String type ) {
		if ( type.equals(T_INT_ARRAY) ) 
			return "[I";
		else if ( type.equals(T_FLOAT_ARRAY) )
			return "[F";
		else if ( type.equals(T_DOUBLE_ARRAY) )
			return "[D";
		else if ( type.equals("String[]") )
			return "[Ljava.lang.String;";
		else {
			//its an arbitrary array
			String element_type = type.substring(0,type.length()-2);
			String x = getArrayClassName(element_type);
			return "["+x;
		}
	}
	
	private static Object createJavaArray( String type, int size ) {
		String class_name = getArrayClassName(type);
		Class clz = null;
		try{
			// Class.forName resolves array descriptors, so "[[I" yields the int[][] class; any
			// lookup failure is rethrown unchecked.
			clz = Class.forName(class_name);
		}catch( Throwable e ) {
			throw new RuntimeException(e);
		}
		// The component type is used because newInstance adds one dimension: for "int[][]" it
		// makes an array of int[] with size rows.
		return Array.newInstance(clz.getComponentType(), size);
	}
	
	private static Object createArray( String type, long nc_array ){
		int size = getArraySize( nc_array );
		Object array = createJavaArray(type,size);
		for ( int i=0;i<size; i++ ) {
			long element = getArrayElementAt(nc_array, i);
			// Inner elements come back as int[], String and similar, which Array.set stores in the
			// typed array.
			Object obj = createObjectWithoutDelete(element);
			Array.set( array, i, obj);
		}
		return array;
	}
	
	public static long createNativeObject( Object obj ) {
		// Null becomes the zero handle, so null list elements and map values cross as zero.
		if ( obj == null )
			return 0l;
		if ( obj instanceof Integer ) {
			return createNativeInt(((Integer)obj).intValue());
		}
		else if ( obj instanceof Float ) {
			return createNativeFloat( ((Float)obj).floatValue());
		}
		else if( obj instanceof Double ) {
			return createNativeDouble( ((Double)obj).doubleValue() );
		}
		else if ( obj instanceof Boolean ) {
			return createNativeBoolean(((Boolean)obj).booleanValue());
		}
		else if ( obj instanceof String ) {
			return createNativeString((String)obj);
		}
		else if ( obj instanceof int[] ) {
			return createNativeIntArray((int[])obj);
		}
		else if ( obj instanceof float[] ) {
			return createNativeFloatArray((float[])obj);
		}
		else if ( obj instanceof double[] ) {
			return createNativeDoubleArray((double[])obj);
		}
		else if ( isSupportedArray(obj)  ) {
			return createNativeArray(obj);
		}
		else if ( obj instanceof List ) {
			return createNativeList((List)obj);
		}
		else if ( obj instanceof Map ) {
			return createNativeMap((Map)obj);
		}
		else if ( obj instanceof NativeObject ){
			return ((NativeObject)obj).createNativeObject();
		}
		else
			throw new RuntimeException("unknown type : " + obj.getClass());
	}
	private native static long createNativeInt(int value );
	private native static long createNativeFloat( float value );
	private native static long createNativeDouble( double value );
	private native static long createNativeBoolean( boolean value );
	private native static long createNativeString( String v);
	private native static long createNativeIntArray(int[] value );
	private native static long createNativeFloatArray( float[] value );
	private native static long createNativeDoubleArray( double[] value );
	
	private native static long createNativeList( );
	private native static long createNativeMap( );
	private native static void addNativeListElement( long list, long element );
	private native static void addNativeMapEntry(long hashmap, String key, long value );
	
	private static long createNativeList( List list ) {
		long nc_list = createNativeList();
		int size = list.size();
		for ( int i=0;i<size ; i++) {
			Object obj = list.get(i);
			// Elements are converted recursively and appended in list order.
			long element = createNativeObject(obj);
			addNativeListElement(nc_list, element);
		}
		return nc_list;
	}
	
	private static long createNativeMap( Map map ) {
		long nc_map = createNativeMap();
		Iterator iterator = map.entrySet().iterator();
		while ( iterator.hasNext() ) {
			Map.Entry entry = (Map.Entry)iterator.next();
			// Keys are cast to String, so a map with other key types throws ClassCastException.
			String key = (String) entry.getKey();
			Object object = entry.getValue();
			
			long nc_obj = createNativeObject( object );
			addNativeMapEntry(nc_map, key, nc_obj);
		}
		
		return nc_map;
	}
	
	private native static long createNativeArray(String type, long[] elements);
	
	private static boolean isSupportedArray( Object obj ) {
		// Mirrors the names isArray accepts for the reverse direction.
		return ( obj instanceof int[][] || obj instanceof int[][][] ||
				 obj instanceof float[][] || obj instanceof float[][][] ||
				 obj instanceof double[][] || obj instanceof double[][][] ||
				 obj instanceof String[] || obj instanceof String[][]
				);
	}

	public static String getArrayType(Class clazz) {
		if ( clazz == int.class )
			return "int";
		else if ( clazz == float.class )
			return "float";
		else if ( clazz == double.class )
			return "double";
		else if ( clazz == String.class )
			return "String";
		else if ( clazz.isArray() ) {
			String x = getArrayType(clazz.getComponentType());
			return x +"[]";
		}
		throw new RuntimeException("Unknown type : " + clazz.getName() );
	}
	
	private static long createNativeArray( Object obj ) {
		Class clazz = obj.getClass();
		String type = getArrayType(clazz);
		
		int size = Array.getLength(obj);
		long array[] = new long[size];
		for ( int i=0;i<size ; i++ )
			array[i] = createNativeObject(Array.get(obj, i));
		
		return createNativeArray(type, array);
		
	}
	
}
