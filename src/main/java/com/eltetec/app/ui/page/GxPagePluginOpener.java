/*
 * Opens a plugin page by finding the plugin named in the item's page string among all plugins the
 * manager knows. Depending on the plugin's download state, it reports a download in progress,
 * queues a failed download again, or launches the H5 activity at the given URL. An unknown plugin
 * id only shows a toast.
 */
package com.eltetec.app.ui.page;

import android.app.Activity;
import android.widget.Toast;

import com.eltetec.android.GXClient;
import com.eltetec.android.model.GXH5PageParams;
import com.eltetec.android.model.GXPlugins;
import com.eltetec.android.utils.PluginDownStatus;
import com.eltetec.android.utils.PluginDownStatusUtil;
import com.eltetec.app.ui.AppUIItem;
import com.eltetec.base.file.download.PluginsDownloadJobExecutor;

import java.util.List;

public class GxPagePluginOpener implements GxPageOpener {

    /**
     * The page string is "pluginId:url". The split needs at least one ':', and all the text
     * after the first ':' becomes url.
     */
    public void open(Activity activity, AppUIItem appUIItem) {
        String page = appUIItem.getPage();
        // Example: "demo:index.html#/a" gives pluginId "demo" and url "index.html#/a"; with no ':'
        // the array has one element and split[1] throws ArrayIndexOutOfBoundsException.
        String[] split = page.split(":", 2);
        String pluginId = split[0];
        String url = split[1];

        boolean hasFindPlugin = false;

        GXPlugins gxPlugins = null;
        List<GXPlugins> plugins = GXClient.getInstance().getPluginsManager().findAllPlugins();
        // Linear scan; the first plugin with a matching id wins.
        for (GXPlugins plugin : plugins) {
            if (pluginId.equals(plugin.getId())) {
                gxPlugins = plugin;
                hasFindPlugin = true;
                break;
            }
        }

        if (hasFindPlugin) {
            PluginDownStatus pluginDownStatus = PluginDownStatusUtil.getINSTANCE().getPluginDownStatus(gxPlugins);
            // Shows the in-progress toast only when the plugin reports downloading and the status
            // is null or DOWNLOADING; a FAIL status takes the next branch even while isDownloading
            // is true.
            if (gxPlugins.isDownloading() && (pluginDownStatus == null || pluginDownStatus == PluginDownStatus.DOWNLOADING)) {
                Toast.makeText(activity, "插件正在下载中", Toast.LENGTH_SHORT).show();
            } else if (pluginDownStatus == PluginDownStatus.FAIL) {
                PluginsDownloadJobExecutor jobExec = GXClient.getInstance().getGxService().getJobManager().getJobExecutor(PluginsDownloadJobExecutor.class);
                jobExec.addTask(gxPlugins);
                Toast.makeText(activity, "插件下载失败,开始重新下载", Toast.LENGTH_SHORT).show();
            } else {
                // Any other combination opens the page; instance and org ids come from the plugin,
                // while the url comes from the page string.
                GXH5PageParams gxh5PageParams = new GXH5PageParams();
                gxh5PageParams.setInstanceId(gxPlugins.getInstance());
                gxh5PageParams.setLaunchOptions(null);
                gxh5PageParams.setOrgId(gxPlugins.getOrgId());
                gxh5PageParams.setPluginId(pluginId);
                gxh5PageParams.setUrl(url);
                GXClient.openH5Activity(activity, gxh5PageParams);
            }
        } else {
            Toast.makeText(activity, "无此插件 " + pluginId, Toast.LENGTH_SHORT).show();
        }

    }
}
