package com.pelrilor.cube.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the plugins that the packages declare: for each extension point,
 * the data of each plugin id, in load order
 *
 */
public class PluginRegistry {

	/**
	 * point id -> (plugin id -> data)
	 */
	private static final Map points = new HashMap();

	/**
	 * registers the data of a plugin; it replaces an earlier plugin with the same point and id
	 */
	static synchronized void register(String pointId, String pluginId, Object data) {
		Map plugins = (Map) points.get(pointId);
		if (plugins == null) {
			// LinkedHashMap keeps first-registration order, and replacing a plugin keeps its old
			// position.
			plugins = new LinkedHashMap();
			points.put(pointId, plugins);
		}
		plugins.put(pluginId, data);
	}

	public static synchronized boolean hasPlugin(String pointId, String pluginId) {
		Map plugins = (Map) points.get(pointId);
		return plugins != null && plugins.containsKey(pluginId);
	}

	/**
	 * @return the data of the plugin, null if there is none
	 */
	public static synchronized Object getPluginData(String pointId, String pluginId) {
		Map plugins = (Map) points.get(pointId);
		return plugins == null ? null : plugins.get(pluginId);
	}

	/**
	 * @return the ids of the plugins of the point, in load order; empty when none
	 */
	public static synchronized List getPluginIds(String pointId) {
		Map plugins = (Map) points.get(pointId);
		// Returns a copy, so callers may change the list without touching the registry.
		return plugins == null ? new ArrayList() : new ArrayList(plugins.keySet());
	}
}
