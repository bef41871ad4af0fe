/*
 * Implements the no-argument getValue by creating a new interpreter on each call and passing it to
 * the subclass's getValue(interpreter).
 */
package com.pelrilor.cube.hexff.util.python;

import com.pelrilor.cube.hexff.HexffException;
import com.pelrilor.cube.util.python.Python;

/**
 * Basic implementation of Python expresssion evaluation
 */
public abstract class AbstractPythonExpression implements IPythonExpression {

    @Override
	public Object getValue() throws HexffException {
		return getValue(Python.createInterpreter());
	}
};
