/*
 * Checks a data map against a format's declared structure and then runs the format's optional
 * Python validation script. The structure is a map from keys to descriptors. A descriptor is a
 * type name string, a one-element list meaning a list of that item type, or a nested map with the
 * same rules. Every failure reaches the caller as a HexffException.
 */
package com.pelrilor.cube.hexff.core;

import com.pelrilor.cube.hexff.HexffException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class FormatValidater
{
    private IFormatManager formatManager;

    FormatValidater(IFormatManager formatManager)
    {
        this.formatManager = formatManager;
    }

    void validate(IFileFormat format,
                  Map data)
            throws HexffException
    {
        // A format without a structure skips all checks, including its Python validation script.
        StringMap var = format.getFormat();
        if (var == null)
            return;
        debug("validating data for " + format.getId());
        // first validate json structure
        try
        {
            validateMap(var, data);
        }
        catch (Exception ex)
        {
            // Any failure during the structural pass, including cast errors from malformed
            // descriptors, is reported with the format id.
            throw new HexffException("validation failed for " + format.getId() +
                    " : " + ex.getMessage());
        }

        // validate json semantics
        validateData(format, data);

        debug("validation successful....");
    }

    private void validateObject(Object var,
                                Object data)
            throws HexffException
    {
        // Descriptors that are neither strings, lists nor maps accept any value.
        if (var instanceof String)
        {
            String type = (String)var;

            if (type.equals("object"))
                return;


            // The numeric and boolean names are tested before the null check, so null fails them.
            // The names after the null check accept null. Any other name reaches the final branch,
            // where it is treated as a registered format id.
            if (type.equals("int"))
                assertTrue(data instanceof Integer);
            else if (type.equals("byte"))
                assertTrue(data instanceof Byte);
            else if (type.equals("long"))
                assertTrue(data instanceof Long);
            else if (type.equals("float"))
                assertTrue(data instanceof Float);
            else if (type.equals("double"))
                assertTrue(data instanceof Double);
            else if (type.equals("boolean"))
                assertTrue(data instanceof Boolean);
            else if (data == null)
                return;
            else if (type.equals("string"))
                assertTrue(data instanceof String, data);
            else if (type.equals("intarray"))
                assertTrue(data instanceof int[]);
            else if (type.equals("longarray"))
                assertTrue(data instanceof long[]);
            else if (type.equals("floatarray"))
                assertTrue(data instanceof float[]);
            else if (type.equals("doublearray"))
                assertTrue(data instanceof double[]);

                // JSON format
            else if (type.equals("list"))
                assertTrue(data instanceof List);
            else if (type.equals("dict"))
                assertTrue(data instanceof Map);
            else if (type.endsWith("[]"))
            {
                // sequence types are not validated
            }
            else
            {
                // The value must be an instance of the class of that format's latest version. An
                // unknown id throws.
                assertTrue(formatManager.getFileFormat(type).getKlass().isInstance(data));
            }
        }
        else if (var instanceof List)
        {
            assertTrue(data == null || data instanceof List);
            validateList((List)var, (List)data);
        }
        else if (var instanceof Map)
        {
            assertTrue(data == null || data instanceof Map);
            validateMap((Map)var, (Map)data);
        }
    }

    private void validateList(List var,
                              List data)
            throws HexffException
    {
        /**
         * treat null list data as valid
         */
        if (data == null)
            return;
        // A list descriptor must have exactly one entry, the item type. For example, ["int"]
        // requires every element to be an Integer.
        assertTrue(var.size() == 1);
        Object item = var.get(0);
        for (int i = 0, n = data.size(); i < n; i++)
        {
            Object value = data.get(i);
            validateObject(item, value);
        }
    }

    private void validateMap(Map var,
                             Map data)
            throws HexffException
    {
        /**
         * treat null map as valid
         */
        if (data == null)
            return;
        enterLevel();
        Iterator it = var.keySet().iterator();
        while (it.hasNext())
        {
            String key = (String)it.next();
            debug("validating " + key);
            // Every key of the descriptor must appear in the data, though its value may be null.
            // Extra keys in the data are ignored.
            assertTrue(data.containsKey(key), "missing " + key);
            validateObject(var.get(key), data.get(key));
        }
        exitLevel();
    }

    private void assertTrue(boolean cond)
            throws HexffException
    {
        assertTrue(cond, null);
    }

    private void assertTrue(boolean cond, Object msg)
            throws HexffException
    {
        // A null message becomes an empty string after the colon.
        String msgs = (msg == null ? "" : msg.toString());

        if (!cond)
            throw new HexffException("Validation failed : " + msgs);
    }

    private void validateData(IFileFormat format,
                              Map data)
            throws HexffException
    {
        String pycode = format.getValidation();
        if (pycode == null)
        {
            return;
            
        }
        else
        {
            try
            {
                // The data map is bound as "data", so the script can inspect or change it. A
                // failure prints its stack trace, and its message is replaced by a generic one.
                Hython.executePythonScript(pycode, "data", data);
            }
            catch (HexffException e)
            {
                e.printStackTrace();
                throw new HexffException("Validation failed.");
            }
        }
    }

    private void debug(String msg)
    {
    }
    /**
     * Nesting prefix: it grows by " |" for each nested map entered and loses two characters on
     * exit.
     */
    private String depth = "-";

    private void enterLevel()
    {
        depth = " |" + depth;
    }

    private void exitLevel()
    {
        depth = depth.substring(2);
    }
}
