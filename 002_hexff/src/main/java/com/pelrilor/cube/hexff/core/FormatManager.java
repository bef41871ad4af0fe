/*
 * Keeps a registry of file formats, grouped by id, with each id holding its versions in version
 * order. A lookup by id alone returns the highest version, and a lookup by id and version returns
 * that exact one; either way a format is initialized through FormatLoader the first time it is
 * fetched. createObject validates a data map against the given format and runs its chain of
 * upgrade scripts on the map in place. It then builds the object with the serializer of the latest
 * version. getType and getTypeClass translate between Java classes and type names, falling back to
 * registered format ids for other classes.
 */
package com.pelrilor.cube.hexff.core;

import com.pelrilor.cube.hexff.HexffException;
import com.pelrilor.cube.util.Assert;
import com.pelrilor.cube.util.Debug;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Manages file formats
 * 
 *
 */
public class FormatManager implements IFormatManager 
{
    /**
     * maps format id to list of formats
     */
    private HashMap formatMap;

    public FormatManager()
    {
        // Keys are format id strings and values are FormatList instances, one per id, created on
        // first registration.
        formatMap = new HashMap();
    }

    /**
     * A FormatList is created the first time an id is seen. Registering a second format with the
     * same id and an equal version replaces the earlier one.
     */
    public void registerFileFormat(IFileFormat format)
    {
        String id = format.getId();
        FormatList list = (FormatList)formatMap.get(id);
        if (list == null)
        {
            list = new FormatList(id);
            formatMap.put(id, list);
        }
        list.addFileFormat(format);
    }

    /**
     * The given Class C should declare a FORMAT_ID static member variable
     */
    public String findFormatId(Object obj)
    {
        // Resolves by the object's runtime class, so a null argument throws NullPointerException.
        return findFormatId(obj.getClass());
    }

    /**
     * The given Class C should declare a FORMAT_ID static member variable
     */
    public String findFormatId(Class klass)
    {
        String formatId = null;
        try
        {
            // getField sees only public fields, inherited ones included. get(null) works only for
            // a static field: an instance field throws NullPointerException, and a non-String
            // value fails the cast. Any such failure falls through to the class-hierarchy search.
            Field field = klass.getField("FORMAT_ID");
            field.setAccessible(true);
            formatId = (String)field.get(null);
        }
        catch (Exception ex)
        {
            formatId = findFormatIdOfClass(klass);
        }
        // Even an id read from FORMAT_ID is returned only if a format is registered under it;
        // otherwise the result is null.
        return hasFileFormat(formatId) ? formatId : null;
    }

    /**
     * Searches depth first: the class's own name, then the whole superclass chain, then each
     * directly declared interface in order. For class B extends A implements I, with nothing
     * registered as "B", every name on A's chain is tried before I. Interfaces have a null
     * superclass, which ends their branch at the null check.
     */
    private String findFormatIdOfClass(Class klass)
    {
        if (klass == null)
            return null;
        String id = klass.getName();
        if (hasFileFormat(klass.getName()))
            return id;
        else if (klass.equals(Object.class))
            return null;
        id = findFormatIdOfClass(klass.getSuperclass());
        if (id != null)
        {
            return id;
        }
        Class[] interfaces = klass.getInterfaces();
        for (int i = 0; i < interfaces.length; i++)
        {
            id = findFormatIdOfClass(interfaces[i]);
            if (id != null)
                return id;
        }
        return null;
    }

    /**
     * Builds "id:version" to filename entries, for example "mesh:1.2", for every format whose
     * module equals the argument. Formats with a null module never match. Fetching each version
     * through getFileFormat initializes every registered format as a side effect.
     */
    public HashMap getFormatDict(String module)
    {
        HashMap formatDict = new HashMap();
        Iterator it = formatMap.values().iterator();
        while (it.hasNext())
        {
            FormatList formatList = (FormatList)it.next();
            List versions = formatList.getVersions();
            String id = formatList.id;
            for (int i = 0, n = versions.size(); i < n; i++)
            {
                Version version = (Version)versions.get(i);
                FileFormat format = (FileFormat)formatList.getFileFormat(version);
                if (format.module != null && format.module.equals(module))
                    formatDict.put(id + ":" + version, format.filename);
            }
        }
        return formatDict;
    }

    public boolean hasFileFormat(String id)
    {
        return formatMap.containsKey(id);
    }

    public IFileFormat getFileFormat(String id,
                                     String version)
    {
        Version ver = null;
        try
        {
            // Any failure becomes a RuntimeException naming only the id. This covers a version
            // string that Version cannot parse, an unknown id and an unknown version.
            ver = new Version(version);
            return getFileFormat(id, ver);
        }
        catch (Exception ex)
        {
            throw new RuntimeException("Unknown file format " + id);
        }
    }

    public IFileFormat getFileFormat(String id,
                                     Version version)
            throws HexffException
    {
        FormatList list = getFormatList(id);
        // The version map is a TreeMap, so this presence check matches by Version.compareTo. The
        // check also keeps FormatList from being asked for a version it lacks.
        if (!list.map.containsKey(version))
            throw new HexffException("Unknown file format : " + id + " " + version);
        return list.getFileFormat(version);
    }

    public IFileFormat getFileFormat(String id)
            throws HexffException
    {
        FormatList list = getFormatList(id);
        // Returns the highest version, initialized if needed.
        return list.getFileFormat();
    }

    private FormatList getFormatList(String id)
            throws HexffException
    {
        if (!formatMap.containsKey(id))
            throw new HexffException("Unknown file format : " + id);
        FormatList list = (FormatList)formatMap.get(id);
        return list;
    }

    public Object createObject(IFileFormat format,
                               Map data)
            throws HexffException
    {
        // Only the id is kept, because the format object itself is replaced after upgrading.
        // Validation runs against the version the data claims to be, before any upgrade script
        // touches it.
        String id = format.getId();
        validateData(format, data);
        upgradeData(format, data);
        format = getFileFormat(id);
        // it is possible for data format to change after upgrading
        // so create object based on latest format
        ISerializer serializer = format.getSerializer();
        Object object = serializer.createObject(data);
        return object;
    }

    private void upgradeData(IFileFormat format,
                             Map data)
            throws HexffException
    {
        // The upgrade map carries "version", the target version string, and "code", a Python
        // script that rewrites the map bound as "data".
        Map upgrade = format.getUpgrade();
        if (upgrade == null)
            return;
        String version = (String)upgrade.get("version");
        String code = (String)upgrade.get("code");
        try
        {
            Hython.executePythonScript(code,
                                       "data", data);
        }
        catch (HexffException e)
        {
            // The script's own error message is replaced by a generic one.
            throw new HexffException("Upgrade failed.");
        }
        IFileFormat newFormat = getFileFormat(format.getId(), version);
        // Recurses until it reaches a format with no upgrade entry. For example, if 1.0 upgrades
        // to "1.1" and 1.1 has no upgrade, the 1.0 script runs once and the second call returns.
        upgradeData(newFormat, data);
    }

    void validateData(IFileFormat format,
                      Map data)
            throws HexffException
    {
        // A new validator is made for each call, so its nesting depth starts fresh every time.
        FormatValidater validater = new FormatValidater(this);
        validater.validate(format, data);
    }

    // hexff supported types
    public String getType(Class C)
            throws HexffException
    {
        // Wrapper classes map to the primitive names, and any List or Map implementation maps to
        // "list" or "dict". Only primitive arrays get the "...array" names. Other arrays recurse
        // on their component type: String[][] gives "string[][]", and Integer[] gives "int[]", not
        // "intarray".
        if (C == Object.class)
            return "object";
        else if (C == Integer.class)
            return "int";
        else if (C == Short.class)
            return "short";
        else if (C == Byte.class)
            return "byte";
        else if (C == Long.class)
            return "long";
        else if (C == Float.class)
            return "float";
        else if (C == Double.class)
            return "double";
        else if (C == Boolean.class)
            return "boolean";
        else if (C == Character.class)
            return "char";
        else if (C == String.class)
            return "string";
        else if (List.class.isAssignableFrom(C))
            return "list";
        else if (Map.class.isAssignableFrom(C))
            return "dict";
        else if (C == int[].class)
            return "intarray";
        else if (C == short[].class)
            return "shortarray";
        else if (C == byte[].class)
            return "bytearray";
        else if (C == long[].class)
            return "longarray";
        else if (C == float[].class)
            return "floatarray";
        else if (C == double[].class)
            return "doublearray";
        else if (C == boolean[].class)
            return "booleanarray";
        else if (C == char[].class)
            return "chararray";
        else if (C.isArray())
            return getType(C.getComponentType()) + "[]";
        else
        {
            // Any other class must resolve through findFormatId to a registered id.
            String id = findFormatId(C);
            if (id == null)
                throw new HexffException("Unable to find format for " + C);
            return id;
        }
    }

    public Class getTypeClass(String typeName)
            throws HexffException
    {
        // Interning lets the == comparisons below match string literals, which are themselves
        // interned.
        typeName = typeName.intern();
        if (typeName == "object")
            return Object.class;
        else if (typeName == "int")
            return Integer.class;
        else if (typeName == "short")
            return Short.class;
        else if (typeName == "byte")
            return Byte.class;
        else if (typeName == "long")
            return Long.class;
        else if (typeName == "float")
            return Float.class;
        else if (typeName == "double")
            return Double.class;
        else if (typeName == "boolean")
            return Boolean.class;
        else if (typeName == "char")
            return Character.class;
        else if (typeName == "string")
            return String.class;
        else if (typeName == "list")
            return List.class;
        else if (typeName == "dict")
            return Map.class;
        else if (typeName == "intarray")
            return int[].class;
        else if (typeName == "shortarray")
            return short[].class;
        else if (typeName == "bytearray")
            return byte[].class;
        else if (typeName == "longarray")
            return long[].class;
        else if (typeName == "floatarray")
            return float[].class;
        else if (typeName == "doublearray")
            return double[].class;
        else if (typeName == "booleanarray")
            return boolean[].class;
        else if (typeName == "chararray")
            return char[].class;
        else if (typeName.endsWith("[]"))
        {
            String baseType = typeName.substring(0, typeName.length() - 2);
            // Strips one "[]" per level. "string[][]" leads to "string[]", then "string", which
            // gives String.class; it is then wrapped back up to String[] and String[][].
            return getArrayClass(getTypeClass(baseType));
        }
        else
        {
            // An unknown name throws HexffException. A known one yields the class of its highest,
            // now initialized, version.
            return getFileFormat(typeName).getKlass();
        }
    }

    /**
     * Builds the binary class name that Class.forName expects. String becomes
     * "[Ljava.lang.String;", while an array element such as int[] (named "[I") gets only a leading
     * "[", giving "[[I". On failure the stack trace is printed and null is returned.
     */
    private Class getArrayClass(Class elemClass)
    {
        String elemName = elemClass.getName();
        String arrayClassName;
        if (elemClass.isArray())
            arrayClassName = "[" + elemName;
        else
            arrayClassName = "[L" + elemName + ";";
        try
        {
            return Class.forName(arrayClassName);
        }
        catch (Exception ex)
        {
            Debug.printStackTrace(ex);
            return null;
        }
    }

    public String toString()
    {
        return formatMap.toString();
    }

    /**
     * Holds every registered version of one format id in a TreeMap keyed by Version, so key order
     * is numeric version order.
     */
    private static class FormatList
    {
        private TreeMap map;
        final String id;

        public FormatList(String id)
        {
            map = new TreeMap();
            this.id = id;
        }

        private List getVersions()
        {
            // Returns a copy of the keys in ascending version order.
            return new ArrayList(map.keySet());
        }

        public IFileFormat getFileFormat(Version version)
        {
            // The version must be present, since a missing key makes the initialization check fail
            // on null. getFileFormat(String, Version) checks for it first.
            ensureFileFormatIntialized(version);
            IFileFormat format = (IFileFormat)map.get(version);
            return format;
        }

        private void ensureFileFormatIntialized(Version version)
        {
            FileFormat format = (FileFormat)map.get(version);
            if (format.isInitialized())
                return;
            else
            {
                // The map is read again after loading, and the assertion fails if the format is
                // still not initialized.
                FormatLoader.initializeFormat(format);
                format = (FileFormat)map.get(version);
                Assert.assertTrue(format.isInitialized(),
                        "unable to initialize format " + format);
            }
        }

        public void addFileFormat(IFileFormat format)
        {
            map.put(format.getVersion(), format);
        }

        public IFileFormat getFileFormat()
        {
            // lastKey is the highest version. A list is never empty here, because it is created
            // only when its first format is added.
            return getFileFormat((Version)map.lastKey());
        }

        public String toString()
        {
            return map.keySet().toString();
        }
    }
}
