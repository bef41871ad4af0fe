/*
 * Resolves product paths from system properties against "product.home", and reads product settings
 * from the "plugin.product" plugin data.
 */
package com.pelrilor.cube.framework;

import com.pelrilor.cube.plugin.PluginRegistry;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class Product {

	public static String getPath(String propertyName ){
		String productHome = System.getProperty("product.home");
		String path = System.getProperty(propertyName);
		if( productHome == null ){
			throw new RuntimeException("product.home not set");
		}if( path == null ){
			throw new RuntimeException("unknown property : " + propertyName);
		}else{
			try {
				// Example: product.home /opt/p and the value "Configuration" give the canonical
				// /opt/p/Configuration; an unset home or property throws instead.
				return new File(productHome, path).getCanonicalPath();
			} catch (IOException e) {
				throw new RuntimeException(e.getMessage(), e);
			}
		}
	}
	
	public static Object getProperty( String keyName ){
		// Null when no product plugin is registered.
		if ( PluginRegistry.hasPlugin("plugin.product", "product") == false )
			return null;

		Map map = (Map)PluginRegistry.getPluginData( "plugin.product", "product" );
		return map.get(keyName);
	}
	
}
