package com.pelrilor.cube.util.python;

import org.python.core.PyException;
import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

/**
 * Runs Python code through Jython.
 * exec and execfile run in one shared interpreter, so that what one call
 * defines is seen by the next.
 *
 */
public class Python
{
    /**
     * Created on first use by getSharedInterpreter.
     */
    private static Interpreter shared;

    /**
     * A Python interpreter whose values come back as Java objects.
     */
    public static class Interpreter
    {
        private final PythonInterpreter interpreter = new PythonInterpreter();

        public Object eval(String expression)
        {
            try {
                // Python ints come back as Integer, for example "1 + 2" gives 3.
                return interpreter.eval(expression).__tojava__(Object.class);
            }
            catch (PyException e) {
                // PythonException is unchecked, since these methods declare no throws.
                throw new PythonException(e);
            }
        }

        public void exec(String code)
        {
            try {
                interpreter.exec(code);
            }
            catch (PyException e) {
                throw new PythonException(e);
            }
        }

        public void execfile(String filename)
        {
            try {
                interpreter.execfile(filename);
            }
            catch (PyException e) {
                throw new PythonException(e);
            }
        }

        /**
         * @return the value of the named variable, null if there is none
         */
        public Object get(String name)
        {
            PyObject value = interpreter.get(name);
            // Null when the name is not defined.
            return value == null ? null : value.__tojava__(Object.class);
        }
    }

    /**
     * Synchronized so concurrent first calls get one interpreter. Calls on it are not
     * synchronized.
     */
    static synchronized Interpreter getSharedInterpreter()
    {
        if (shared == null) {
            shared = new Interpreter();
        }
        return shared;
    }

    public static Interpreter createInterpreter()
    {
        // A separate interpreter: it does not share names with exec and execfile.
        return new Interpreter();
    }

    public static void exec(String code)
    {
        getSharedInterpreter().exec(code);
    }

    public static void execfile(String filename)
    {
        getSharedInterpreter().execfile(filename);
    }
}
