package com.pelrilor.cube.framework.data;

/**
 * Iterator that runs one element ahead: subclasses find each next element,
 * and call initialize() last in their constructor
 *
 */
public abstract class AbstractIntIterator implements IntIterator
{
	/**
	 * -1 marks the end, so the value -1 itself can never be handed out as an element.
	 */
	private int nextElement = -1;

	/**
	 * finds the element after the last one found
	 * @return the element; -1 when there is none
	 */
	public abstract int findNextElement();

	/**
	 * Subclass fields must be set before the first lookup, which is why subclasses call this last.
	 */
	protected void initialize()
	{
		nextElement = findNextElement();
	}

	public boolean hasNext()
	{
		return nextElement != -1;
	}

	public int next()
	{
		int element = nextElement;
		// Fetches the following element now, so hasNext() already knows whether one is left.
		nextElement = findNextElement();
		return element;
	}
}
