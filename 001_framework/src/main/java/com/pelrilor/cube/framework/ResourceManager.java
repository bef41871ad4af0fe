/*
 * Maps resource ids of the form "package:path" to files under a package's resources directory,
 * falling back to a matching path on the context classloader, after applying redirections that
 * plugins declare. PackageLoader fills the redirection map once after plugins load, so lookups
 * before that see no redirections.
 */
package com.pelrilor.cube.framework;

import com.pelrilor.cube.plugin.PluginRegistry;
import com.pelrilor.cube.util.MapUtil;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ResourceManager locates resources from the package roots and the context classloader,
 * following the redirections configured by plugins
 */
public class ResourceManager {
	private static HashMap redirectionMap = new HashMap();
	
	/**
	 * initialize map of redirection, called only once by PackageLoader
	 */
	static void initializeRedirectionMap(){
		String pointId = "plugin.config.redirect";
		List pluginIds = PluginRegistry.getPluginIds(pointId);
		for (int i = 0; i < pluginIds.size(); i++){
			Map map = (Map)PluginRegistry.getPluginData(pointId, (String)pluginIds.get(i));
			// Plugins merge into one map, so a later plugin overrides an earlier one for the same
			// resource id.
			redirectionMap.putAll(map);
		}		
	}
	
	public static String getResourcePath(String resourceId){
		resourceId = (String)MapUtil.get(redirectionMap, resourceId, resourceId);	// auto redirect
		String[] parts = resourceId.split(":");
		// Exactly one ':' is required. "pkg:config/a.cfg" resolves to <package
		// root>/resources/config/a.cfg, or to null when the package has no root directory.
		if ( parts.length != 2 )
			throw new RuntimeException("Bad resource id: " + resourceId);
		
		String package_id = parts[0];
		String resourcePath = parts[1].replace('/', File.separatorChar);
		File packageRoot = PackageLoader.getPackage(package_id).getRoot();
		if ( packageRoot == null )
			return null;
		else
			return packageRoot.getAbsolutePath() + File.separator + "resources" + File.separator + resourcePath; 
	}
	
	public static String getJarResourcePath(String resourceId){
		resourceId = (String)MapUtil.get(redirectionMap, resourceId, resourceId);	// auto redirect
		String[] parts = resourceId.split(":");
		if ( parts.length != 2 )
			throw new RuntimeException("Bad resource id: " + resourceId);
		
		String package_id = parts[0];
		String resourcePath = parts[1]; 
		// Example: "com.x:config/a.cfg" becomes "com/x/resources/config/a.cfg", a path for the
		// classloader.
		return package_id.replace(".", "/") + "/resources/" + resourcePath;
	}
	
	public static URL getResourceURL(String resourceId){  
		String resourcePath = getResourcePath(resourceId);
		
		try{
			// A file that exists on disk wins; otherwise the classloader is asked, and it may
			// return null.
			if ( resourcePath != null && new File(resourcePath).exists() )
				return new URL("file:" + getResourcePath(resourceId));
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		String jarResourcePath = getJarResourcePath(resourceId);
		return Thread.currentThread().getContextClassLoader().getResource(jarResourcePath);
	}
	
	public static boolean hasResource(String resourceId){
		return getResourceURL(resourceId) != null;		
	}
	
	public static boolean hasRedirection(String resourceId){
		return redirectionMap.containsKey(resourceId);
	}
	
	public static String getRedirection(String resourceId){
		return (String)MapUtil.get(redirectionMap, resourceId , resourceId );
	}
}
