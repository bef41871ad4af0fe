/*
 * Adds evaluation against an interpreter chosen by the caller to the base IExpression contract.
 */
package com.pelrilor.cube.hexff.util.python;

import com.pelrilor.cube.hexff.core.IExpression;
import com.pelrilor.cube.util.python.Python;

public interface IPythonExpression extends IExpression {
	
	public Object getValue(Python.Interpreter interpreter);

}
