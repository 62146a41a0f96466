package com.pelnoria.union.android.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.pelnoria.union.android.TowerUnionSDK;
import com.pelnoria.union.android.util.FileData;
import com.pelnoria.union.android.util.JJXmlDom;
import com.pelnoria.union.android.util.SDKConfigData;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the channel's two configs from assets and creates its plugins.
 * <p>
 * tower_plugin_config.xml: &lt;plugins&gt;&lt;plugin type="1" name="class name"/&gt;...&lt;/plugins&gt;,
 * types 1 user, 2 pay, 7 real-name.
 * <p>
 * tower_developer_config.xml: &lt;configs&gt;&lt;param name="key" value="value"/&gt;...&lt;/configs&gt;.
 * <p>
 * A missing file means no plugins, or an empty config: the mother package ships neither.
 */
public class PluginFactory {

	private static final String TAG = "PluginFactory";
	private static final String PLUGIN_CONFIG = "tower_plugin_config.xml";
	private static final String DEVELOPER_CONFIG = "tower_developer_config.xml";

	private static PluginFactory instance;
	private Map<Integer, String> pluginNames = new HashMap<Integer, String>();

	public static PluginFactory getInstance() {
		if (instance == null) {
			instance = new PluginFactory();
		}
		return instance;
	}

	public void initAll(Context context) {
		pluginNames.clear();
		Map<String, String> plugins = readEntries(context, PLUGIN_CONFIG, "plugin", "type", "name");
		for (Map.Entry<String, String> plugin : plugins.entrySet()) {
			try {
				pluginNames.put(Integer.valueOf(plugin.getKey().trim()), plugin.getValue().trim());
			} catch (NumberFormatException e) {
				Log.e(TAG, "plugin type is not a number: " + plugin.getKey());
			}
		}
	}

	public SDKConfigData getSDKConfigData(Context context) {
		return new SDKConfigData(readEntries(context, DEVELOPER_CONFIG, "param", "name", "value"));
	}

	/**
	 * Creates the plugin configured for type with the SDK's Activity, or returns null when none is
	 * configured or it can't be created.
	 */
	public Object initPlugin(int type) {
		String name = pluginNames.get(type);
		if (name == null) {
			return null;
		}
		try {
			return Class.forName(name).getConstructor(Activity.class)
					.newInstance(TowerUnionSDK.getInstance().getContext());
		} catch (Exception e) {
			Log.e(TAG, "plugin " + type + " " + name + " not created: " + e);
			return null;
		}
	}

	private Map<String, String> readEntries(Context context, String fileName, String tag, String key, String value) {
		Map<String, String> entries = new HashMap<String, String>();
		String xml = FileData.getFromAssets(context, fileName);
		if (xml == null) {
			return entries;
		}
		try {
			JJXmlDom dom = new JJXmlDom(xml);
			int count = dom.getLength(null, tag);
			for (int i = 0; i < count; i++) {
				String[][] index = {{tag, String.valueOf(i)}};
				entries.put(dom.getAttribute(index, key), dom.getAttribute(index, value));
			}
		} catch (Exception e) {
			Log.e(TAG, fileName + " unreadable: " + e.getMessage());
		}
		return entries;
	}
}
