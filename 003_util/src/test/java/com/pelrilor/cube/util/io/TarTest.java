/*
 * Round-trips a folder tree through TarWriter and TarReader, and checks that both report
 * IOException on failing input. Files are built with the UTF-8 helpers of ZipperTest, and each
 * failure case goes through a helper that counts only an IOException as success.
 */
package com.pelrilor.cube.util.io;

import static com.pelrilor.cube.util.io.ZipperTest.read;
import static com.pelrilor.cube.util.io.ZipperTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TarTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void tarRoundTripsFilesAndFolders() throws Exception {
		File root = tmp.newFolder("data");
		new File(root, "sub/empty").mkdirs();
		write(new File(root, "top.txt"), "top");
		// The name is over 100 characters and holds a non-ASCII letter, so it is longer than the
		// 100-byte name field of a classic tar header and the round trip covers long, encoded
		// names.
		write(new File(root, "sub/é long name " + "x".repeat(120) + ".txt"), "deep");

		File tar = new File(tmp.getRoot(), "data.tar");
		TarWriter.createTar(new String[] { root.getPath() }, tar.getPath());

		File out = tmp.newFolder("out");
		// The archived folder keeps its own name, so entries land under out/data and not directly
		// in out.
		TarReader.extractArchive(tar.getPath(), out.getPath());
		assertEquals("top", read(new File(out, "data/top.txt")));
		assertEquals("deep", read(new File(out, "data/sub/é long name " + "x".repeat(120) + ".txt")));
		assertTrue(new File(out, "data/sub/empty").isDirectory());
	}

	@Test
	public void createTarReportsWriteFailures() throws Exception {
		File root = tmp.newFolder("data");
		write(new File(root, "a.txt"), "alpha");
		// The parent folder "missing" is never created, so opening the output file must fail.
		assertCreateFails(root, new File(tmp.getRoot(), "missing/data.tar"));

		// a socket file in the folder has a header but cannot be opened for its data
		ServerSocketChannel.open(StandardProtocolFamily.UNIX).bind(UnixDomainSocketAddress.of(new File(root, "socket").toPath())).close();
		// This output path is valid, so the socket entry is the only cause left for the failure.
		assertCreateFails(root, new File(tmp.getRoot(), "data.tar"));
	}

	private static void assertCreateFails(File root, File tar) {
		try {
			TarWriter.createTar(new File[] { root }, tar.getPath());
			// fail throws an AssertionError, which the IOException catch below does not swallow.
			fail("no IOException");
		} catch (IOException expected) {
		}
	}

	@Test
	public void extractArchiveReportsReadFailures() throws Exception {
		File tar = new File(tmp.getRoot(), "a.tar");
		write(tmp.newFile("a.txt"), "alpha");
		TarWriter.createTar(new File[] { new File(tmp.getRoot(), "a.txt") }, tar.getPath());
		assertExtractFails(tar, new File(tmp.getRoot(), "missing").getPath());

		RandomAccessFile truncated = new RandomAccessFile(tar, "rw");
		// 1124 bytes keep two full 512-byte blocks and 100 bytes of the third, which holds the
		// five bytes of "alpha", so the file ends before that block does.
		truncated.setLength(512 * 2 + 100); // flag, header and data of a.txt, then part of its padding
		truncated.close();
		assertExtractFails(tar, tmp.newFolder("out").getPath());
	}

	private static void assertExtractFails(File tar, String destinationFolder) {
		try {
			TarReader.extractArchive(tar.getPath(), destinationFolder);
			fail("no IOException");
		} catch (IOException expected) {
		}
	}
}
