/*
 * Abstracts the storage behind byte streams, which can be read, written with optional append,
 * checked for existence and removed.
 */
package com.pelrilor.cube.framework.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IOSource {
	
	public InputStream getInputStream() throws IOException;
	
	public OutputStream getOutputStream(boolean append) throws IOException;
	
	public boolean exists();
	
	public void cleanup() throws IOException;

}
