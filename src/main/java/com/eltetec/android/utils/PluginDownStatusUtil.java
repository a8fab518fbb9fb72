/*
 * Process-wide, eagerly created registry of plugin download states, keyed by GXImPluginId. The
 * GXPlugins overloads build a key from the plugin's id, orgId and instance and use the same map,
 * so callers may pass either form.
 */
package com.eltetec.android.utils;

import com.eltetec.android.model.GXPlugins;
import com.eltetec.base.db.entity.GXImPluginId;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginDownStatusUtil {
    private static PluginDownStatusUtil INSTANCE = new PluginDownStatusUtil();

    /**
     * Being a ConcurrentHashMap, it lets threads read and write without locking, but it rejects
     * null keys or states with NullPointerException.
     */
    private Map<GXImPluginId, PluginDownStatus> pluginDownStatusMap;

    private PluginDownStatusUtil() {
        pluginDownStatusMap = new ConcurrentHashMap<>();
    }

    public static PluginDownStatusUtil getINSTANCE() {
        return INSTANCE;
    }

    public void clear() {
        pluginDownStatusMap.clear();
    }

    public PluginDownStatus getPluginDownStatus(GXImPluginId imPluginId) {
        // Null means no state has been recorded for this key, or clear() removed it.
        return pluginDownStatusMap.get(imPluginId);
    }

    public PluginDownStatus getPluginDownStatus(GXPlugins gxPlugins) {
        return pluginDownStatusMap.get(new GXImPluginId(gxPlugins.getId(), gxPlugins.getOrgId(), gxPlugins.getInstance()));
    }

    public void setPluginDownStatus(GXImPluginId imPluginId, PluginDownStatus downStatus) {
        pluginDownStatusMap.put(imPluginId, downStatus);
    }

    public void setPluginDownStatus(GXPlugins gxPlugin, PluginDownStatus downStatus) {
        pluginDownStatusMap.put(new GXImPluginId(gxPlugin.getId(), gxPlugin.getOrgId(), gxPlugin.getInstance()), downStatus);
    }
}
