/*
 * Shows a sectioned function list with three row kinds taken from GroupFunction.getType(): 0 is a
 * function, 1 is a section title and 2 is a divider. Users can mark functions as common use. The
 * chosen function ids are stored in shared preferences, and common rows are moved to the top under
 * a generated title, with a divider before the next section. The adapter registers itself for
 * plugin download callbacks and keeps a map from plugin key to the holders currently bound to that
 * plugin, so progress, failure and completion can update exactly those rows. Tapping a row opens
 * the function's H5 page or native activity after login, reconnection and download checks; if the
 * plugin files are missing, its stored records and directory are deleted.
 */
package com.eltetec.app.functions;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltetec.android.GXClient;
import com.eltetec.android.GXOptions;
import com.eltetec.android.listener.GXPluginsListener;
import com.eltetec.android.model.GXFunction;
import com.eltetec.android.model.GXPlugins;
import com.eltetec.android.utils.BitmapUtil;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.android.utils.PluginDownStatus;
import com.eltetec.android.utils.PluginDownStatusUtil;
import com.eltetec.app.R;
import com.eltetec.app.utils.ToastUtil;
import com.eltetec.base.connect.ReconnectWorkerService;
import com.eltetec.base.db.PersistException;
import com.eltetec.base.db.entity.GXImFunction;
import com.eltetec.base.db.entity.GXImPlugin;
import com.eltetec.base.db.entity.GXImPluginId;
import com.eltetec.base.utils.FileUtils;
import com.eltetec.base.utils.QueryWhereUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 功能列表 适配器
 */

public class FunctionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GXPluginsListener {
    /**
     * Shared preferences file name; toggleCommonUse clears this whole file before each write, so
     * it should hold only the common-use set.
     */
    private static final String FUNCTION_PREF = "function_pref";
    private static final String FUNCTION_COMMON = "function_common";
    private static final String COMMON_TITLE = "常用功能";

    private List<GroupFunction> groupFunctions;
    private Context context;
    /**
     * When true, the add/remove badge is shown on function rows and openPage ignores taps.
     */
    private boolean editable;

    /**
     * Holders are keyed by (plugin id, org id, instance). Binding and callbacks must build the key
     * in that same argument order, or lookups miss. A recycled holder is removed from every set
     * before it is re-added, so it belongs to at most one set.
     */
    private Map<GXImPluginId, Set<FunctionViewHolder>> functionViewHolderMap = new HashMap<>();

    public FunctionListAdapter(List<GroupFunction> groupFunctions, Context context) {
        this.groupFunctions = groupFunctions;
        this.context = context;
        // Runs before registering for callbacks, so the list is reordered and titled before any
        // notification can reach it.
        initCommonUse();
        GXClient.getInstance().getPluginsManager().addFunctionChangeListener(this);
    }

    public void unRegistryFunctionChangeListener(){
        GXClient.getInstance().getPluginsManager().removeFunctionChangeListener(this);
    }

    /**
     * Flips edit mode and rebinds every row, since badge visibility is set during binding; returns
     * the new mode.
     */
    public boolean toggleEditable() {
        editable = !editable;
        notifyDataSetChanged();
        return editable;
    }

    @Override
    public void onFunctionChanged(String orgId) {

    }

    // 插件
    @Override
    public void completeDownloadPlugins(GXPlugins plugin) {
        Set<FunctionViewHolder> functionViewHolders = functionViewHolderMap.get(new GXImPluginId(plugin.getId(),plugin.getOrgId(),plugin.getInstance()));
        if(functionViewHolders!=null){
            for (FunctionViewHolder functionViewHolder : functionViewHolders) {
                // Rebinding lets onBindViewHolder choose the finished-download appearance from the
                // plugin's current state.
                notifyItemChanged(functionViewHolder.getAdapterPosition());
            }
        }
    }

    @Override
    public void pluginsProcess(GXPlugins plugin, long fileSize, long recievedSize) {
        Set<FunctionViewHolder> functionViewHolders = functionViewHolderMap.get(new GXImPluginId(plugin.getId(),plugin.getOrgId(),plugin.getInstance()));
        if(functionViewHolders!=null){
            // recievedSize is a long, so 100 * recievedSize is computed in long before the
            // division; for example, 512 of 2048 bytes gives 25, shown as "25%" on a bar whose
            // maximum is 100.
            int pro = (int) (100 * recievedSize/fileSize);
            String proStr = String.valueOf(pro)+"%";
            for (FunctionViewHolder functionViewHolder : functionViewHolders) {
                functionViewHolder.progressLoading.setProgress(pro);
                functionViewHolder.tvProgress.setText(proStr);
            }
        }
    }

    @Override
    public void pluginsFail(GXPlugins plugin) {
        LoggerUtil.i("FunctionListAdapter pluginsFail" + plugin.getName());
        Set<FunctionViewHolder> functionViewHolders = functionViewHolderMap.get(new GXImPluginId(plugin.getId(),plugin.getOrgId(),plugin.getInstance()));
        if(functionViewHolders != null){
            for (FunctionViewHolder functionViewHolder : functionViewHolders) {
                // Switches each bound row straight to the failed appearance without rebinding,
                // matching what onBindViewHolder shows for a non-downloading status.
                functionViewHolder.progressLoading.setVisibility(View.GONE);
                functionViewHolder.tvProgress.setVisibility(View.GONE);

                functionViewHolder.ivLogo.setVisibility(View.VISIBLE);
                functionViewHolder.ivLogo.setBackgroundResource(R.drawable.shape_loading_function_bg);
                functionViewHolder.ivLogo.setImageResource(R.mipmap.icon_function_download_failed);
                functionViewHolder.tvName.setText("下载失败");
            }
        }
    }

    @Override
    public void pluginDownloadInit(GXPlugins plugin) {
        Set<FunctionViewHolder> functionViewHolders = functionViewHolderMap.get(new GXImPluginId(plugin.getId(),plugin.getOrgId(),plugin.getInstance()));
        if(functionViewHolders!=null){
            for (FunctionViewHolder functionViewHolder : functionViewHolders) {
                notifyItemChanged(functionViewHolder.getAdapterPosition());
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types match GroupFunction.getType(): 0 is a function row, 1 is a title, and any
        // other value gets the divider layout.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_function, parent, false);
            return new FunctionViewHolder(itemView);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_function_title, parent, false);
            return new TitleViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_function_divide, parent, false);
            return new DivideViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);

        // The GroupFunction and its function are read for every row type, but only function rows
        // use the function.
        GroupFunction groupFunction = groupFunctions.get(position);
        final GXFunction function = groupFunction.getFunction();

        if (type == 1) {
            // title view holder
            TitleViewHolder viewHolder = (TitleViewHolder) holder;
            viewHolder.tvTitle.setText(groupFunction.getTitle());
        } else if (type == 0) {
            //function view holder
            if (function == null) {
                return;
            }
            FunctionViewHolder viewHolder = (FunctionViewHolder) holder;
            // A recycled holder may still sit in another plugin's set; clearing it first stops
            // callbacks for that plugin from updating this row.
            for (Set<FunctionViewHolder> boundHolders : functionViewHolderMap.values()) {
                boundHolders.remove(viewHolder);
            }
            viewHolder.tvName.setText(function.getName());
            // Rows without a plugin id stop here, reset to the default icon with no click or edit
            // handlers.
            if(function.getPluginId() == null){
                viewHolder.itemView.setOnClickListener(null);
                viewHolder.ivDeleteFunction.setOnClickListener(null);
                viewHolder.ivDeleteFunction.setVisibility(View.GONE);
                viewHolder.progressLoading.setVisibility(View.GONE);
                viewHolder.tvProgress.setVisibility(View.GONE);
                viewHolder.ivLogo.setVisibility(View.VISIBLE);
                viewHolder.ivLogo.setBackgroundResource(0);
                viewHolder.ivLogo.setImageResource(R.drawable.default_function);
                return;
            }
            // Argument order here is (plugin, org, instance), the same as in the callbacks,
            // although getGXPlugin below takes instance before org.
            GXImPluginId gxImPluginId = new GXImPluginId(function.getPluginId(),function.getOrgId() , function.getInstanceId());
            Set<FunctionViewHolder> holdersSet = functionViewHolderMap.get(gxImPluginId);
            if(holdersSet==null){
                holdersSet = new HashSet<>();
                functionViewHolderMap.put(gxImPluginId, holdersSet);
            }
            holdersSet.add(viewHolder);
            Bitmap bitmap = null;
            if (!GXOptions.DEBUG_H5_MODE) {
                String imageFile = function.getPluginRootUrl() + File.separator + function.getIcon();
                File logoFile = new File(imageFile);
                // The file is checked first, so a missing icon falls back to the default drawable.
                if (logoFile.exists()) {
                    bitmap = BitmapFactory.decodeFile(imageFile);
                }
            }
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_function);
            }

            // Resets the progress and logo state left by a previous binding before the download
            // status is applied.
            viewHolder.progressLoading.setVisibility(View.GONE);
            viewHolder.tvProgress.setVisibility(View.GONE);

            viewHolder.ivLogo.setVisibility(View.VISIBLE);
            viewHolder.ivLogo.setBackgroundResource(0);
            viewHolder.ivLogo.setImageBitmap(bitmap);
            if (function.getPluginId() != null) {
                GXPlugins plugins = GXClient.getInstance().getPluginsManager().getGXPlugin(function.getPluginId(), function.getInstanceId(), function.getOrgId());
                if (plugins != null && plugins.isDownloading()) {
                    PluginDownStatus pluginStatus = PluginDownStatusUtil.getINSTANCE().getPluginDownStatus(plugins);
                    // A downloading plugin whose recorded status is neither null nor DOWNLOADING
                    // is drawn as failed; a null or DOWNLOADING status shows the progress bar,
                    // which pluginsProcess then fills.
                    if (pluginStatus != null && pluginStatus != PluginDownStatus.DOWNLOADING) {
                        viewHolder.progressLoading.setVisibility(View.GONE);
                        viewHolder.tvProgress.setVisibility(View.GONE);

                        viewHolder.ivLogo.setVisibility(View.VISIBLE);
                        viewHolder.ivLogo.setBackgroundResource(R.drawable.shape_loading_function_bg);
                        viewHolder.ivLogo.setImageResource(R.mipmap.icon_function_download_failed);
                        viewHolder.tvName.setText("下载失败");
                    } else {
                        viewHolder.ivLogo.setVisibility(View.INVISIBLE);
                        viewHolder.progressLoading.setVisibility(View.VISIBLE);
                        viewHolder.tvProgress.setVisibility(View.VISIBLE);
                        viewHolder.progressLoading.setMax(100);
                        viewHolder.tvName.setText("下载中");
                        BitmapUtil.grey(bitmap);
                    }

                }
            }
            viewHolder.itemView.setOnClickListener(v -> openPage(function));
            // The badge is only visible in edit mode; its icon reads remove for common rows and
            // add for others.
            viewHolder.ivDeleteFunction.setVisibility(editable ? View.VISIBLE : View.GONE);
            if (groupFunction.isCommonUse()) {
                viewHolder.ivDeleteFunction.setImageResource(R.mipmap.icon_delete_function);
            } else {
                viewHolder.ivDeleteFunction.setImageResource(R.mipmap.icon_add_function);
            }
            // The position captured at bind time is used when the badge is tapped.
            viewHolder.ivDeleteFunction.setOnClickListener(v -> toggleFunction(position, v));
        } else if (type == 2) {
            DivideViewHolder divideViewHolder = (DivideViewHolder) holder;
            divideViewHolder.tvMoreFunction.setOnClickListener(v -> ToastUtil.show(context, "更多功能"));
        }
    }

    /**
     * Moves a function into or out of the common group. The stored set decides the direction, the
     * row is moved at once with an animation, and about 300 ms later the title and divider are
     * rebuilt and the whole list is redrawn. Finally the new visibility is passed to the plugins
     * manager.
     */
    private void toggleFunction(int position, View targetView) {
        GroupFunction groupFunction = groupFunctions.get(position);
        GXFunction function = groupFunction.getFunction();
        if (function == null) {
            return;
        }
        int fromPos = position, toPos;
        // toggleCommonUse returns true when the id was already stored, meaning the function is
        // leaving the common group.
        if (toggleCommonUse(function.getId())) {
            // 移出
            toPos = findOriginalIndex(function.getMenuId());
            groupFunction.setCommonUse(false);
        } else {
            // 添加
            toPos = findCommonUseInsertIndex();
            groupFunction.setCommonUse(true);
        }
        // toPos was computed before this removal, so it indexes the list as it stood with the row
        // still in place.
        groupFunctions.remove(fromPos);
        groupFunctions.add(toPos, groupFunction);
        notifyItemMoved(fromPos, toPos);
        targetView.postDelayed(() -> {
            toggleCommonUseTitle();
            notifyDataSetChanged();
        }, 300);

        GXClient.getInstance().getPluginsManager().updateFunctionVisibility(function,groupFunction.isCommonUse());

    }

    /**
     * Returns the index of the first title row whose menu id equals menuId, or 0 when none
     * matches. menuId must be non-null because equals is called on it.
     */
    private int findOriginalIndex(String menuId) {
        for (int i = 0; i < groupFunctions.size(); i++) {
            if (groupFunctions.get(i).getType() == 1 && menuId.equals(groupFunctions.get(i).getMenuId())) {
                return i;
            }
        }
        return 0;
    }


    /**
     * 从SP中获取用户常用功能的ID，如果有则移除，否则添加
     */
    private boolean toggleCommonUse(String functionId) {
        // Returns true if functionId was present and has been removed, false if it was added. A
        // missing set is treated as empty, so the first call always adds.
        boolean removed = false;
        SharedPreferences pref = context.getSharedPreferences(FUNCTION_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        Set<String> commonUses = pref.getStringSet(FUNCTION_COMMON, null);
        if (commonUses == null) {
            commonUses = new HashSet<>();
        }
        if (commonUses.contains(functionId)) {
            commonUses.remove(functionId);
            removed = true;
        } else {
            commonUses.add(functionId);
        }

        LoggerUtil.i("toggleCommonUse: " + commonUses.toString());
        // clear() wipes every key in this preferences file, leaving only the rewritten set;
        // apply() saves asynchronously.
        editor.clear();
        editor.putStringSet(FUNCTION_COMMON, commonUses);
        editor.apply();
        return removed;
    }

    /**
     * Restores common-use flags from preferences and moves matching function rows to the top. It
     * returns without changes when no ids are stored or the list is null or empty.
     */
    private void initCommonUse() {
        SharedPreferences pref = context.getSharedPreferences(FUNCTION_PREF, Context.MODE_PRIVATE);
        Set<String> commonUseIds = pref.getStringSet(FUNCTION_COMMON, null);
        if (commonUseIds == null || commonUseIds.isEmpty() || groupFunctions == null || groupFunctions.isEmpty()) {
            return;
        }
        LoggerUtil.i("initCommonUse: " + commonUseIds.toString());
        for (GroupFunction groupFunction : groupFunctions) {
            groupFunction.setCommonUse(false);
        }
        // Each match is moved to index 0, so matched rows end in the reverse of the stored set's
        // iteration order. The break stops after the first row with that id.
        for (String functionId : commonUseIds) {
            for (GroupFunction groupFunction : groupFunctions) {
                if (groupFunction.getType() == 0 && groupFunction.getFunction() != null && TextUtils.equals(functionId, groupFunction.getFunction().getId())) {
                    groupFunction.setCommonUse(true);
                    groupFunctions.remove(groupFunction);
                    groupFunctions.add(0, groupFunction);
                    break;
                }
            }
        }
        toggleCommonUseTitle();
    }

    /**
     * 调整“常用功能”的标题位置和常用功能的分割线位置
     */
    private void toggleCommonUseTitle() {
        // Assumes a non-empty list. Example: [f1*, f2*, titleA, f3], where * marks common rows,
        // becomes [common title, f1*, f2*, divider, titleA, f3]. The loop inserts the divider
        // before the first title found after index 0.
        if (groupFunctions.get(0).isCommonUse()) { // 如果第一个功能项的常用标志位为常用功能的话，那么添加一个常用功能的标题组
            GroupFunction common = new GroupFunction();
            common.setType(1);
            common.setTitle(COMMON_TITLE);
            common.setPluginId("1");
            groupFunctions.add(0, common);
            // If no title follows, no divider is added.
            for (int i = 1; i < groupFunctions.size(); i++) {
                if (groupFunctions.get(i).getType() == 1) {
                    GroupFunction divide = new GroupFunction();
                    divide.setType(2);
                    groupFunctions.add(i, divide);
                    return;
                }
            }
        }
    }

    /**
     * Common rows go right after the generated title when it leads the list, otherwise at the very
     * top.
     */
    private int findCommonUseInsertIndex() {
        if (COMMON_TITLE.equals(groupFunctions.get(0).getTitle())){
            return 1;
        }
        return 0;
    }


    /**
     * Tap handler for function rows. Taps are ignored in edit mode, without a login, or while
     * reconnecting; otherwise it opens the H5 page, starts a native activity, or cleans up a
     * plugin whose files are missing.
     */
    private void openPage(GXFunction function) {
        if (editable) {
            return;
        }
        if (!GXClient.getInstance().isUserLogin()) {
            ToastUtil.showShort(context, "登陆失效，请重新登陆");
            return;
        }
        if (ReconnectWorkerService.getInstance() != null && ReconnectWorkerService.getInstance().isReconnecting()) {
            ToastUtil.showShort(context, "正在重新连接服务器，请稍后再试！");
            return;
        }

        if (GXOptions.DEBUG_H5_MODE) {
            GXClient.openH5Activity(context, function);
        } else {
            // Plugin-based functions without a native activity take the H5 path; the else branch
            // handles native activities by class name.
            if (!TextUtils.isEmpty(function.getPluginId()) && function.getActivity() == null) {
                if (!GXOptions.DEBUG_H5_MODE) {
                    GXPlugins plugins = GXClient.getInstance().getPluginsManager().getGXPlugin(function.getPluginId(), function.getInstanceId(), function.getOrgId());
                    PluginDownStatus pluginStatus = PluginDownStatusUtil.getINSTANCE().getPluginDownStatus(new GXImPluginId(function.getPluginId(), function.getOrgId(), function.getInstanceId()));
                    // A download in progress with a null or DOWNLOADING status blocks opening,
                    // matching the progress appearance set in onBindViewHolder.
                    if (plugins != null && plugins.isDownloading() && (pluginStatus == null || pluginStatus == PluginDownStatus.DOWNLOADING)) {
                        ToastUtil.show(context, "应用正在下载，请稍候");
                        return;
                    }
                }
                if (isFunctionExist(function)) {
                    GXClient.openH5Activity(context, function);
                } else {
                    // 清除无效数据
                    if (refreshFunctionListener != null) {
                        try {
                            // Removes the function rows for this instance and plugin, then the
                            // plugin rows, then the plugin directory under the webapp database
                            // path for the current org.
                            GXClient.getInstance().getGxService().getEntityService().delete(GXImFunction.class, QueryWhereUtil.toWhereClause(new String[]{"INSTANCE_ID", "PLUGIN_ID"}), new String[]{function.getInstanceId(), function.getPluginId()});
                            GXClient.getInstance().getGxService().getEntityService().delete(GXImPlugin.class, QueryWhereUtil.toWhereClause(new String[]{"PLUGIN_ID"}), new String[]{function.getPluginId()});
                            String filePath = context.getDatabasePath("webapp") + "/" + GXClient.getInstance().getUserInfoManager().getUserInfo().getCurOrgId() + "/" + function.getPluginId();
                            FileUtils.deleteDir(filePath);
                            LoggerUtil.i("删除失效插件，id = " + function.getPluginId());
                        } catch (PersistException e) {
                            e.printStackTrace();
                            LoggerUtil.i("删除失效插件失败，id = " + function.getPluginId());
                        }
                        refreshFunctionListener.onRefresh();
                    }
                    ToastUtil.show(context, "插件不存在，正在重新下载");
                }
            } else {
                if (!TextUtils.isEmpty(function.getActivity())) {
                    try {
                        // getActivity() must name an Activity class; if the class is not found,
                        // the error is printed and nothing opens.
                        context.startActivity(new Intent(context, Class.forName(function.getActivity())));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void setOnRefreshFunctionListener(OnRefreshFunctionListener refreshFunctionListener) {
        this.refreshFunctionListener = refreshFunctionListener;
    }

    /**
     * Optional; when null, a missing plugin only shows a toast.
     */
    private OnRefreshFunctionListener refreshFunctionListener;

    public interface OnRefreshFunctionListener {
        void onRefresh();
    }

    /**
     * Checks that the plugin's entry page exists on disk. Debug H5 mode always passes; otherwise
     * it needs a login and a non-empty url.
     */
    private boolean isFunctionExist(GXFunction function) {
        // 调试模式一直返回true
        if (GXOptions.DEBUG_H5_MODE) {
            return true;
        }
        if (GXClient.getInstance().isUserLogin() && function != null && !TextUtils.isEmpty(function.getUrl())) {
            // Cuts the url at the first "?", or if there is none, at the first "#". For example,
            // "index.html?a=1" and "index.html#/home" both resolve to index.html, while "a#b?c"
            // becomes "a#b".
            int length = function.getUrl().indexOf("?");
            if (length < 0) {
                length = function.getUrl().indexOf("#");
                if (length < 0) {
                    length = function.getUrl().length();
                }
            }
            // Path layout: <webapp database path>/<current org id>/<plugin id>/<page path>, the
            // same root openPage deletes.
            String filePath = context.getDatabasePath("webapp") + "/" + GXClient.getInstance().getUserInfoManager().getUserInfo().getCurOrgId() + "/" + function.getPluginId() + "/" + function.getUrl().substring(0, length);
            File file = new File(filePath);
            return file.exists();
        }
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return groupFunctions.get(position).getType();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, although initCommonUse and toggleCommonUseTitle read
        // the list directly.
        return groupFunctions == null ? 0 : groupFunctions.size();
    }

    /**
     * The function row's views are looked up once per holder; binding and download callbacks both
     * set them.
     */
    private class FunctionViewHolder extends RecyclerView.ViewHolder {
        ImageView ivLogo;
        TextView tvName;
        ImageView ivDeleteFunction;
        ProgressBar progressLoading;
        TextView tvProgress;

        private FunctionViewHolder(View itemView) {
            super(itemView);
            ivLogo = (ImageView) itemView.findViewById(R.id.iv_function_logo);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            ivDeleteFunction = (ImageView) itemView.findViewById(R.id.iv_delete_function);
            progressLoading = (ProgressBar) itemView.findViewById(R.id.progress_loading);
            tvProgress = (TextView) itemView.findViewById(R.id.tv_progress);
        }
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        private TitleViewHolder(View itemView) {
            super(itemView);
            // The title layout's root view is itself the TextView.
            tvTitle = (TextView) itemView;
        }
    }

    private class DivideViewHolder extends RecyclerView.ViewHolder {
        TextView tvMoreFunction;

        private DivideViewHolder(View itemView) {
            super(itemView);
            // Divider row with a "more functions" label, wired in binding to show a toast.
            tvMoreFunction = (TextView) itemView.findViewById(R.id.tv_more_function);
        }
    }
}
