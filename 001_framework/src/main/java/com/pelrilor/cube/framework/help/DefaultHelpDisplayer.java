/*
 * Resolves a help context string to a URL by joining the documentation directory with a relative
 * path looked up in the help plugin's map, falling back to the index page when no plugin is
 * registered.
 */
package com.pelrilor.cube.framework.help;

import com.pelrilor.cube.framework.HelpManager;
import com.pelrilor.cube.plugin.PluginRegistry;

import java.util.Map;

/**
 * default help displayer that is compatible to the plugin mechanism
 */
public class DefaultHelpDisplayer implements IHelpDisplayer
{
	@Override
	public String findUrl(String context)
	{
		String docDir = HelpManager.getDocDir();
		
		if(docDir == null)
			return null;
		
		if(!PluginRegistry.hasPlugin("plugin.help", "help"))
			return docDir+"index.html";
		
		@SuppressWarnings("unchecked")
		Map<String, String> map = (Map<String, String>)PluginRegistry.getPluginData("plugin.help", "help");
		// Unknown contexts fall back to the map's "default" entry.
		String relPath = map.get(context);
		if(relPath == null)
		    relPath = map.get("default");
		return docDir+relPath;
	}
}
