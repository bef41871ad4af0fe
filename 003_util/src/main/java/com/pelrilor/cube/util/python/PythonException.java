/*
 * Wraps a Jython PyException as an unchecked exception and builds its message from the Python
 * exception's value or type.
 */
package com.pelrilor.cube.util.python;

import org.python.core.PyException;

/**
 * Custom exception to wrap Python errors.
 *
 */
public class PythonException extends RuntimeException
{
    PyException e;

    PythonException(PyException e)
    {
        super("Error", e);
        this.e = e;
    }

    @Override
    public String getMessage()
    {
        // A Java exception in the value supplies the message; otherwise a String type is used, and
        // failing both a fixed fallback.
        Object value = e.value.__tojava__(Object.class);
        Object type = e.type.__tojava__(Object.class);
        if (value instanceof Exception) {
            return ((Exception) value).getMessage();
        }
        else if (type instanceof String) {
            return (String) type;
        }
        return "Unknown error";
    }
}
