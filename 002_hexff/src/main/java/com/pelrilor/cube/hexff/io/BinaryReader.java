/*
 * Rebuilds an object graph from the binary hexff layout. parse checks the header, then _readItem
 * reads a one-byte type code and dispatches on it. Nested values go through readItem, which pushes
 * their key or index onto a ParseContext so that a failure is recorded against its path; the
 * failed value becomes null and reading continues. Finished objects are stored in a handle cache
 * so that later references resolve to the same instance. The stream, cache and context are fields
 * reset on each parse, so one instance cannot run two parses at once.
 */
package com.pelrilor.cube.hexff.io;

import com.pelrilor.cube.hexff.HexffException;
import com.pelrilor.cube.hexff.core.IFileFormat;
import com.pelrilor.cube.hexff.core.IFormatManager;
import com.pelrilor.cube.util.Assert;
import com.pelrilor.cube.util.Basics;
import com.pelrilor.cube.util.io.ArrayDataInputStream;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * internal class
 * 
 */
public class BinaryReader implements IReader, BinaryTypes {

	/**
	 * number of elements read and allocated in one step
	 */
	private static final int CHUNK_SIZE = 8192;

	/**
	 * format manager
	 */
	private IFormatManager formatManager;

	/**
	 * data input stream positioned to the correct location
	 */
	private ArrayDataInputStream in;

	/**
	 * object cache
	 */
	private HashMap cache;

	/**
	 * parse context *
	 */
	private ParseContext ctx;

	/**
	 * constructor
	 */
	public BinaryReader(IFormatManager formatManager) {
		this.formatManager = formatManager;
	}

	/**
	 * read an object from parse stream
	 */
	public Object parse(InputStream input) throws HexffException {
		// A BufferedInputStream is added only when the caller did not pass one, so the many small
		// reads of type codes and sizes do not each reach the underlying stream.
		if (input instanceof BufferedInputStream)
			this.in = new ArrayDataInputStream(input);
		else
			this.in = new ArrayDataInputStream(new BufferedInputStream(input));

		// Handles are meaningful only within one stream, so the cache starts empty on every parse.
		this.cache = new HashMap();

		// Header problems throw at once, before the parse context exists.
		validateHeader();

		Object rootObject = null;
		try {
			this.ctx = new ParseContext("hexff");
			rootObject = _readItem();
		} catch (Exception e) {
			ctx.setException(e);
		} finally {
			// The stream and cache are released even on failure, while the context stays set.
			this.in = null;
			this.cache = null;

			if (ctx.hasErrors()) {
				System.out.println("------");
				ctx.printErrors();
				ctx.printExceptions();
				System.out.println("------");
			}

			// Whether the parse fails is decided by the context; any recorded errors and
			// exceptions have already been printed to standard output.
			if (!ctx.isSuccessful()) {
				throw new HexffException(ctx.getErrorMessage());
			}
		}

		return rootObject;
	}

	private void validateHeader() throws HexffException {
		try {
			short magic = in.readShort();
			short version = in.readShort();

			if ((magic != BinaryTypes.MAGIC) || (version != BinaryTypes.VERSION))
				throw new HexffException("invalid header");
		} catch (IOException e) {
			e.printStackTrace();
			throw new HexffException("invalid header");
		}
	}

	private Object readItem(String key) throws IOException, HexffException {
		// The finally keeps push and pop paired, so the context returns to the parent level
		// whether the item succeeds or throws. A failed nested item is recorded and returned as
		// null, which lets the enclosing list, map or object keep reading.
		this.ctx = ctx.push(key);
		try {
			return _readItem();
		} catch (Exception e) {
			ctx.setException(e);
			return null;
		} finally {
			this.ctx = ctx.pop();
		}
	}

	private Object _readItem() throws IOException, HexffException {
		Object object;
		// The dispatch covers every code in BinaryTypes; any other byte is an unknown type and
		// throws.
		int head = readType();
		switch (head) {
		case T_BYTE_ARRAY:
			object = readByteArray();
			break;
		case T_CHAR_ARRAY:
			object = readCharArray();
			break;
		case T_BOOLEAN_ARRAY:
			object = readBooleanArray();
			break;
		case T_INT_ARRAY:
			object = readIntArray();
			break;
		case T_SHORT_ARRAY:
			object = readShortArray();
			break;
		case T_LONG_ARRAY:
			object = readLongArray();
			break;
		case T_FLOAT_ARRAY:
			object = readFloatArray();
			break;
		case T_DOUBLE_ARRAY:
			object = readDoubleArray();
			break;
		case T_ARRAY:
			object = readArray();
			break;
		case T_NULL:
			object = null;
			break;
		case T_BYTE:
			object = readByte();
			break;
		case T_SHORT:
			object = readShort();
			break;
		case T_CHAR:
			object = readChar();
			break;
		case T_BOOLEAN:
			object = readBoolean();
			break;
		case T_INT:
			object = readInt();
			break;
		case T_LONG:
			object = readLong();
			break;
		case T_FLOAT:
			object = readFloat();
			break;
		case T_DOUBLE:
			object = readDouble();
			break;
		case T_STRING:
			object = readString();
			break;
		case T_LONG_STRING:
			object = readLongString();
			break;
		case T_LIST:
			object = readList();
			break;
		case T_MAP:
			object = readMap();
			break;
		case T_OBJECT:
			object = readObject();
			break;
		case T_REF:
			object = readRef();
			break;
		default:
			throw new HexffException("unknown type : " + head);
		}
		return object;
	}

	/**
	 * read the type indicator
	 */
	private int readType() throws IOException {
		// The switch compares against signed byte constants, so array codes such as T_INT_ARRAY
		// (-128 | 4 = -124) only match if this value stays signed.
		return in.readByte();
	}

	// ------ primitives -------------------------------------------------

	private Integer readInt() throws IOException {
		return Basics.newInteger(in.readInt());
	}

	private Byte readByte() throws IOException {
		byte b = in.readByte();
		return new Byte(b);
	}

	private Short readShort() throws IOException {
		short s = in.readShort();
		return new Short(s);
	}

	private Long readLong() throws IOException {
		long s = in.readLong();
		return new Long(s);
	}

	private Float readFloat() throws IOException {
		float f = in.readFloat();
		return new Float(f);
	}

	private Double readDouble() throws IOException {
		double d = in.readDouble();
		return new Double(d);
	}

	private Boolean readBoolean() throws IOException {
		return Basics.newBoolean(in.readBoolean());
	}

	private Character readChar() throws IOException {
		char c = in.readChar();
		return new Character(c);
	}

	protected String readString() throws IOException {
		return in.readUTF();
	}

	/**
	 * Same layout as Binary2XML reads: total length, a short count of UTF parts, then the parts.
	 * The length only sets the initial capacity, capped at CHUNK_SIZE.
	 */
	protected String readLongString() throws IOException {
		int length = in.readInt();
		short count = in.readShort();

		StringBuffer sb = new StringBuffer(Math.min(length, CHUNK_SIZE));
		for (short i = 0; i < count; i++) {
			String part = in.readUTF();
			sb.append(part);
		}
		return sb.toString();
	}

	protected int[] readIntArray() throws IOException {
		return (int[]) readPrimitiveArray(int.class);
	}

	protected short[] readShortArray() throws IOException {
		return (short[]) readPrimitiveArray(short.class);
	}

	protected byte[] readByteArray() throws IOException {
		return (byte[]) readPrimitiveArray(byte.class);
	}

	protected long[] readLongArray() throws IOException {
		return (long[]) readPrimitiveArray(long.class);
	}

	protected float[] readFloatArray() throws IOException {
		return (float[]) readPrimitiveArray(float.class);
	}

	protected double[] readDoubleArray() throws IOException {
		return (double[]) readPrimitiveArray(double.class);
	}

	protected boolean[] readBooleanArray() throws IOException {
		return (boolean[]) readPrimitiveArray(boolean.class);
	}

	protected char[] readCharArray() throws IOException {
		return (char[]) readPrimitiveArray(char.class);
	}

	/**
	 * read a size prefix from the stream
	 */
	private int readSize() throws IOException {
		// A negative count is rejected here instead of failing later in an allocation; the
		// enclosing readItem records the IOException.
		int size = in.readInt();
		if (size < 0)
			throw new IOException("invalid size : " + size);
		return size;
	}

	/**
	 * read a primitive array, allocating it as its data arrives
	 */
	private Object readPrimitiveArray(Class componentType) throws IOException {
		// The result always has exactly size elements, while memory grows only as chunks are
		// actually read. With size 20000, the first chunk of 8192 is read straight into the array,
		// the second goes into a new chunk and the array grows to 16384, and the third chunk of
		// 3616 grows it to exactly 20000. Size 0 returns an empty array without reading.
		int size = readSize();
		Object array = Array.newInstance(componentType, Math.min(size, CHUNK_SIZE));
		int offset = 0;
		while (offset < size) {
			int n = Math.min(size - offset, CHUNK_SIZE);
			// Only the first chunk reuses the result array, whose length already equals n; later
			// chunks are copied in after the array grows.
			Object chunk = (offset == 0) ? array : Array.newInstance(componentType, n);
			readChunk(chunk, n);
			if (chunk != array) {
				array = ensureCapacity(array, offset + n, size);
				System.arraycopy(chunk, 0, array, offset, n);
			}
			offset += n;
		}
		return array;
	}

	private void readChunk(Object chunk, int n) throws IOException {
		// Every chunk passed here has length n, so each typed read gets an array exactly as long
		// as the number of values to read.
		if (chunk instanceof int[])
			in.readIntArray((int[]) chunk);
		else if (chunk instanceof short[])
			in.readShortArray((short[]) chunk);
		else if (chunk instanceof long[])
			in.readLongArray((long[]) chunk);
		else if (chunk instanceof float[])
			in.readFloatArray((float[]) chunk);
		else if (chunk instanceof double[])
			in.readDoubleArray((double[]) chunk);
		else if (chunk instanceof boolean[])
			in.readBooleanArray((boolean[]) chunk);
		else if (chunk instanceof char[])
			in.readCharArray((char[]) chunk);
		else {
			byte[] bytes = (byte[]) chunk;
			int off = 0;
			// InputStream.read may return fewer bytes than asked for, so reading repeats until n
			// bytes arrive; a negative result means the stream ended early.
			while (off < n) {
				int r = in.read(bytes, off, n - off);
				if (r < 0)
					throw new EOFException();
				off += r;
			}
		}
	}

	/**
	 * grow the array so that it holds at least required elements, never beyond size
	 */
	private static Object ensureCapacity(Object array, int required, int size) {
		int length = Array.getLength(array);
		if (required <= length)
			return array;
		// Doubles the length but never beyond size, computed in long so 2 * length cannot overflow
		// an int. For example, length 16384, required 20000 and size 20000 give min(20000,
		// max(20000, 32768)) = 20000.
		int capacity = (int) Math.min((long) size, Math.max((long) required, 2L * length));
		Object grown = Array.newInstance(array.getClass().getComponentType(), capacity);
		System.arraycopy(array, 0, grown, 0, length);
		return grown;
	}

	// ----- list and map ---------------------------------------------------

	/**
	 * read a list
	 */
	protected List readList() throws IOException, HexffException {
		final int size = readSize();
		// The initial capacity is capped at CHUNK_SIZE, and the list grows as items actually
		// arrive.
		List list = new ArrayList(Math.min(size, CHUNK_SIZE));
		ctx.description = "List of size " + size;

		for (int i = 0; i < size; i++) {
			// The element index is the context key, so an error names its position.
			Object item = readItem("" + i);
			list.add(item);
		}
		return list;
	}

	/**
	 * read a map
	 */
	protected Map readMap() throws IOException, HexffException {
		final int size = readSize();
		// LinkedHashMap keeps keys in stream order; a repeated key keeps its last value.
		Map map = new LinkedHashMap(Math.min(size, CHUNK_SIZE));

		// Only an empty description is replaced, so the name and version that readObject sets
		// before reading its field map are kept.
		if (ctx.description.equals(""))
			ctx.description = "Map of size " + size + " -- " + ctx.description;

		for (int i = 0; i < size; i++) {
			// The key is read outside readItem, so a failure here propagates to the enclosing
			// item.
			String key = readString();
			Object item = readItem(key);
			map.put(key, item);
		}

		return map;
	}

	// ----- general stuff -------------------------------------------------

	/**
	 * read an array from the parse stream
	 */
	protected Object readArray() throws IOException, HexffException {
		String type = in.readUTF();
		int size = readSize();

		// The format manager maps the type name to an array class, the inverse of the writer's
		// getType, and that class's component type is used to allocate the result.
		Class clazz = formatManager.getTypeClass(type);
		Class componentClass = clazz.getComponentType();

		Object array = Array.newInstance(componentClass, Math.min(size, CHUNK_SIZE));
		ctx.description = "Array " + type + " of length " + size;

		for (int i = 0; i < size; i++) {
			Object item = readItem("" + i);
			// The array grows one element ahead using the same capped doubling as primitive
			// arrays, so the final length equals size. An element whose type does not fit the
			// component type makes Array.set throw, and the enclosing readItem records it.
			array = ensureCapacity(array, i + 1, size);
			Array.set(array, i, item);
		}
		return array;
	}

	/**
	 * read an object (anything except a list/map)
	 */
	protected Object readObject() throws IOException, HexffException {
		// The handle, type name and version come before the fields, in the same layout Binary2XML
		// prints.
		Integer handle = readInt();
		String name = readString();
		String version = readString();
		ctx.description = name + " " + version;

		Object object = null;
		IFileFormat fileFormat = null;

		try {
			Map map = readMap();
			// The format is looked up only after the whole field map is read, so the stream stays
			// positioned after the object even when the lookup or object creation fails.
			fileFormat = formatManager.getFileFormat(name, version);

			object = formatManager.createObject(fileFormat, map);
		} 
        catch (Exception e) {
			ctx.setException(e);

			// When the format is known but building the object failed, the serializer's default
			// object is returned in its place; with no format the result is null.
			try {
				if(fileFormat != null)
					object = fileFormat.getSerializer().createDefaultObject();
			}
            catch (HexffException e1) {
				throw e1;
			}
		}

		// add to cache
		if (object != null)
			cache.put(handle, object);

		return object;
	}

	/**
	 * read an object which is a reference from the parse stream
	 */
	protected Object readRef() throws IOException {
		Integer handle = readInt();
		// A reference must name a handle cached by an earlier object in this parse.
		Assert.assertTrue(cache.containsKey(handle));

		return cache.get(handle);
	}
}
