package com.pelrilor.cube.hexff.io;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a reader is in the item tree, and what failed there.
 * An item that fails deeper down is recorded in its own context;
 * the parse as a whole fails only when the root context holds an exception.
 */
public class ParseContext {

	private final String name;

	private final ParseContext parent;

	/**
	 * children that failed
	 */
	private final List children = new ArrayList();

	private Exception exception;

	/**
	 * what is being read here
	 */
	public String description = "";

	public ParseContext(String name) {
		this(name, null);
	}

	private ParseContext(String name, ParseContext parent) {
		this.name = name;
		this.parent = parent;
	}

	/**
	 * @return a new child context for the item under key
	 */
	public ParseContext push(String key) {
		return new ParseContext(key, this);
	}

	/**
	 * @return the parent context, which keeps this one only when it failed
	 */
	public ParseContext pop() {
		// A child without errors is dropped, so the tree keeps only failed branches. Call this
		// only on a context from push: the root has no parent.
		if (hasErrors())
			parent.children.add(this);
		return parent;
	}

	public void setException(Exception e) {
		this.exception = e;
	}

	/**
	 * @return whether an exception was recorded here or anywhere below
	 */
	public boolean hasErrors() {
		// Recurses through the failed children kept by pop.
		if (exception != null)
			return true;
		for (int i = 0; i < children.size(); i++) {
			if (((ParseContext) children.get(i)).hasErrors())
				return true;
		}
		return false;
	}

	/**
	 * @return whether no exception was recorded at this context itself
	 */
	public boolean isSuccessful() {
		// Unlike hasErrors, this ignores failed children.
		return exception == null;
	}

	public String getErrorMessage() {
		// With no exception here, failed children give "errors in <path>", and no errors give "".
		if (exception == null)
			return hasErrors() ? "errors in " + getPath() : "";
		return "error in " + getPath() + " : " + exception.getMessage();
	}

	private String getPath() {
		// Names joined by "/" from the root, for example "root/a/b".
		return parent == null ? name : parent.getPath() + "/" + name;
	}

	/**
	 * prints path and description of each failure
	 */
	public void printErrors() {
		if (exception != null)
			System.out.println(getPath() + " (" + description + ") : " + exception.getMessage());
		for (int i = 0; i < children.size(); i++)
			((ParseContext) children.get(i)).printErrors();
	}

	/**
	 * prints the stack trace of each failure
	 */
	public void printExceptions() {
		if (exception != null)
			exception.printStackTrace(System.out);
		for (int i = 0; i < children.size(); i++)
			((ParseContext) children.get(i)).printExceptions();
	}
}
