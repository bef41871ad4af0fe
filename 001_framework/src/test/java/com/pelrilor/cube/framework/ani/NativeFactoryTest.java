/*
 * Sends Java values into native form with NativeFactory.createNativeObject and back with
 * createObject. It checks that every listed value type returns equal, that a registered native
 * object is rebuilt as a separate instance with equal contents, and that unknown types fail with a
 * RuntimeException.
 */
package com.pelrilor.cube.framework.ani;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Values crossing to stubs/ani and back through NativeFactory.
 */
public class NativeFactoryTest {
	/**
	 * a native object of the demo library
	 */
	public static class Point extends AbstractNativeObject {
		/**
		 * Left package-visible so the tests can fill and compare it directly.
		 */
		Map contents = new HashMap();
		public String getType() { return "demo.Point"; }
		public Map getContents() { return contents; }
		public void setContents(Map contents) { this.contents = contents; }
	}
	
	/**
	 * Makes one full trip, to the native form and straight back.
	 */
	private static Object cross( Object obj ) {
		return NativeFactory.createObject(NativeFactory.createNativeObject(obj));
	}
	
	@Test
	public void testEveryTypeCrosses() {
		Map inner = new HashMap();
		inner.put("b", false);
		inner.put("none", null);
		// Covers boxed scalars, a non-ASCII string, int, float and double arrays of rank one to
		// three, an empty array, a list holding null and a nested map and list, and String arrays
		// that contain null.
		Object[] values = { 7, 1.5f, 2.25, true, "gr\u00fc\u00dfe", new int[] { 1, -2 }, new float[] { 0.5f },
				new double[] { 1e300 }, new int[0], Arrays.asList(1, null, inner, Arrays.asList("x")), inner,
				new int[][] { { 1 }, { 2, 3 } }, new int[][][] { { { 4 } } }, new float[][] { { 1 } },
				new float[][][] { { { 2 } } }, new double[][] { { 3 } }, new double[][][] { { { 4 } } },
				new String[] { "a", null }, new String[][] { { "b" } } };
		Map map = new HashMap();
		for ( int i=0; i<values.length; i++ )
			map.put("k" + i, values[i]);
		Map back = (Map)cross(map);
		assertEquals(map.keySet(), back.keySet());
		for ( int i=0; i<values.length; i++ )
			assertTrue("k" + i, Arrays.deepEquals(new Object[] { values[i] }, new Object[] { back.get("k" + i) }));
	}
	
	@Test
	public void testNativeObjectCrosses() {
		// Ties the type name returned by getType to the class, which the return trip needs in
		// order to rebuild a Point.
		NativeObjectRegistry.registerNativeObject("demo.Point", Point.class);
		Point point = new Point();
		point.contents.put("x", 1.5f);
		point.contents.put("name", "p");
		Point back = (Point)((List)cross(Arrays.asList(point))).get(0);
		assertNotSame(point, back);
		assertEquals(point.contents, back.contents);
	}
	
	@Test
	public void testUnknownTypeRefused() {
		try {
			NativeFactory.createNativeObject(new Object());
			fail();
		} catch ( RuntimeException e ) {
			assertTrue(e.getMessage().startsWith("unknown type"));
		}
		// The anonymous subclass reports a type name that was never registered, so crossing it
		// must fail with a message naming that type.
		Point unregistered = new Point() {
			public String getType() { return "demo.Unregistered"; }
		};
		try {
			cross(unregistered);
			fail();
		} catch ( RuntimeException e ) {
			assertEquals("Unknown NativeObject type : demo.Unregistered", e.getMessage());
		}
	}
}
