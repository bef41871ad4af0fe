package com.pelrilor.cube.util.python;

import org.python.core.Py;
import org.python.core.PyJavaClass;
import org.python.core.PyObject;

/**
 * Wrapper around a PyObject that delegates attribute and item access to it
 * and converts to Java through a given Python method.
 *
 */
public class PythonObject extends PyObject
{
    private PyObject self;
    private PyObject tojavaMethod;

    public PythonObject(PyObject self, PyObject tojavaMethod)
    {
        this.self = self;
        this.tojavaMethod = tojavaMethod;
    }

    @Override
    public Object __tojava__(Class type)
    {
        // A request for PyObject returns the wrapper itself without calling tojavaMethod.
        if (type == PyObject.class) {
            return this;
        }
        else {
            PyJavaClass pjc = PyJavaClass.lookup(type);
            // tojavaMethod gets the Jython class for the requested type, and its result is
            // converted to that type again.
            return tojavaMethod.__call__(pjc).__tojava__(type);
        }
    }

    @Override
    public PyObject __findattr__(String name)
    {
        return self.__findattr__(name);
    }

    @Override
    public PyObject __finditem__(int index)
    {
        // Negative or too-large indexes return null, meaning no item; negatives are not counted
        // from the end.
        if (0 <= index && index < self.__len__()) {
            return self.__getitem__(Py.newInteger(index));
        }
        return null;
    }
}
