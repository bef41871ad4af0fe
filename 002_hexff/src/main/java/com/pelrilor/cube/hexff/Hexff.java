/*
 * Reads and writes objects in an xml or a binary encoding by handing each call to an IReader or
 * IWriter built over this instance's FormatManager. The filename, File, URL and stream overloads
 * all lead into parse(InputStream, String) or write(OutputStream, String), which choose the codec
 * from the exact strings "xml" or "binary", or "auto" when reading. Construction initializes
 * Hython and then registers FileFormat.FORMAT, the format whose class is FileFormat; FormatLoader
 * casts what it parses from .fmt files to FileFormat. getFields and createObject skip the streams
 * and call a format's serializer directly.
 */
package com.pelrilor.cube.hexff;

import com.pelrilor.cube.hexff.core.FileFormat;
import com.pelrilor.cube.hexff.core.FormatManager;
import com.pelrilor.cube.hexff.core.Hython;
import com.pelrilor.cube.hexff.core.IFileFormat;
import com.pelrilor.cube.hexff.core.ISerializer;
import com.pelrilor.cube.hexff.io.BinaryReader;
import com.pelrilor.cube.hexff.io.BinaryWriter;
import com.pelrilor.cube.hexff.io.IReader;
import com.pelrilor.cube.hexff.io.IWriter;
import com.pelrilor.cube.hexff.io.XMLReader;
import com.pelrilor.cube.hexff.io.XMLWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

public class Hexff {

	/**
	 * Every reader and writer this instance creates shares this manager; FormatLoader registers
	 * into the one held by getInstance(), not into instances built with new.
	 */
	public FormatManager formatManager = new FormatManager();

	private String moduleRoot;

	private static final String FORMAT_EXTN = ".fmt";

	private static final String FORMAT_LIST_EXTN = ".fmtl";

	/**
	 * Holder idiom: the JVM initializes this nested class, and so builds INSTANCE, only on the
	 * first getInstance() call.
	 */
	private static class InstanceHolder {

		private static final Hexff INSTANCE = new Hexff();
	}

	public static Hexff getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * Public, so callers can build separate instances, and each one gets its own FormatManager,
	 * apart from the shared getInstance() one.
	 */
	public Hexff() {
		initialize();
	}

	private void initialize() {
		Hython.initialize();
		bootstrap();
	}

	public FormatManager getFormatManager() {
		return formatManager;
	}

	/**
	 * The single-argument parse overloads always read xml and the parseBinary ones pass "binary";
	 * none of them detect the type.
	 */
	public Object parse(String filename) throws HexffException {
		return parse(filename, "xml");
	}

	public Object parse(File file) throws HexffException {
		return parse(file, "xml");
	}

	public Object parse(InputStream stream) throws HexffException {
		return parse(stream, "xml");
	}

	/**
	 * Opens the URL and parses its stream as xml; an IOException from opening it is rethrown as
	 * HexffException with the URL in the message.
	 */
	public Object parse(URL url) throws HexffException {
		try {
			return parse(url.openStream());
		} catch (IOException e) {
			throw new HexffException("unable to parse " + url + " : " + e.getMessage(), e);
		}
	}

	public Object parseBinary(String filename) throws HexffException {
		return parse(filename, "binary");
	}

	public Object parseBinary(File file) throws HexffException {
		return parse(file, "binary");
	}

	public Object parseBinary(InputStream stream) throws HexffException {
		return parse(stream, "binary");
	}

	public Object parse(String filename, String reader) throws HexffException {
		return parse(new File(filename), reader);
	}

	/**
	 * A BufferedInputStream supports mark/reset, so the "auto" reader can peek at the header. The
	 * stream is closed in finally whatever the outcome, a HexffException passes through unchanged,
	 * and any other exception gets the file path added to its message.
	 */
	public Object parse(File file, String reader) throws HexffException {
		BufferedInputStream stream = null;
		try {
			stream = new BufferedInputStream(new FileInputStream(file));
			return parse(stream, reader);
		} catch (HexffException e) {
			throw e;
		} catch (Exception e) {
			throw new HexffException("unable to parse " + file.getPath() + " : " + e.getMessage(), e);
		} finally {
			safeClose(stream);
		}
	}

	/**
	 * Matching is exact and case-sensitive. "auto" is resolved first by peeking at the stream, and
	 * any name other than xml or binary throws before a byte is read.
	 */
	public Object parse(InputStream stream, String reader) throws HexffException {
		IReader parser = null;

		if (reader.equals("auto")) {
			reader = identifyType(stream);
		}

		if (reader.equals("xml")) {
			parser = new XMLReader(formatManager);
		} else if (reader.equals("binary")) {
			parser = new BinaryReader(formatManager);
		} else {
			throw new HexffException("unknown reader : " + reader);
		}

		return parser.parse(stream);
	}

	/**
	 * Peeks at the first two bytes and rewinds, so the chosen reader still sees the whole stream;
	 * a stream without mark support is rejected rather than partly consumed.
	 */
	private String identifyType(InputStream stream) throws HexffException {
		if (!stream.markSupported()) {
			throw new HexffException("Unable to identify the type of the file.");
		}

		String type = "xml";
		try {
			// A read limit of 2 covers exactly the short read below, so reset() stays valid.
			stream.mark(2);
			DataInputStream dis = new DataInputStream(stream);
			// readShort joins the two bytes big-endian into a signed 16-bit value. A stream
			// shorter than two bytes throws EOFException, and the catch turns that into the xml
			// default.
			int magic = dis.readShort();

			// binary files start with this two-byte marker
			if (magic == -245) {
				type = "binary";
			}
		} catch (Throwable e) {
			// unreadable header: treat as xml
		}

		try {
			stream.reset();
		} catch (IOException ie) {
			throw new HexffException("Unable to identify the type of the file.", ie);
		}

		return type;
	}

	public void writeBinary(Object object, String filename) throws HexffException {
		write(object, filename, "binary");
	}

	public void writeBinary(Object object, File file) throws HexffException {
		write(object, file, "binary");
	}

	public void writeBinary(Object object, OutputStream stream) throws HexffException {
		write(object, stream, "binary");
	}

	public void write(Object object, String filename) throws HexffException {
		write(object, filename, "xml");
	}

	public void write(Object object, File file) throws HexffException {
		write(object, file, "xml");
	}

	public void write(Object object, OutputStream stream) throws HexffException {
		write(object, stream, "xml");
	}

	public void write(Object object, String filename, String writer) throws HexffException {
		write(object, new File(filename), writer);
	}

	/**
	 * Fails early if an existing target is read-only or its parent folder can't be written,
	 * because the save goes through a temporary file beside the target.
	 */
	private void checkWritePermissions(File file) throws HexffException {
		boolean fileNotWritable = file.exists() && !file.canWrite();
		boolean folderNotWritable = !file.getAbsoluteFile().getParentFile().canWrite();

		if (fileNotWritable || folderNotWritable)
			throw new HexffException("Unable to write to " + file.getPath() + ": Permission denied.");

	}

	public void write(Object object, File file, String writer) throws HexffException {
		checkWritePermissions(file);

		// The object is first written to "<absolute path>_saving", and the target is replaced only
		// after that write finishes, so a failed write leaves the existing target as it was.
		File tempFile = new File(file.getAbsolutePath() + "_saving");

		BufferedOutputStream stream = null;

		try {
			stream = new BufferedOutputStream(new FileOutputStream(tempFile));
			write(object, stream, writer);
			// Closing inside the try flushes the buffer into the temporary file before the move
			// and lets a flush error come up; the close in finally would swallow it.
			stream.close();
		} catch (IOException e) {
			throw new HexffException(e.getMessage());
		} finally {
			safeClose(stream);
		}

		try {
			// REPLACE_EXISTING lets the move overwrite a target that already exists.
			Files.move(tempFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new HexffException("Unable to finish writing.", e);
		}
	}

	/**
	 * Same name matching as parse but with no "auto" choice; an unknown name throws before
	 * anything is written.
	 */
	public void write(Object object, OutputStream stream, String writer) throws HexffException {
		IWriter out = null;
		if (writer.equals("xml")) {
			out = new XMLWriter(formatManager);
		} else if (writer.equals("binary")) {
			out = new BinaryWriter(formatManager);
		} else {
			throw new HexffException("unknown writer : " + writer);
		}
		out.write(stream, object);
	}

	/**
	 * Close errors are dropped so they don't hide a parse result or an exception already being
	 * thrown.
	 */
	private void safeClose(InputStream stream) {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (Exception e) {
			// ignore
		}
	}

	private void safeClose(OutputStream stream) {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (Exception e) {
			// ignore
		}
	}

	public String findFormatId(Object object) {
		return formatManager.findFormatId(object);
	}

	public String findFormatId(Class klass) {
		return formatManager.findFormatId(klass);
	}

	/**
	 * Finds the format id registered for the object, then asks that format's serializer to flatten
	 * the object into a field map; createObject does the reverse starting from a format id.
	 */
	public Map getFields(Object object) throws HexffException {
		String id = findFormatId(object);
		IFileFormat format = formatManager.getFileFormat(id);
		ISerializer serializer = format.getSerializer();
		Map fields = serializer.getFields(object);
		return fields;
	}

	public Object createObject(String formatId, Map fields) throws HexffException {
		IFileFormat format = formatManager.getFileFormat(formatId);
		ISerializer serializer = format.getSerializer();
		return serializer.createObject(fields);
	}

	/**
	 * Registers the format that describes FileFormat itself, so format descriptions can be read
	 * and written like any other object.
	 */
	private void bootstrap() {
		formatManager.registerFileFormat(FileFormat.FORMAT);
	}

	public static void main(String args[]) throws Exception {
		Hexff hexff = new Hexff();
		System.out.println(hexff.formatManager);
	}


}
