package com.pelrilor.cube.plugin;

import com.pelrilor.cube.hexff.Hexff;
import com.pelrilor.cube.hexff.HexffException;
import com.pelrilor.cube.util.Debug;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

/**
 * Loads the plugin files of a package into the PluginRegistry.
 * Each <code>*.plugin</code> file is a hexff XML dict: point id -> (plugin id -> data).
 *
 */
public class PluginLoader {

	private static final String PLUGIN_EXTN = ".plugin";

	/**
	 * @param module	the name of the package
	 * @param folder	the folder of its plugin files; nothing is loaded when it is null or absent
	 */
	public static void loadPlugins(String module, File folder) {
		if (folder == null || !folder.isDirectory()) {
			return;
		}
		File[] files = folder.listFiles();
		// Sorting by name gives a fixed load order. Since register replaces entries, a later file
		// wins for the same point and plugin id.
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().endsWith(PLUGIN_EXTN)) {
				// A failing file is reported and skipped, and the remaining files still load.
				try {
					loadPluginFile(files[i]);
				} catch (Exception e) {
					System.err.println("Unable to load plugin file of " + module + ": " + files[i].getName());
					Debug.printStackTrace(e);
				}
			}
		}
	}

	private static void loadPluginFile(File file) throws HexffException {
		// The top level must be a dict of dicts with string keys. Anything else fails with a cast
		// error, and the file is skipped.
		Map points = (Map) Hexff.getInstance().parse(file);
		for (Iterator p = points.entrySet().iterator(); p.hasNext();) {
			Map.Entry point = (Map.Entry) p.next();
			Map plugins = (Map) point.getValue();
			for (Iterator i = plugins.entrySet().iterator(); i.hasNext();) {
				Map.Entry plugin = (Map.Entry) i.next();
				PluginRegistry.register((String) point.getKey(), (String) plugin.getKey(), plugin.getValue());
			}
		}
	}
}
