/*
 * Shows plugin-backed function entries in a grid item layout. Each icon comes from the plugin's
 * files or a default drawable, is greyed while its plugin downloads, and is then tinted with the
 * app colour. At construction the adapter registers a wrapped form of itself with the plugins
 * manager, so when a download starts or finishes every row is redrawn; removeAppDownloadListener
 * undoes that registration. hideView, showHideView and swapView support drag reordering: they move
 * entries in the shared list, record a hidden position and refresh.
 */
package com.eltetec.app.functions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.eltetec.android.GXClient;
import com.eltetec.android.GXOptions;
import com.eltetec.android.listener.GXPluginsListener;
import com.eltetec.android.model.GXFunction;
import com.eltetec.android.model.GXPlugins;
import com.eltetec.android.utils.BitmapUtil;
import com.eltetec.android.utils.LoggerUtil;
import com.eltetec.app.GXApplication;
import com.eltetec.app.R;
import com.eltetec.app.widget.UIListenerWrapper;
import com.eltetec.app.widget.baseadapter.AbstractAdapter;
import com.eltetec.app.widget.baseadapter.BaseViewHolder;

import java.io.File;
import java.util.List;

public class FunctionAdapter extends AbstractAdapter<GXFunction> implements GXPluginsListener {

    /**
     * Position recorded by hideView and swapView; -1 means no position is hidden.
     */
    private int hidePosition = -1;

    private List<GXFunction> mDatas;
    /**
     * Wrapped form of this adapter. The constructor registers this exact reference, so removal
     * must pass the same one.
     */
    private GXPluginsListener appDownloadListener;
    private int color;
    private GXApplication application;

    public FunctionAdapter(Context context, List<GXFunction> mDatas) {
        super(context, mDatas, R.layout.view_function_item);
        this.mDatas = mDatas;
        color = ContextCompat.getColor(context, R.color.app_color) ;
        appDownloadListener = UIListenerWrapper.wrap(GXPluginsListener.class, this);
        this.application = (GXApplication) context.getApplicationContext();
        GXClient.getInstance().getPluginsManager().addFunctionChangeListener(appDownloadListener);
    }

    public void removeAppDownloadListener() {
        GXClient.getInstance().getPluginsManager().removeFunctionChangeListener(appDownloadListener);
    }

    @Override
    public void convert(BaseViewHolder holder, GXFunction functionItem, int position) {
        LinearLayout downloadingView = holder.getView(R.id.download_app);
        // Views are recycled, so the download overlay is hidden on every bind before the download
        // check may show it again.
        downloadingView.setVisibility(View.GONE);
        if(functionItem.getPluginId()!=null){
            Bitmap bitmap = null;
            if(!GXOptions.DEBUG_H5_MODE){
                String imageFile  = functionItem.getPluginRootUrl()+ File.separator + functionItem.getIcon();
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Icons are treated as 160 dpi assets and scaled to the screen density; for
                // example, a 48 px icon decodes to 144 px on a 480 dpi screen.
                opts.inDensity = DisplayMetrics.DENSITY_DEFAULT;
                opts.inTargetDensity = mContext.getResources().getDisplayMetrics().densityDpi;
                bitmap = BitmapFactory.decodeFile(imageFile,opts);
            }
            // Covers debug H5 mode, where no file is read, and also an icon file that is missing
            // or cannot be decoded.
            if(bitmap == null){
                bitmap = BitmapFactory.decodeResource(application.getResources(), R.drawable.default_function);
            }
            try{
                if(functionItem.getPluginId() != null){
                    GXPlugins plugins = GXClient.getInstance().getPluginsManager().getGXPlugin(functionItem.getPluginId(),functionItem.getInstanceId(),functionItem.getOrgId());
                    if(plugins!=null && plugins.isDownloading()){
                        // 正在下载该插件
                        downloadingView.setVisibility(View.VISIBLE);
                        // 文字
                        holder.setText(R.id.download_app_msg, "下载中…");
                        // 图标变灰白
                        Bitmap gry = BitmapUtil.grey(bitmap);
                        if(gry!=null){
                            bitmap = gry;
                        }
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            // Tinting runs after the grey step, so a downloading icon is first greyed and then
            // tinted; a null result keeps the previous bitmap.
            Bitmap tinted = BitmapUtil.createColorBitmap(bitmap, color);
            if(tinted!=null){
                bitmap = tinted;
            }
            holder.setImageBitmap(R.id.img_app_icon, bitmap);
        }
        holder.setText(R.id.txt_app_name,functionItem.getName());
    }

    /**
     * 隐藏指定位置的View
     *
     * @param pos
     */
    public void hideView(int pos) {
        // Only stores the position and redraws every row; the list itself is not changed.
        hidePosition = pos;
        notifyDataSetChanged();
    }

    /**
     * 显示隐藏的View
     *
     */
    public void showHideView() {
        hidePosition = -1;
        notifyDataSetChanged();
    }

    /**
     * 交换拖动项和目标项的位置
     *
     * @param dragPostion 拖动项的position
     * @param dropPosition 目标项的position
     */
    public void swapView(int dragPostion, int dropPosition) {
        if (dragPostion < dropPosition) {
            // When moving down, the item is inserted after the target before the original is
            // removed, so the insert index is dropPosition + 1: [a,b,c,d,e] with drag 1 and drop 3
            // becomes [a,b,c,d,b,e], then [a,c,d,b,e], leaving b at 3.
            mDatas.add(dropPosition + 1, getItem(dragPostion));
            mDatas.remove(dragPostion);
        } else if (dragPostion > dropPosition) {
            // When moving up, inserting first shifts the original one place right, so dragPostion
            // + 1 is removed: drag 3 and drop 1 on [a,b,c,d,e] gives [a,d,b,c,d,e], then
            // [a,d,b,c,e].
            mDatas.add(dropPosition, getItem(dragPostion));
            mDatas.remove(dragPostion + 1);
        }
        // If the positions are equal, the list is unchanged, but the hidden position still moves
        // to the drop slot.
        hidePosition = dropPosition;
        notifyDataSetChanged();
    }

    @Override
    public void onFunctionChanged(String orgId) {

    }

    @Override
    public void completeDownloadPlugins(GXPlugins plugin) {
        // A finished download changes the icon from greyed to normal, so every row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public void pluginsProcess(GXPlugins plugin, long fileSize, long recievedSize) {

    }

    @Override
    public void pluginsFail(GXPlugins plugin) {

    }

    @Override
    public void pluginDownloadInit(GXPlugins plugins) {
        notifyDataSetChanged();
        LoggerUtil.d("pluginDownloadInit");
    }
}
