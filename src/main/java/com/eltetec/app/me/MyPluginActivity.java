/*
 * Lists the plugins of the current organization and instance, each with its version and download
 * status. initData loads all plugins and keeps those whose org id and instance equal the current
 * ones. It then writes a header "orgName(instanceId)" and hands the kept list to PluginAdapter.
 * For each plugin the adapter reads the downloading flag and, for plugins not downloading, the
 * last-modified time of the plugin's path via getPluginDownloadDate.
 */
package com.eltetec.app.me;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltetec.android.GXClient;
import com.eltetec.android.model.GXPlugins;
import com.eltetec.android.utils.PluginDownStatus;
import com.eltetec.android.utils.PluginDownStatusUtil;
import com.eltetec.app.BaseActivity;
import com.eltetec.app.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyPluginActivity extends BaseActivity {
    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setToolbarTitle("我的插件");
        RecyclerView rvPlugins = findViewById(R.id.rv_plugins);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvPlugins.setLayoutManager(linearLayoutManager);
        List<GXPlugins> allPlugins = GXClient.getInstance().getPluginsManager().findAllPlugins();
        // With no plugins, or with none matching below, the header and adapter are never set and
        // the list stays blank.
        if (allPlugins != null && allPlugins.size() > 0) {
            String curOrgId = GXClient.getInstance().getUserInfoManager().getCurOrgId();
            String curInstanceId = GXClient.getInstance().getUserInfoManager().getCurInstanceId();
            List<GXPlugins> curPlugins = new ArrayList<>();
            for (GXPlugins plugin : allPlugins) {
                // The current ids are the receivers of equals, so they must be non-null; a plugin
                // with a null org id or instance simply fails to match.
                if (curOrgId.equals(plugin.getOrgId()) && curInstanceId.equals(plugin.getInstance())) {
                    curPlugins.add(plugin);
                }
            }
            if (!curPlugins.isEmpty()) {
                // For org "Sales" and instance "i2" the header reads "Sales(i2)".
                String orgName = GXClient.getInstance().getUserInfoManager().getOrganizationById(curOrgId, curInstanceId).getName();
                ((TextView)findViewById(R.id.tv_org_name)).setText(orgName + "(" + curInstanceId + ")");
                PluginAdapter adapter = new PluginAdapter(curPlugins);
                rvPlugins.setAdapter(adapter);
            }
        }
    }

    class PluginAdapter extends RecyclerView.Adapter<PluginAdapter.ViewHolder> {
        List<GXPlugins> plugins;
        PluginAdapter(List<GXPlugins> plugins){
            this.plugins = plugins;
        }
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_plugin, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
            viewHolder.tvPluginName.setText(plugins.get(position).getName());
            viewHolder.tvPluginVersion.setText("v" + plugins.get(position).getCurVersion());
            if (plugins.get(position).isDownloading()) {
                PluginDownStatus pluginDownStatus = PluginDownStatusUtil.getINSTANCE().getPluginDownStatus(plugins.get(position));
                // While the plugin is downloading, a missing status counts as still downloading;
                // any status other than DOWNLOADING shows the failure text.
                if(pluginDownStatus==null || pluginDownStatus == PluginDownStatus.DOWNLOADING) {
                    viewHolder.tvPluginStatus.setText("下载中");
                } else {
                    viewHolder.tvPluginStatus.setText("下载失败");
                }
            } else {
                Date downDate = getPluginDownloadDate(plugins.get(position).getId());
                // A plugin that is not flagged as downloading but has no file on disk also shows
                // the downloading text.
                if (downDate == null) {
                    viewHolder.tvPluginStatus.setText("下载中");
                } else {

                    // The pattern gives a four-digit year with two-digit month and day, followed
                    // by the downloaded label.
                    String downDateStr = new SimpleDateFormat("yyyy-MM-dd").format(downDate);
                    viewHolder.tvPluginStatus.setText(downDateStr + " 已下载");
                }


            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return plugins == null ? 0 : plugins.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvPluginName;
            TextView tvPluginVersion;
            TextView tvPluginStatus;
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvPluginName = itemView.findViewById(R.id.tv_plugin_name);
                tvPluginVersion = itemView.findViewById(R.id.tv_plugin_version);
                tvPluginStatus = itemView.findViewById(R.id.tv_plugin_status);
            }
        }
    }


    /**
     * The path is the database path of "webapp", then the org id from the user info, then the
     * plugin id, for example .../webapp/o1/p7. It returns null when nothing exists there,
     * otherwise the file's last-modified time in milliseconds as a Date. The org id here comes
     * from getUserInfo().getCurOrgId(), not from the manager's getCurOrgId() used for filtering.
     */
    @Nullable
    public Date getPluginDownloadDate(String pluginId) {
        String path = context.getDatabasePath("webapp") + "/" + GXClient.getInstance().getUserInfoManager().getUserInfo().getCurOrgId() + "/" + pluginId;
        File file = new File(path);
        if(!file.exists()) return null;
        return new Date(file.lastModified());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_plugin;
    }
}
