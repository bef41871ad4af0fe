/*
 * Runs one scenario against both Zipper classes through reflection, since they share no common
 * type: archive a folder, extract it all, extract one entry, and refuse an entry that leaves the
 * target folder. A further check covers directory extraction in the util Zipper, and the read and
 * write helpers at the end also serve TarTest.
 */
package com.pelrilor.cube.util.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Both Zipper classes: com.pelrilor.cube.util.Zipper and com.pelrilor.cube.util.io.Zipper.
 */
public class ZipperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void ioZipperArchivesAndExtracts() throws Exception {
		exercise(Zipper.class);
	}

	@Test
	public void utilZipperArchivesAndExtracts() throws Exception {
		exercise(com.pelrilor.cube.util.Zipper.class);
	}

	@Test
	public void utilZipperExtractsOnlyTheNamedDirectory() throws Exception {
		File archive = new File(tmp.getRoot(), "dirs.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive));
		for (String name : new String[] { "lib/a.txt", "mylib/b.txt" }) {
			out.putNextEntry(new ZipEntry(name));
			out.write(1);
		}
		out.close();
		File target = new File(tmp.getRoot(), "lib");
		// Only entries starting with "lib/" are taken, with that prefix stripped, so "mylib/b.txt"
		// must be skipped although it contains "lib/".
		new com.pelrilor.cube.util.Zipper(archive).extractDirectoryEntry("lib", target);
		assertTrue(new File(target, "a.txt").exists());
		assertFalse(new File(target, "b.txt").exists());
	}

	/**
	 * Each step looks a method up by name and parameter types, so a changed signature in either
	 * Zipper shows up here as NoSuchMethodException.
	 */
	private void exercise(Class zipperClass) throws Exception {
		File root = tmp.newFolder("root");
		new File(root, "sub").mkdir();
		write(new File(root, "a.txt"), "alpha");
		write(new File(root, "sub/b.txt"), "beta");

		File archive = new File(tmp.getRoot(), "out.zip");
		Object zipper = zipperClass.getConstructor(File.class).newInstance(archive);
		call(zipper, "makeArchive", new Class[] { File.class, int.class }, root, 9);

		File whole = new File(tmp.getRoot(), "whole");
		// The cast makes invoke pass the String array as main's single argument instead of
		// spreading it as the varargs array. The asserts below show the archive keeps "root" as
		// the first path element.
		zipperClass.getMethod("main", String[].class).invoke(null, (Object) new String[] { archive.getPath(), whole.getPath() });
		assertEquals("alpha", read(new File(whole, "root/a.txt")));
		assertEquals("beta", read(new File(whole, "root/sub/b.txt")));

		File one = new File(tmp.getRoot(), "one.txt");
		// extractEntry writes the named entry straight to the given file, not under a folder.
		call(zipper, "extractEntry", new Class[] { String.class, File.class }, "root/sub/b.txt", one);
		assertEquals("beta", read(one));

		File evil = new File(tmp.getRoot(), "evil.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(evil));
		// This entry name climbs one level above any folder it is extracted into.
		out.putNextEntry(new ZipEntry("../escaped.txt"));
		out.write(1);
		out.close();
		Object evilZipper = zipperClass.getConstructor(File.class).newInstance(evil);
		try {
			call(evilZipper, "extractArchive", new Class[] { File.class }, new File(tmp.getRoot(), "target"));
			fail("an entry outside the target folder was extracted");
		} catch (IOException expected) {
		}
		// Checks that nothing reached the parent of target before the exception was thrown.
		assertEquals(false, new File(tmp.getRoot(), "escaped.txt").exists());
	}

	private static void call(Object target, String name, Class[] types, Object... args) throws Exception {
		try {
			target.getClass().getMethod(name, types).invoke(target, args);
		} catch (InvocationTargetException e) {
			// Rethrowing the cause lets callers catch the IOException the Zipper method threw, not
			// the reflection wrapper.
			throw (Exception) e.getCause();
		}
	}

	/**
	 * Package-private so TarTest can import it statically; text is always encoded as UTF-8,
	 * matching read below.
	 */
	static void write(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
