/*
 * Static registry that maps configuration ids such as "pkg:app.ui" to loaded Configuration
 * objects. Each id may first be redirected, then is looked up in a shared cache, and otherwise is
 * parsed from the "pkg:config/app.ui.cfg" resource found by ResourceManager. setupConfiguration
 * gives each configuration its user modification file under the config root and caches it, so
 * later lookups share one object. addConfiguration registers a configuration built in code and
 * writes it out as the resource when no such file exists.
 */
package com.pelrilor.cube.framework;

import com.pelrilor.cube.hexff.Hexff;
import com.pelrilor.cube.hexff.HexffException;

import java.io.File;
import java.net.URL;
import java.util.HashMap;

public class ConfigurationManager {
	static { // initialize default config root
		// A relative default, which Product.getPath later resolves against product.home.
		if ( System.getProperty("config.root") == null)
			System.setProperty("config.root", "Configuration");
	}
	
	public static Object getValue(String configurationId, String itemId) {
		Configuration config = getConfiguration(configurationId);
		return config.getValue(itemId);
	}
	
	public static Object getDefaultValue(String configurationId, String itemId) {
		Configuration config = getConfiguration(configurationId);
		return config.getDefaultValue(itemId);
	}
	
	public static void setValue(String configurationId, String itemId , Object value, boolean forceSet){
		Configuration config = getConfiguration(configurationId);
		config.setValue(itemId, value, forceSet);
	}
	
	public static void setValue(String configurationId, String itemId , Object value ){
		Configuration config = getConfiguration(configurationId);
		config.setValue(itemId, value);
	}
	
	public static void save(String configurationId){
		Configuration config = getConfiguration(configurationId);
		config.save();
	}
	
	/**
	 * Redirection is applied before both setup and writing, so the cache key and file name use the
	 * target id.
	 */
	public static void addConfiguration( String configurationId , Configuration config){
		if ( hasRedirection(configurationId) ){
			configurationId = getRedirection(configurationId);
		}
			
		setupConfiguration(configurationId, config);
		
		try{
			writeConfiguration(configurationId, config);
		}catch(Exception ex){
			throw new RuntimeException(ex.getMessage(), ex);			
		}
	}
	
	
	private static void writeConfiguration(String id, Configuration config) throws Exception {
		String filename = getConfigurationFilePath(id);
		File resourceFile = new File(filename);

		// the config exists, save the modification
		if (resourceFile.exists()) {
			config.save();
		}
		else{
			resourceFile.getParentFile().mkdirs();
			Hexff.getInstance().write(config, filename);
		}
	}	


	private static Configuration createConfiguration(String configurationId) {
		try{		
			URL url = getConfigurationURL(configurationId);
			Configuration config = (Configuration)Hexff.getInstance().parse(url);
			setupConfiguration(configurationId, config);
			return config;
		}catch(HexffException ex){
			throw new RuntimeException("Unable to parse configuration : " + configurationId, ex);
		}
	}
	
	protected static void setupConfiguration( String id, Configuration config ){
		String userRoot = Product.getPath("config.root");		// user's config file root
		// Example: id "pkg:app.ui" maps to <config root>/pkg/app/ui.bin, with each '.', ':' and
		// '/' becoming a directory separator.
		String path = userRoot + File.separator + 
			id.replace('.', File.separatorChar).replace(':', File.separatorChar).replace('/', File.separatorChar) + 
			".bin";
		config.setup(id, path);
		cache.put(id, config);		
	}
	
	/**
	 * Shared by all callers and keyed by the redirected id; entries stay until clearCache.
	 */
	protected static HashMap cache = new HashMap();
	public static Configuration getConfiguration(String configurationId) {
		if ( hasRedirection(configurationId) ){
			configurationId = getRedirection(configurationId);
		}
		
		if( cache.containsKey(configurationId) ){
			return (Configuration)cache.get(configurationId);
		}
		else if( hasConfiguration(configurationId) ){
			return createConfiguration(configurationId);
		}else{
			throw new RuntimeException("Configuration not found : " + configurationId);
		}
	}
	
	public static boolean hasConfiguration(String configId){
		return ResourceManager.hasResource( getResourceId(configId) );
	}
	
	////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////
	
	private static final String CONFIG_FILE_EXTENSION = ".cfg";
	private static final String CONFIG_DIRECTORY = "config/";
	private static final char PKG_SEPARATOR   = ':';

	private static String getConfigurationFilePath(String configurationId) {
		return ResourceManager.getResourcePath(getResourceId(configurationId));
	}

	protected static URL getConfigurationURL(String configurationId) {
		return ResourceManager.getResourceURL( getResourceId(configurationId) );
	}
	
	/**
	 * Convert a configuration id to resource id
	 */
	protected static String getResourceId(String configurationId){
		// Only the first ':' is rewritten and the extension is appended, so "pkg:app.ui" becomes
		// "pkg:config/app.ui.cfg".
		return configurationId.replaceFirst(PKG_SEPARATOR+"", PKG_SEPARATOR+ CONFIG_DIRECTORY) + CONFIG_FILE_EXTENSION;
	}
	
	/**
	 * Convert a resource id to configuration id
	 */
	protected static String getConfigurationId(String resourceId){
		// Inverse of getResourceId: "pkg:config/app.ui.cfg" becomes "pkg:app.ui"; the trailing
		// pattern strips the extension only at the end of the id.
		return resourceId.replaceFirst(PKG_SEPARATOR + CONFIG_DIRECTORY, PKG_SEPARATOR+"").replaceFirst(CONFIG_FILE_EXTENSION+"$", "");		
	}
	
	
	protected static boolean hasRedirection(String configurationId){
		return ResourceManager.hasRedirection( getResourceId(configurationId) );
	}
	
	protected static String getRedirection(String configurationId){
		// The redirect target is stored as a resource id, so it is turned back into a
		// configuration id.
		return getConfigurationId( ResourceManager.getRedirection(getResourceId(configurationId)) );
	}
	
	
	////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////
	
	/**
	 * Clear all the loaded configuration data in cache 
	 */
	public static void clearCache() {
		cache.clear();
	}
	
	
}
