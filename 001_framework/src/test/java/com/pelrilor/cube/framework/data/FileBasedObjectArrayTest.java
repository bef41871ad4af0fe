/*
 * Checks FileBasedObjectArray, which stores objects in a file and reads them back in order, and
 * FileBasedData, which keeps a value in the temporary directory. The temporary directory is
 * resolved from the product.home and tmp.dir system properties. setPaths points those properties
 * at a JUnit temporary folder before each test, and restorePaths puts all properties back
 * afterwards. One test replaces the file with memory streams that hand over at most three bytes
 * per read. Another writes FileBasedData out with the Hexff xml and binary writers and parses it
 * back.
 */
package com.pelrilor.cube.framework.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelrilor.cube.hexff.Hexff;
import com.pelrilor.cube.hexff.core.FormatLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileBasedObjectArrayTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Properties saved;

	private File tmp;

	@Before
	public void setPaths()
	{
		// The whole property set is cloned so that restorePaths also undoes the two values set
		// here.
		saved = (Properties) System.getProperties().clone();
		System.setProperty("product.home", folder.getRoot().getPath());
		System.setProperty("tmp.dir", "tmp");
		// Where stored files are expected to appear, so tests can count them.
		tmp = new File(folder.getRoot(), "tmp");
	}

	@After
	public void restorePaths()
	{
		System.setProperties(saved);
	}

	@Test
	public void objectsAreKeptInAFileAndReadBack() throws Exception
	{
		FileBasedObjectArray array = new FileBasedObjectArray();
		array.add("one");
		array.add(Integer.valueOf(2));
		// Adding after close must still work: the size counts all three objects and they share one
		// file.
		array.close();
		array.add(Arrays.asList("x"));
		assertEquals(3, array.getSize());
		assertEquals(1, tmp.list().length);

		ObjectIterator iterator = array.iterator();
		assertEquals("one", iterator.next());
		assertEquals(Integer.valueOf(2), iterator.next());
		assertEquals(Arrays.asList("x"), iterator.next());
		assertFalse(iterator.hasNext());
		// reset rewinds the iterator to the first object.
		iterator.reset();
		assertTrue(iterator.hasNext());
		assertEquals("one", iterator.next());

		// cleanup must delete the storage file, after which asking for an iterator throws.
		array.cleanup();
		assertEquals(0, tmp.list().length);
		try {
			array.iterator();
			fail("the storage file is gone");
		}
		catch (RuntimeException expected) {
		}
	}

	@Test
	public void objectsAreReadWholeFromAStreamThatGivesFewBytesAtATime() throws Exception
	{
		final ByteArrayOutputStream file = new ByteArrayOutputStream();
		// Memory-backed source: getOutputStream ignores append and always returns the same buffer,
		// and each getInputStream reads a snapshot of the bytes written so far.
		FileBasedObjectArray array = new FileBasedObjectArray(new IOSource() {
			public InputStream getInputStream()
			{
				return new FilterInputStream(new ByteArrayInputStream(file.toByteArray())) {
					public int read(byte[] b, int off, int len) throws IOException
					{
						// Caps every read at three bytes, so an object is read whole only if
						// reading loops until all of its bytes have arrived.
						return super.read(b, off, Math.min(len, 3));
					}
				};
			}
			public OutputStream getOutputStream(boolean append) { return file; }
			public boolean exists() { return true; }
			public void cleanup() {}
		});
		array.add("first");
		array.add("second");
		ObjectIterator iterator = array.iterator();
		assertEquals("first", iterator.next());
		assertEquals("second", iterator.next());
	}

	@Test
	public void fileBasedDataKeepsItsValueInTmpDir() throws Exception
	{
		tmp.mkdir();
		FileBasedData data = new FileBasedData("ints", new int[] {1, 2});
		// Canonical paths are compared so that a symbolic link in the temporary folder's path
		// cannot break the check.
		assertEquals(tmp.getCanonicalFile(), new File(data.getPath()).getParentFile());
		assertArrayEquals(new int[] {1, 2}, (int[]) data.get());

		// Formats are loaded before Hexff is asked to write or parse.
		FormatLoader.loadFormatsFromJar("cube.framework");
		for (String writer : new String[] {"xml", "binary"}) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Hexff.getInstance().write(data, out, writer);
			// "auto" must recognise the output of both writers.
			FileBasedData copy = (FileBasedData) Hexff.getInstance().parse(new ByteArrayInputStream(out.toByteArray()), "auto");
			assertEquals("ints", copy.getType());
			// The parsed copy keeps the type and contents but gets a file of its own.
			assertNotEquals(data.getPath(), copy.getPath());
			assertArrayEquals(new int[] {1, 2}, (int[]) copy.get());
		}
	}
}
