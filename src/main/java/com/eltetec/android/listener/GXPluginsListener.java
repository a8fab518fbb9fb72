/*
 * Plugin events: function changes for one organization, and a plugin download's start, progress
 * against total size, failure and completion.
 */
package com.eltetec.android.listener;

import com.eltetec.android.model.GXPlugins;

public interface GXPluginsListener {
    public void onFunctionChanged(String orgId);

    public void pluginDownloadInit(GXPlugins plugins);

    public void pluginsProcess(GXPlugins plugins,long sendSize,long totalSize);

    public void pluginsFail(GXPlugins plugins);

    public void completeDownloadPlugins(GXPlugins plugins);
}
