package com.pelrilor.cube.util.python;

import org.python.core.Py;
import org.python.core.PyList;
import org.python.core.PyString;
import org.python.core.PySystemState;

/**
 * Settings of the system state that the shared interpreter runs in.
 *
 */
public class PythonUtil
{
    private static PySystemState getSystemState()
    {
        // The result is unused: the call makes sure the shared interpreter exists before its
        // system state is read and changed.
        Python.getSharedInterpreter();
        return Py.getSystemState();
    }

    /**
     * Appends a folder to sys.path.
     */
    public static void addPath(String path)
    {
        getSystemState().path.append(new PyString(path));
    }

    /**
     * Sets sys.argv.
     */
    public static void setArgv(String[] args)
    {
        PySystemState state = getSystemState();
        PyList argv = new PyList();
        for (int i = 0; i < args.length; i++) {
            argv.append(new PyString(args[i]));
        }
        // This replaces any earlier argv rather than adding to it. An empty array leaves sys.argv
        // empty.
        state.argv = argv;
    }
}
