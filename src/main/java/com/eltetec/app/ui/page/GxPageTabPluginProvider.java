/*
 * Builds a plugin tab from a "pluginId:url" string by finding the registered function with exactly
 * that plugin id and url, then wrapping its launch parameters in a MainWebAppFragment.
 */
package com.eltetec.app.ui.page;

import android.support.v4.app.Fragment;

import com.eltetec.android.GXClient;
import com.eltetec.android.model.GXFunction;
import com.eltetec.android.model.GXH5PageParams;
import com.eltetec.app.ui.MainWebAppFragment;

import java.util.List;

public class GxPageTabPluginProvider implements GxPageTabProvider {
    @Override
    public Fragment get(String page) {
        GXFunction gxFunction = null;
        List<GXFunction> functionList = GXClient.getInstance().getPluginsManager().findAllFuntions();
        // Same split as GxPagePluginOpener: text before the first ':' is the plugin id, and a
        // string without ':' throws ArrayIndexOutOfBoundsException.
        String[] split = page.split(":", 2);
        String pluginId = split[0];
        String url = split[1];

        for (GXFunction function : functionList) {
            if (pluginId.equals(function.getPluginId()) && url.equals(function.getUrl())) {
                gxFunction = function;
                break;
            }
        }
        // No matching function means no fragment, so the caller receives null.
        if (gxFunction == null) {
            return null;
        }

        // All parameters, launch options included, come from the matched function rather than from
        // the page string.
        GXH5PageParams pageParams = new GXH5PageParams();
        pageParams.setInstanceId(gxFunction.getInstanceId());
        pageParams.setLaunchOptions(gxFunction.getLaunchOptions());
        pageParams.setOrgId(gxFunction.getOrgId());
        pageParams.setPluginId(gxFunction.getPluginId());
        pageParams.setUrl(gxFunction.getUrl());

        return MainWebAppFragment.getInstance(pageParams);
    }
}
