package com.pelrilor.cube.hexff.util.python;

import com.pelrilor.cube.util.python.Python;

/**
 * Python script evaluator
 */
public class PythonScript extends AbstractPythonExpression {
    
    public static final String FORMAT_ID = "python.script";

	protected String 	code;
	
	protected String 	name;

	@SuppressWarnings("unused")
	private PythonScript()
	{
		// Leaves both code and name null.
		this(null, null);
	}
	
	public PythonScript(String code, String name) 
	{
		this.code = code;
		this.name = name;
	}

	// runs the script, then returns the value of the named variable
	@Override
	public Object getValue(Python.Interpreter interpreter) 
	{
		interpreter.exec(code);
		// This must follow exec, because the variable named by name is only set once the script
		// has run.
		return interpreter.get(name);
	}
	
}
