/*
 * Exercises the Python helpers. One test loads a module through sys.path and runs a script that
 * reads sys.argv in the shared interpreter; the other uses a separate interpreter to evaluate code
 * and checks how Python errors turn into PythonException messages.
 */
package com.pelrilor.cube.util.python;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PythonTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void sharedInterpreterSeesModulesOnPathAndArgv() throws Exception {
		File lib = tmp.newFolder("lib");
		Files.write(new File(lib, "helper.py").toPath(), "def twice(x):\n    return 2 * x\n".getBytes());
		File script = tmp.newFile("main.py");
		// The script calls twice without importing it; this works only because the exec below
		// imports helper into the same shared interpreter that execfile then runs in.
		Files.write(script.toPath(), "import sys\nresult = twice(int(sys.argv[1]))\n".getBytes());

		// sys.argv is set before anything has started the interpreter, as a start with no packages does
		PythonUtil.setArgv(new String[] { script.getPath(), "21" });
		// The folder has to be on sys.path before the import below, or importing helper fails.
		PythonUtil.addPath(lib.getPath());
		Python.exec("from helper import *");
		Python.execfile(script.getPath());
		// argv[1] is "21", so result is 2 * 21 = 42.
		assertEquals(Integer.valueOf(42), Python.getSharedInterpreter().get("result"));
	}

	@Test
	public void freshInterpreterEvaluatesAndReportsPythonErrors() {
		Python.Interpreter interpreter = Python.createInterpreter();
		interpreter.exec("x = 'a' * 3");
		assertEquals("aaa", interpreter.get("x"));
		assertEquals(Integer.valueOf(7), interpreter.eval("3 + 4"));
		// A name never assigned in this interpreter gives null.
		assertNull(interpreter.get("result"));
		// A raised string and a Java exception keep their messages, while other Python exceptions
		// such as ValueError come back as "Unknown error".
		assertPythonError(interpreter, "raise 'bad value'", "bad value");
		assertPythonError(interpreter, "from java.lang import IllegalStateException\nraise IllegalStateException('bad state')", "bad state");
		assertPythonError(interpreter, "raise ValueError('other')", "Unknown error");
	}

	private static void assertPythonError(Python.Interpreter interpreter, String code, String message) {
		try {
			interpreter.exec(code);
			fail("no PythonException");
		} catch (PythonException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
