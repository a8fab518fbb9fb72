package com.eltetec.android.listener;

import com.eltetec.android.model.GXPlugins;

public interface GXPluginsListener {
    public void onFunctionChanged(String orgId);

    public void pluginDownloadInit(GXPlugins GXPlugins);

    public void pluginsProcess(GXPlugins GXPlugins,long sendSize,long totalSize);

    public void pluginsFail(GXPlugins GXPlugins);

    public void completeDownloadPlugins(GXPlugins GXPlugins);
}
