/*
 * Writes an object graph as UTF-8 XML under a root hexff element. writeItem picks an encoding from
 * the runtime type of each value. Null, boxed primitives and strings become single tags, and
 * primitive arrays become one-line elements. Maps and lists with no registered format become dict
 * and list, other arrays become array, and everything else is written as an object through its
 * file format's serializer. Each such object gets a handle in an identity cache before its fields
 * are written, so a later or cyclic occurrence of the same instance is written as a reference. The
 * level string carries indentation and is grown and shrunk in pairs guarded by finally blocks.
 */
package com.pelrilor.cube.hexff.io;

import com.pelrilor.cube.hexff.HexffException;
import com.pelrilor.cube.hexff.core.IFileFormat;
import com.pelrilor.cube.hexff.core.IFormatManager;
import com.pelrilor.cube.hexff.core.ISerializer;
import com.pelrilor.cube.hexff.core.StringMap;
import com.pelrilor.cube.hexff.core.Version;
import com.pelrilor.cube.util.Assert;
import com.pelrilor.cube.util.Basics;
import com.pelrilor.cube.util.Debug;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class XMLWriter implements IWriter {

    private IFormatManager formatManager;
    /**
     * Set only while write runs; cleared after a successful write.
     */
    private PrintWriter w;
    /**
     * Indent prefix: four spaces per nesting depth.
     */
    private String level = "";
    /**
     * Maps each written object, by identity, to its Integer handle, so two equal but distinct
     * instances get separate handles.
     */
    private IdentityHashMap cache = new IdentityHashMap();
    private int nextHandle;

    public XMLWriter(IFormatManager formatManager) {
        this.formatManager = formatManager;
    }

    /**
     * Resets the cache and the handle counter, so every call numbers objects from 0 and never
     * refers to objects from an earlier call. HexffException passes through unchanged, and any
     * other failure is logged and rewrapped with only its message.
     */
    public void write(OutputStream stream, Object object) throws HexffException {
        cache = new IdentityHashMap();
        nextHandle = 0;
        try {
            w = new PrintWriter(new BufferedWriter(new OutputStreamWriter(stream, "UTF-8")));
            println("<hexff version=\"1.0\">");
            writeItem(object);
        } catch (HexffException h) {
            throw h;
        } catch (Throwable e) {
            Debug.printStackTrace(e);
            throw new HexffException(e.getMessage());
        }
        // Reached only when writeItem completed without throwing.
        println("</hexff>");
        w.close();
        // PrintWriter never throws IOException; checkError reports whether any earlier print,
        // flush or close failed.
        if (w.checkError()) {
            throw new HexffException("unable to write the xml");
        }
        w = null;
    }

    /**
     * The handle is taken and cached before the fields are written, so a field pointing back to o
     * becomes a reference. The first object gets handle 0, and an object nested in its fields gets
     * handle 1. Fields are written in the order of the format's keys. Serializer entries with no
     * format key are dropped, and a format key the serializer did not supply throws.
     */
    private void writeObject(Object o) throws HexffException {
        IFileFormat fileFormat = getFileFormat(o);
        StringMap format = fileFormat.getFormat();
        ISerializer serializer = fileFormat.getSerializer();
        String id = fileFormat.getId();
        Version version = fileFormat.getVersion();

        int handle = nextHandle++;
        cache.put(o, Basics.newInteger(handle));
        
        println("<object type=" + quote(id) + " version=" + quote(version) + " handle=" + quote(handle) + ">");
        incrLevel();
        try {
            Map<String, Object> fields = serializer.getFields(o);
            for (String key : (Set<String>) format.keySet()) {
                if (!fields.containsKey(key)) {
                    throw new HexffException("unable to write " + id + ".  missing key: " + key);
                }
                writeKey(key, fields.get(key));
            }
        } finally {
            // Restores indentation even when a field fails to write.
            decrLevel();
        }
        println("</object>");
    }

    /**
     * Only reached when writeItem found o in the cache.
     */
    private void writeReference(Object o) {
        Assert.assertTrue(cache.containsKey(o));
        int handle = Basics.toInt(cache.get(o));
        println("<reference handle="+quote(handle)+"/>");
    }

    /**
     * Wraps the value's toString in double quotes as is; for example, a version prints as its
     * toString between quotes.
     */
    private String quote(Object o) {
        return "\"" + o + "\"";
    }

    /**
     * For example, 7 becomes "7" including the quote characters.
     */
    private String quote(int i) {
        return '"' + String.valueOf(i) + '"';
    }

    // wrap in CDATA if the text contains special symbols; a "]]>" in it is split over two sections
    private String cdata(Object o) {
        // For example, a]]>b becomes <![CDATA[a]]]]><![CDATA[>b]]>, which reads back as a]]>b. abc
        // has no special symbols and is returned unchanged.
        String str = o.toString();
        if(hasSpecialSymbols(str)) return "<![CDATA[" + str.replace("]]>", "]]]]><![CDATA[>") + "]]>";
        else return str;
    }
    
    /**
     * Characters that force CDATA wrapping; newline is included, so multi-line text is wrapped
     * too.
     */
    private static char[] SPECIAL_SYMBOLS = new char[] {'<', '>', '&', '\n'};
    
    private boolean hasSpecialSymbols(String str)
    {
        for(int i = 0 ; i < SPECIAL_SYMBOLS.length ; i++)
        {
            if(str.indexOf(SPECIAL_SYMBOLS[i]) >= 0) return true;
        }
        
        return false;
    }

    /**
     * Writes each entry as a key tag followed by its value, in the map's iteration order. A key
     * that is not a String throws ClassCastException, which write rewraps. Maps are not cached, so
     * the same map reached twice is written out twice.
     */
    private void writeStringMap(Map map) throws HexffException {
        println("<dict>");
        incrLevel();
        try {
            for (Object key : map.keySet()) {
                writeKey((String) key, map.get(key));
            }
        } finally {
            decrLevel();
        }
        println("</dict>");
    }

    /**
     * Elements are written by index, in list order, at one deeper indent.
     */
    private void writeList(List list) throws HexffException {
        println("<list>");
        incrLevel();
        try {
            int n = list.size();
            for (int i = 0; i < n; i++) {
                writeItem(list.get(i));
            }
        } finally {
            decrLevel();
        }
        println("</list>");
    }

    /**
     * The key goes through cdata, and its value follows at the same indent.
     */
    private void writeKey(String key, Object value) throws HexffException {
        printTag("key", cdata(key));
        writeItem(value);
    }

    /**
     * Writes the whole array on one line with one digit per element, so {true, false, true} gives
     * size="3" and the content 101.
     */
    private void writeBooleanArray(boolean[] boolArray) throws HexffException {
        w.print(level);
        w.print("<booleanarray size=" + quote(boolArray.length) + ">");

        StringBuffer sb = new StringBuffer(boolArray.length);
        for (int i = 0; i < boolArray.length; i++) sb.append(boolArray[i] ? '1' : '0');
        w.print(sb.toString());

        w.println("</booleanarray>");
    }

    /**
     * Each value is followed by a space, so {1, 2} gives the content "1 2 ", and an empty array
     * gives just the tags.
     */
    private void writeIntArray(int[] intArray) throws HexffException {
        w.print(level);
        w.print("<intarray size=" + quote(intArray.length) + ">");
        for (int i = 0; i < intArray.length; i++) {
            w.print(intArray[i]);
            w.print(" ");
        }
        w.println("</intarray>");
    }

    /**
     * Same layout as the int array: each value followed by a space.
     */
    private void writeShortArray(short[] shortArray) throws HexffException {
        w.print(level);
        w.print("<shortarray size=" + quote(shortArray.length) + ">");
        for (int i = 0; i < shortArray.length; i++) {
            w.print(shortArray[i]);
            w.print(" ");
        }
        w.println("</shortarray>");
    }

    /**
     * Each char goes through cdata on its own with no separator, so {'a', '<'} gives
     * a<![CDATA[<]]>.
     */
    private void writeCharArray(char[] charArray) throws HexffException {
        w.print(level);
        w.print("<chararray size=" + quote(charArray.length) + ">");
        for (int i = 0; i < charArray.length; i++) {
            w.print(cdata(charArray[i]));
        }
        w.println("</chararray>");
    }

    /**
     * Same layout as the int array: each value followed by a space.
     */
    private void writeLongArray(long[] longArray) throws HexffException {
        w.print(level);
        w.print("<longarray size=" + quote(longArray.length) + ">");
        for (int i = 0; i < longArray.length; i++) {
            w.print(longArray[i]);
            w.print(" ");
        }
        w.println("</longarray>");
    }

    /**
     * Values print through Java's float formatting, so 1.5f gives 1.5 and NaN gives NaN.
     */
    private void writeFloatArray(float[] floatArray) throws HexffException {
        w.print(level);
        w.print("<floatarray size=" + quote(floatArray.length) + ">");
        for (int i = 0; i < floatArray.length; i++) {
            w.print(floatArray[i]);
            w.print(" ");
        }
        w.println("</floatarray>");
    }

    /**
     * Same layout as the float array, using double formatting.
     */
    private void writeDoubleArray(double[] doubleArray) throws HexffException {
        w.print(level);
        w.print("<doublearray size=" + quote(doubleArray.length) + ">");
        for (int i = 0; i < doubleArray.length; i++) {
            w.print(doubleArray[i]);
            w.print(" ");
        }
        w.println("</doublearray>");
    }

    /**
     * The order of the checks matters. Boxed values, strings, primitive arrays, and maps and lists
     * without a format are matched before the cache lookup, so they are never written as
     * references. A Map or List that has a registered format falls through to the object path.
     */
    private void writeItem(Object o) throws HexffException {
        if (o == null) {
            // Null becomes an empty none element.
            printTag("none", "");
        } else if (o instanceof Character) {
            printTag("char", cdata(o));
        } else if (o instanceof String) {
            printTag("string", cdata(o));
        } else if (o instanceof Integer) {
            // Numbers and booleans use toString, so Long 5 becomes <long>5</long>.
            printTag("int", o);
        } else if (o instanceof Byte) {
            printTag("byte", o);
        } else if (o instanceof Short) {
            printTag("short", o);
        } else if (o instanceof Long) {
            printTag("long", o);
        } else if (o instanceof Float) {
            printTag("float", o);
        } else if (o instanceof Double) {
            printTag("double", o);
        } else if (o instanceof Boolean) {
            printTag("boolean", o);
        } else if (o instanceof boolean[]) {
            writeBooleanArray((boolean[]) o);
        } else if (o instanceof int[]) {
            writeIntArray((int[]) o);
        } else if (o instanceof short[]) {
            writeShortArray((short[]) o);
        } else if (o instanceof char[]) {
            writeCharArray((char[]) o);
        } else if (o instanceof long[]) {
            writeLongArray((long[]) o);
        } else if (o instanceof float[]) {
            writeFloatArray((float[]) o);
        } else if (o instanceof double[]) {
            writeDoubleArray((double[]) o);
        } else if (o instanceof Map && !hasFileFormat(o)) {
            writeStringMap((Map) o);
        } else if (o instanceof List && !hasFileFormat(o)) {
            writeList((List) o);
        } else if (o.getClass().isArray()) {
            writeArray(o);
        } else if (cache.containsKey(o)) {
            writeReference(o);
        } else {
            writeObject(o);
        }
    }

    /**
     * Takes the type name from the format manager for the array class. Each element is dispatched
     * through writeItem, so the rows of an int[][] are written as intarray elements.
     */
    private void writeArray(Object o) throws HexffException {
        int n = Array.getLength(o);
        String type = formatManager.getType(o.getClass());
        println("<array type=" + quote(type) + " length=" + quote(n) + ">");
        incrLevel();
        try {
            for (int i = 0; i < n; i++) {
                writeItem(Array.get(o, i));
            }
        } finally {
            decrLevel();
        }
        println("</array>");
    }

    /**
     * Builds a name recursively: for String[][] it returns the format id of String followed by
     * [][].
     */
    private String getType(Class klass) {
        if (klass.isArray()) {
            return getType(klass.getComponentType()) + "[]";
        } else {
            return formatManager.findFormatId(klass);
        }
    }

    /**
     * Puts the whole element on one line at the current indent. The content is inserted as given,
     * so callers that need escaping pass it through cdata first.
     */
    private void printTag(String tag, Object o) {
        w.println(level + "<" + tag + ">" + o + "</" + tag + ">");
    }

    private void println(Object o) {
        w.println(level + o);
    }

    private void print(Object o) {
        w.print(level + o);
    }

    private void incrLevel() {
        level += "    ";
    }

    /**
     * Drops four characters. It must pair with incrLevel, because at an empty level substring(4)
     * throws.
     */
    private void decrLevel() {
        level = level.substring(4);
    }

    private boolean hasFileFormat(Object o) {
        return formatManager.findFormatId(o) != null;
    }

    /**
     * Fails with the class name when no format id is found; otherwise fetches the format by id.
     */
    private IFileFormat getFileFormat(Object o) throws HexffException {
        String id = formatManager.findFormatId(o);
        if (id == null) {
            throw new HexffException("unable to find file format for " + o.getClass().getName());
        }
        return formatManager.getFileFormat(id);
    }
}
