/*
 * Adds reset and cleanup operations to the untyped java.util.Iterator.
 */
package com.pelrilor.cube.framework.data;

import java.util.Iterator;

public interface ObjectIterator extends Iterator {
	
	public void cleanup();
	
	public void reset();
}
