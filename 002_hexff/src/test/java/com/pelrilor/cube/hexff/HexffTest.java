/*
 * Round-trip tests for Hexff. A sample dict holding every item kind is written as XML and as
 * binary, parsed back, and compared after canonical turns arrays into lists. Other tests check
 * that an XMLWriter keeps no state between files, that write failures surface as HexffException,
 * and that Binary2XML output parses to the same data. They also check that the test.point formats
 * validate and upgrade fields, and how the binary reader treats a failing inner item and broken
 * streams. loadPointFormats must run before any test, since the Point formats come from the
 * /points resource.
 */
package com.pelrilor.cube.hexff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelrilor.cube.hexff.core.FormatLoader;
import com.pelrilor.cube.hexff.io.Binary2XML;
import com.pelrilor.cube.hexff.io.XMLWriter;
import com.pelrilor.cube.hexff.util.python.PythonExpression;
import com.pelrilor.cube.hexff.util.python.PythonScript;
import com.pelrilor.cube.util.python.PythonUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.python.core.Py;
import org.python.core.PySystemState;

public class HexffTest {

	private static final Hexff HEXFF = Hexff.getInstance();

	@BeforeClass
	public static void loadPointFormats() throws Exception {
		// getResource returns null when the /points folder is absent, and the test class then
		// fails here.
		FormatLoader.loadFormats("test.points", new File(HexffTest.class.getResource("/points").toURI()));
	}

	/** a dict of every kind of item that both writers handle */
	private static Map sample() {
		// The same Point instance is placed twice in points, so each format must restore it as one
		// object through a handle reference.
		Point p = new Point(3, "three");
		Map map = new LinkedHashMap();
		map.put("ints", new int[] { 1, -2, 3 });
		map.put("shorts", new short[] { 4, -5 });
		map.put("bytes", new byte[] { 6, -7 });
		map.put("longs", new long[] { 1L << 40 });
		map.put("floats", new float[] { 1.5f, -0.25f });
		map.put("doubles", new double[] { 2.25, 1e-7 });
		map.put("bools", new boolean[] { true, false, true });
		map.put("nested", new int[][] { { 1 }, { 2, 3 } });
		map.put("strings", new String[] { "a", "b" });
		map.put("items", new ArrayList(Arrays.asList(new Object[] { Integer.valueOf(8), Long.valueOf(9), Float.valueOf(0.5f),
				Double.valueOf(4.5), Boolean.TRUE, Byte.valueOf((byte) 1), Short.valueOf((short) -10), null, "", "plain" })));
		map.put("points", new ArrayList(Arrays.asList(new Object[] { p, p })));
		map.put("chars", new char[] { 'h', '<', '&' });
		map.put("char", Character.valueOf('c'));
		map.put("boxed", new Character[] { Character.valueOf('x') });
		// Holds <, & and the sequence ]]>, which XML text must escape and a CDATA section cannot
		// contain as is.
		map.put("markup", "<a & b>\nif x[y[0]]> 1");
		// 40000 é chars take 80000 UTF bytes, above the 65535 that one writeUTF allows, so
		// BinaryWriter writes this as a long string of two parts.
		map.put("long", "é".repeat(40000));
		return map;
	}

	@Test
	public void writesAndParsesXmlAndBinary() throws Exception {
		Map sample = sample();

		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		HEXFF.write(sample, xml);
		Map fromXml = (Map) HEXFF.parse(new ByteArrayInputStream(xml.toByteArray()));
		// canonical turns maps into HashMaps, so entry order does not matter, and arrays into
		// lists, so their contents are compared.
		assertEquals(canonical(sample), canonical(fromXml));
		List points = (List) fromXml.get("points");
		// Equal is not enough here: both entries must be the very same instance.
		assertSame(points.get(0), points.get(1));

		ByteArrayOutputStream binary = new ByteArrayOutputStream();
		HEXFF.writeBinary(sample, binary);
		// With "auto", the same call is given binary bytes here and XML bytes below, and both must
		// yield the sample.
		Map fromBinary = (Map) HEXFF.parse(new BufferedInputStream(new ByteArrayInputStream(binary.toByteArray())), "auto");
		assertEquals(canonical(sample), canonical(fromBinary));
		points = (List) fromBinary.get("points");
		assertSame(points.get(0), points.get(1));

		Object xmlAuto = HEXFF.parse(new BufferedInputStream(new ByteArrayInputStream(xml.toByteArray())), "auto");
		assertEquals(canonical(sample), canonical(xmlAuto));
	}

	@Test
	public void anXmlWriterStartsEachFileAfresh() throws Exception {
		XMLWriter writer = new XMLWriter(HEXFF.getFormatManager());
		Point p = new Point(1, "one");
		// The first output is discarded. The second file, from the same writer, must still hold
		// the whole Point rather than a reference to a handle from the first file.
		writer.write(new ByteArrayOutputStream(), p);
		ByteArrayOutputStream second = new ByteArrayOutputStream();
		writer.write(second, p);
		assertEquals(p, HEXFF.parse(new ByteArrayInputStream(second.toByteArray())));
	}

	@Test
	public void aFailedWriteIsNotShownAsSuccess() throws Exception {
		try {
			HEXFF.write(new Point(1, "one"), new OutputStream() {
				public void write(int b) throws IOException {
					throw new IOException("disk full");
				}
			});
			// fail throws an AssertionError, which the catch below does not take, so the test
			// fails only if write returns normally.
			fail("a failed write was shown as success");
		} catch (HexffException expected) {
		}
	}

	@Test
	public void binary2XmlPrintsWhatXmlReaderParses() throws Exception {
		Map sample = sample();
		ByteArrayOutputStream binary = new ByteArrayOutputStream();
		HEXFF.writeBinary(sample, binary);

		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		new Binary2XML().convert(new ByteArrayInputStream(binary.toByteArray()), xml);
		assertEquals(canonical(sample), canonical(HEXFF.parse(new ByteArrayInputStream(xml.toByteArray()))));
	}

	@Test
	public void formatsValidateAndUpgradeData() throws Exception {
		// The object XML up to the version attribute value. Each case appends a version and
		// fields.
		String head = "<hexff version=\"1.0\"><object type=\"test.point\" version=\"";
		PythonUtil.setArgv(new String[] { "caller.py" });
		PySystemState callers = Py.getSystemState();
		// Version 1.0 data holds only x. The expected label p7 shows the format derives the label
		// from x when it upgrades the data.
		assertEquals(new Point(7, "p7"), parse(head + "1.0\" handle=\"0\"><key>x</key><int>7</int></object></hexff>"));
		assertEquals(new Point(7, "seven"),
				parse(head + "2.0\" handle=\"0\"><key>x</key><int>7</int><key>label</key><string>seven</string></object></hexff>"));
		assertSame("the validation code kept the caller's sys", callers, Py.getSystemState());
		// Version 2.0 data is refused when label is absent, when x is -1, or when x is a string.
		assertRefused(head + "2.0\" handle=\"0\"><key>x</key><int>7</int></object></hexff>");
		assertRefused(head + "2.0\" handle=\"0\"><key>x</key><int>-1</int><key>label</key><string>m</string></object></hexff>");
		assertRefused(head + "2.0\" handle=\"0\"><key>x</key><string>7</string><key>label</key><string>m</string></object></hexff>");
		// No object precedes the reference, so handle 4 is unknown.
		assertRefused("<hexff version=\"1.0\"><reference handle=\"4\"/></hexff>");
	}

	@Test
	public void binaryReaderKeepsAFailedInnerItemAsNullButRefusesABrokenStream() throws Exception {
		ByteArrayOutputStream binary = new ByteArrayOutputStream();
		HEXFF.writeBinary(new ArrayList(Arrays.asList(new Object[] { "kept", new Point(1, "one") })), binary);
		byte[] bytes = binary.toByteArray();

		// A new Hexff instance is used instead of HEXFF. The string is expected to survive while
		// the Point comes back as null, and the parse as a whole still succeeds.
		List list = (List) new Hexff().parseBinary(new ByteArrayInputStream(bytes));
		assertEquals(Arrays.asList(new Object[] { "kept", null }), list);

		try {
			// Six bytes are the 2-byte magic, the 2-byte version, the list tag and one byte of the
			// list's 4-byte count, so the stream ends inside the count.
			HEXFF.parseBinary(new ByteArrayInputStream(Arrays.copyOf(bytes, 6)));
			fail("a truncated stream was parsed");
		} catch (HexffException expected) {
		}
		// Zeroing the first byte breaks the magic, and the reader must report it as an invalid
		// header.
		bytes[0] = 0;
		try {
			HEXFF.parseBinary(new ByteArrayInputStream(bytes));
			fail("a stream without the magic was parsed");
		} catch (HexffException expected) {
			assertEquals("invalid header", expected.getMessage());
		}
	}

	@Test
	public void pythonValuesAndMainPrintingTheFormats() throws Exception {
		assertEquals(Integer.valueOf(3), new PythonExpression("1 + 2").getValue());
		assertEquals(Integer.valueOf(42), new PythonScript("y = 6 * 7", "y").getValue());

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Main's printing is captured. The finally block restores System.out even if main throws.
		System.setOut(new PrintStream(printed));
		try {
			Hexff.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// The captured output is the failure message, so a failing run shows what main printed.
		assertTrue(printed.toString(), printed.toString().contains("system.fileformat=[2.0]"));
	}

	private static Object parse(String xml) throws HexffException {
		return HEXFF.parse(new ByteArrayInputStream(xml.getBytes()));
	}

	private static void assertRefused(String xml) {
		try {
			parse(xml);
			fail("parsed: " + xml);
		} catch (HexffException expected) {
		}
	}

	/** arrays as lists, so that equals compares contents */
	static Object canonical(Object o) {
		// Arrays and lists both become ArrayLists and maps become HashMaps, recursively, so equals
		// compares contents. For example, the written int[] {1, -2, 3} and the parsed one both
		// become [1, -2, 3]. Other values use their own equals, so Points compare by x and label.
		if (o != null && o.getClass().isArray()) {
			List list = new ArrayList();
			for (int i = 0; i < Array.getLength(o); i++)
				list.add(canonical(Array.get(o, i)));
			return list;
		}
		if (o instanceof List) {
			List list = new ArrayList();
			for (Iterator i = ((List) o).iterator(); i.hasNext();)
				list.add(canonical(i.next()));
			return list;
		}
		if (o instanceof Map) {
			Map map = new HashMap();
			for (Iterator i = ((Map) o).entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				map.put(e.getKey(), canonical(e.getValue()));
			}
			return map;
		}
		return o;
	}
}
