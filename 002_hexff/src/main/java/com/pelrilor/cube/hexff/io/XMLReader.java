/*
 * Parses a hexff XML document into Java values. The root must be a hexff element holding exactly
 * one item element. readItem turns each element into a value by its tag, recursing through dict,
 * list, array and object children. Objects are built by the IFormatManager from their type,
 * version and field dict, then stored in cache under their handle attribute, so a later reference
 * element returns that same instance. cache is created at the start of each parse and dropped at
 * its end.
 */
package com.pelrilor.cube.hexff.io;

import com.pelrilor.cube.hexff.HexffException;
import com.pelrilor.cube.hexff.core.IFileFormat;
import com.pelrilor.cube.hexff.core.IFormatManager;
import com.pelrilor.cube.hexff.core.StringMap;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the XML form of hexff, as XMLWriter writes it and Binary2XML prints it.
 */
public class XMLReader implements IReader {

	private IFormatManager formatManager;

	/**
	 * objects read so far, by handle
	 */
	private HashMap cache;

	public XMLReader(IFormatManager formatManager) {
		this.formatManager = formatManager;
	}

	public Object parse(InputStream input) throws HexffException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Coalescing merges CDATA into the surrounding text, so getTextContent returns a
			// string's whole text whether it was written as CDATA or escaped.
			factory.setCoalescing(true);
			factory.setIgnoringComments(true);
			// A document with a DOCTYPE fails to parse, so no entity declaration is ever expanded
			// into item text.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			root = builder.parse(input).getDocumentElement();
		} catch (Exception e) {
			throw new HexffException("unable to parse xml : " + e.getMessage(), e);
		}
		if (!root.getTagName().equals("hexff"))
			throw new HexffException("not a hexff document : " + root.getTagName());

		List items = getChildren(root);
		// An empty hexff element reports 0 items, and two sibling items report 2; both are
		// rejected.
		if (items.size() != 1)
			throw new HexffException("hexff holds " + items.size() + " items, expected 1");

		cache = new HashMap();
		try {
			return readItem((Element) items.get(0));
		} catch (HexffException e) {
			throw e;
		} catch (Exception e) {
			throw new HexffException("unable to parse : " + e.getMessage(), e);
		} finally {
			// Runs on failure too, so the next parse never sees handles from this one.
			cache = null;
		}
	}

	private Object readItem(Element e) throws HexffException {
		String tag = e.getTagName();
		String text = e.getTextContent();
		// Tag names are matched exactly. Number and boolean text is trimmed, and any boolean text
		// other than true, in any case, gives false. String text is kept as is, whitespace
		// included. char takes the first character even if it is whitespace, and empty char text
		// throws, which parse wraps.
		if (tag.equals("none"))
			return null;
		else if (tag.equals("char"))
			return Character.valueOf(text.charAt(0));
		else if (tag.equals("string"))
			return text;
		else if (tag.equals("int"))
			return Integer.valueOf(text.trim());
		else if (tag.equals("byte"))
			return Byte.valueOf(text.trim());
		else if (tag.equals("short"))
			return Short.valueOf(text.trim());
		else if (tag.equals("long"))
			return Long.valueOf(text.trim());
		else if (tag.equals("float"))
			return Float.valueOf(text.trim());
		else if (tag.equals("double"))
			return Double.valueOf(text.trim());
		else if (tag.equals("boolean"))
			return Boolean.valueOf(text.trim());
		else if (tag.equals("booleanarray")) {
			// Digits with no separators, where any character but '0' means true, so "101" gives
			// {true, false, true}. This branch and chararray are tested before the general array
			// branch, which splits its text on whitespace.
			String digits = text.trim();
			boolean[] array = new boolean[digits.length()];
			for (int i = 0; i < array.length; i++)
				array[i] = digits.charAt(i) != '0';
			return array;
		} else if (tag.equals("chararray"))
			return text.toCharArray();
		else if (tag.endsWith("array") && !tag.equals("array"))
			return readPrimitiveArray(tag, text);
		else if (tag.equals("dict"))
			return readDict(e);
		else if (tag.equals("list")) {
			// Children are read in document order, and each may be any item, including null for
			// none.
			List items = getChildren(e);
			List list = new ArrayList(items.size());
			for (int i = 0; i < items.size(); i++)
				list.add(readItem((Element) items.get(i)));
			return list;
		} else if (tag.equals("array"))
			return readArray(e);
		else if (tag.equals("object"))
			return readObject(e);
		else if (tag.equals("reference")) {
			// An empty or non-numeric handle attribute throws NumberFormatException, which parse
			// wraps.
			Integer handle = Integer.valueOf(e.getAttribute("handle"));
			// The handle must belong to an object already read earlier in document order. A
			// reference with handle 4 in a document with no objects fails here.
			if (!cache.containsKey(handle))
				throw new HexffException("unknown handle : " + handle);
			return cache.get(handle);
		}
		// Also reached by a key element found outside a dict.
		throw new HexffException("unknown item : " + tag);
	}

	private Object readPrimitiveArray(String tag, String text) throws HexffException {
		// formatManager maps the tag to an array class, and its component type picks the parser
		// below. Any component type not matched before the last branch is parsed as double.
		Class componentType = formatManager.getTypeClass(tag).getComponentType();
		String trimmed = text.trim();
		// Blank text gives a zero-length array. Splitting an empty string would instead give one
		// empty value, which fails to parse.
		String[] values = trimmed.length() == 0 ? new String[0] : trimmed.split("\\s+");
		Object array = Array.newInstance(componentType, values.length);
		for (int i = 0; i < values.length; i++) {
			String v = values[i];
			if (componentType == int.class)
				Array.setInt(array, i, Integer.parseInt(v));
			else if (componentType == short.class)
				Array.setShort(array, i, Short.parseShort(v));
			else if (componentType == byte.class)
				Array.setByte(array, i, Byte.parseByte(v));
			else if (componentType == long.class)
				Array.setLong(array, i, Long.parseLong(v));
			else if (componentType == float.class)
				Array.setFloat(array, i, Float.parseFloat(v));
			else
				Array.setDouble(array, i, Double.parseDouble(v));
		}
		return array;
	}

	private StringMap readDict(Element e) throws HexffException {
		List items = getChildren(e);
		StringMap map = new StringMap(items.size() / 2);
		// Children alternate key and value. The bound i + 1 drops a trailing key with no value, so
		// three children give one entry.
		for (int i = 0; i + 1 < items.size(); i += 2) {
			Element key = (Element) items.get(i);
			// Key text is used untrimmed as the map key.
			if (!key.getTagName().equals("key"))
				throw new HexffException("expected key, found " + key.getTagName());
			map.put(key.getTextContent(), readItem((Element) items.get(i + 1)));
		}
		return map;
	}

	private Object readArray(Element e) throws HexffException {
		// The type attribute names the array class. Array.set unboxes each read value when the
		// component type is primitive.
		Class componentType = formatManager.getTypeClass(e.getAttribute("type")).getComponentType();
		List items = getChildren(e);
		Object array = Array.newInstance(componentType, items.size());
		for (int i = 0; i < items.size(); i++)
			Array.set(array, i, readItem((Element) items.get(i)));
		return array;
	}

	private Object readObject(Element e) throws HexffException {
		String type = e.getAttribute("type");
		String version = e.getAttribute("version");
		// The fields are read before the object exists, and the object is cached only afterwards.
		// A reference to its own handle inside its fields therefore fails as unknown.
		Map fields = readDict(e);
		IFileFormat format = formatManager.getFileFormat(type, version);
		Object object = formatManager.createObject(format, fields);
		// The handle is taken from the attribute, not counted, so handles need not be consecutive.
		// It must, however, come before any reference to it.
		cache.put(Integer.valueOf(e.getAttribute("handle")), object);
		return object;
	}

	private static List getChildren(Element e) {
		List children = new ArrayList();
		// Only element nodes count, so indentation text and, with comments ignored, comments do
		// not affect the item count.
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE)
				children.add(n);
		}
		return children;
	}
}
