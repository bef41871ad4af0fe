/*
 * Runs Python snippets through Jython with Java values bound to Python names. Each script run gets
 * a fresh interpreter with its own system state, and the caller's thread system state is put back
 * afterwards. There is also a lazily created shared interpreter in which true and false are
 * predefined.
 */
package com.pelrilor.cube.hexff.core;

import com.pelrilor.cube.hexff.HexffException;

import org.python.core.Py;
import org.python.core.PySystemState;
import org.python.util.PythonInterpreter;

/**
 * hexff usage of python
 * 
 */
public class Hython
{
    /**
     * Does nothing.
     */
    public static void initialize()
    {
    }

    private static PythonInterpreter DEFAULT_INTERPRETER = null;

    public static PythonInterpreter getDefaultInterpreter()
    {
        // Created on the first call and reused after that.
        if (DEFAULT_INTERPRETER == null)
        {
            DEFAULT_INTERPRETER = new PythonInterpreter();
            // Binds the lowercase names true and false to Java Booleans, so scripts can use them
            // like literals.
            DEFAULT_INTERPRETER.set("true", new Boolean("true"));
            DEFAULT_INTERPRETER.set("false", new Boolean("false"));
        }
        return DEFAULT_INTERPRETER;
    }

    public static void clearLocals(PythonInterpreter interp)
    {
        interp.exec("locals().clear()");
    }

    public static void executePythonScript(String pycode,
                                           String[] bindings,
                                           Object[] values)
            throws HexffException
    {
        // The caller's system state is captured here and restored in finally, so whatever state
        // the new interpreter installs does not outlast this call.
        PySystemState callers = Py.getSystemState();
        PythonInterpreter interpreter = new PythonInterpreter(null, new PySystemState());

        try
        {
            // Names and values are paired by index. A values array shorter than bindings fails
            // inside the try and surfaces as a HexffException.
            for (int i = 0, n = bindings.length; i < n; i++)
            {
                String binding = bindings[i];
                Object value = values[i];
                interpreter.set(binding, value);
            }
            interpreter.exec(pycode);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure, Python errors included, becomes a HexffException carrying only the
            // original message.
            throw new HexffException(e.getMessage());
        }
        finally
        {
            Py.setSystemState(callers);
        }
    }

    public static void executePythonScript(String pycode,
                                           String binding,
                                           Object value)
            throws HexffException
    {
        executePythonScript(pycode, new String[]
                {
                    binding
                },
                new Object[]
                {
                    value
                });
    }

    public static void executePythonScript(String pycode,
                                           String b1, Object v1,
                                           String b2, Object v2)
            throws HexffException
    {
        executePythonScript(pycode, new String[]
                {
                    b1, b2
                },
                new Object[]
                {
                    v1, v2
                });
    }
}
