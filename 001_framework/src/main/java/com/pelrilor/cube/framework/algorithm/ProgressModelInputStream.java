package com.pelrilor.cube.framework.algorithm;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * Filters an <code>InputStream</code> and sends progress value updates to a
 * <code>IProgressModel</code>.
 */
public class ProgressModelInputStream extends FilterInputStream
{
	private IProgressModel monitor;
	private int nread = 0;
	private int size = 0;

	/**
	 * Constructor
	 * 
	 * @param monitor
	 *            progress monitor to send progress updates to
	 * @param in
	 *            input stream to filter
	 */
	public ProgressModelInputStream(IProgressModel monitor, InputStream in)
	{
		super(in);
		this.monitor = monitor;
		try
		{
			// available() counts only bytes readable without blocking. A size of 0 means unknown,
			// and then no progress values are sent.
			size = in.available();
		}
		catch (IOException e)
		{
			size = 0;
		}
	}

	public int read() throws IOException
	{
		int c = in.read();
		updateProgress();
		return c;
	}

	public int read(byte[] b) throws IOException
	{
		int nr = in.read(b);
		updateProgress();
		return nr;
	}

	public int read(byte[] b, int off, int len) throws IOException
	{
		int nr = in.read(b, off, len);
		updateProgress();
		return nr;
	}

	public long skip(long n) throws IOException
	{
		long ns = in.skip(n);
		updateProgress();
		return ns;
	}

	public void close() throws IOException
	{
		in.close();
	}

	public synchronized void reset() throws IOException
	{
		in.reset();
		updateProgress();
	}

	private void updateProgress() throws IOException
	{
		// Progress is the fraction of the initial size consumed. For example, size 1000 with 250
		// still available gives 0.75.
		int ntr = size - in.available();
		if (size > 0)  // no progress to give when the size is unknown
			monitor.setProgressValue((float) ntr / size);
		// An abort request surfaces as InterruptedIOException carrying the bytes consumed so far.
		// It is checked after every read, skip and reset.
		if (!monitor.canContinue())
		{
			InterruptedIOException exc = new InterruptedIOException("progress");
			exc.bytesTransferred = ntr;
			throw exc;
		}
	}
}
