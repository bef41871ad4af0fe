/*
 * Callback that Configuration listeners implement to hear each item value change.
 */
package com.pelrilor.cube.framework;

public interface IConfigurationListener {
	void configurationModified(ConfigurationEvent evt);
}
