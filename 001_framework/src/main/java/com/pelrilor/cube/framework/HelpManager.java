/*
 * Resolves help keys to URLs through a displayer class named by the "plugin.help" plugin, or
 * through a default displayer, and opens the URL in a browser.
 */
package com.pelrilor.cube.framework;

import com.pelrilor.cube.framework.help.DefaultHelpDisplayer;
import com.pelrilor.cube.framework.help.IHelpDisplayer;
import com.pelrilor.cube.plugin.PluginRegistry;
import com.pelrilor.cube.util.Browser;
import com.pelrilor.cube.util.Debug;

import java.io.File;

public class HelpManager {
	
	public static String findUrl(String key){
		IHelpDisplayer displayer = null;
		if ( PluginRegistry.hasPlugin("plugin.help", "HelpDisplayer") ){
			String clsName = (String)PluginRegistry.getPluginData("plugin.help", "HelpDisplayer");
			try {
				// A fresh displayer is created on every lookup; a missing or unloadable class
				// becomes a RuntimeException.
				displayer = (IHelpDisplayer)Class.forName(clsName).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("Unable to show help : " + e.getMessage(), e);
			}
		}else{
			displayer = new DefaultHelpDisplayer();
		}
		
		return displayer.findUrl(key);
	}

	
	
	/**
	 * the directory of the help documents, as a URL if present locally
	 */
	public static String getDocDir(){
		String docdir = Product.getPath("docs.dir");
		if ( docdir != null && new File(docdir).exists() ){
			return new File(docdir).toURI().toString();
		}
		
		// Fallback when the local docs directory is absent; it is null if the property is unset.
		return System.getProperty("webdocs.dir");
	}
	
	public static void showHelp(String key){
		Debug.println("showHelp: " + key);
		String url = findUrl(key);
		// With no URL, nothing is opened.
		if ( url == null ){
			System.err.println("Unable to show help: " + key);
			return;
		}
		
		Browser.getInstance().show( url , true );
	}
}
