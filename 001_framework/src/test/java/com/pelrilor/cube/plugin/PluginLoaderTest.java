/*
 * Tests that PluginLoader reads plugin files from folders and registers their entries in
 * PluginRegistry under the point test.loader. The plugins helper writes a hexff XML document into
 * a temporary folder, and the tests load it and then query the registry through its static
 * methods. The registry is reached only through static calls, so entries from one test may still
 * be present in the next. The second test checks only id x, which the first test never declares.
 */
package com.pelrilor.cube.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PluginLoaderTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * a plugins folder with one file declaring plugins of point "test.loader"
	 */
	private File plugins(String name, String plugins) throws IOException
	{
		// The file takes the folder's name plus the .plugin suffix, e.g. folder a gets a.plugin.
		// The other overload lets a test pick any file name.
		return plugins(tmp.newFolder(name), name + ".plugin", plugins);
	}

	private File plugins(File folder, String file, String plugins) throws IOException
	{
		FileWriter w = new FileWriter(new File(folder, file));
		// The plugins argument is spliced in raw, so it must already be well-formed key/value
		// pairs of hexff XML.
		w.write("<hexff version=\"1.0\"><dict><key>test.loader</key><dict>" + plugins + "</dict></dict></hexff>");
		w.close();
		return folder;
	}

	@Test
	public void laterPackageReplacesEntryKeepingLoadOrder() throws IOException
	{
		PluginLoader.loadPlugins("a", plugins("a", "<key>one</key><string>1</string><key>two</key><int>2</int>"));
		// Package b declares two again and adds three. The test expects two to keep the place it
		// got from a, three to follow it, and two's data to become b's string 2b.
		PluginLoader.loadPlugins("b", plugins("b", "<key>three</key><string>3</string><key>two</key><string>2b</string>"));

		assertEquals(Arrays.asList("one", "two", "three"), PluginRegistry.getPluginIds("test.loader"));
		assertEquals("2b", PluginRegistry.getPluginData("test.loader", "two"));
		assertTrue(PluginRegistry.hasPlugin("test.loader", "one"));
	}

	@Test
	public void folderWithoutPluginsRegistersNothing() throws IOException
	{
		// Only notes.txt is written, so there is no .plugin file to read. A nonexistent folder and
		// null are passed as well, and each must register nothing without throwing.
		File folder = plugins(tmp.newFolder("none"), "notes.txt", "<key>x</key><string>x</string>");
		PluginLoader.loadPlugins("none", folder);
		PluginLoader.loadPlugins("none", new File(folder, "absent"));
		PluginLoader.loadPlugins("none", null);

		assertFalse(PluginRegistry.hasPlugin("test.loader", "x"));
	}
}
