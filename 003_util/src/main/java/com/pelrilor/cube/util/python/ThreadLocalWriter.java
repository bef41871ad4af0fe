package com.pelrilor.cube.util.python;

import java.io.IOException;
import java.io.Writer;

/**
 * Writer that defers to the writer specified in the calling thread's
 * thread-local space.
 * If no such writer exists, it defers to the default writer.
 *
 */
public class ThreadLocalWriter extends Writer
{
	
	ThreadLocal threadLocal = new ThreadLocal();
	private Writer defaultWriter;

	public ThreadLocalWriter(Writer defaultWriter)
    {
		this.defaultWriter = defaultWriter;
	}

	public void set(Writer writer) {
		threadLocal.set(writer);
	}

	@Override
    public void close() throws IOException
	{
		// Acts on this thread's writer, so a thread without one closes the shared default writer.
		getWriter().close();
	}

	@Override
    public void flush() throws IOException
	{
		getWriter().flush();
	}

	@Override
    public void write(char[] cbuf, int off, int len) throws IOException
    {
		getWriter().write(cbuf, off, len);
	}
	
	private Writer getWriter()
	{
		// With no writer set, or after set(null), the default writer is used.
		Writer writer = (Writer) threadLocal.get();
		if (writer == null) {
			return defaultWriter;
		}
		else {
			return writer;
		}
	}
}
