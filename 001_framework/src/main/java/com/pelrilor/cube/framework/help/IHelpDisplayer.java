package com.pelrilor.cube.framework.help;

/**
 * display the methods for handling the help feature
 */
public interface IHelpDisplayer
{
	/**
	 * Find the url of the help location corresponding to the context string
	 * @param context the context string
	 * @return the url of the help
	 */
	String findUrl(String context);
}
