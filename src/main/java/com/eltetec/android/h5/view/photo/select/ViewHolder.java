/*
 * Row holder for CommonAdapter; adds Glide-based picture loading to the base holder's cached
 * views.
 */
package com.eltetec.android.h5.view.photo.select;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.eltetec.android.R;
import com.eltetec.android.h5.view.adapter.GXBaseViewHolder;

import java.io.File;

/**
 * GXBaseViewHolder that can also load a local picture into an ImageView in the background.
 */
public class ViewHolder extends GXBaseViewHolder {

    /**
     * Kept for Glide.with, because the base class does not expose its context.
     */
    private final Context mContext;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, layoutId);
        this.mContext = context;
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // The base returns the holder stored as the row's tag, so this cast holds only for rows
        // this class inflated.
        return (ViewHolder) GXBaseViewHolder.get(context, convertView, parent, layoutId, position);
    }

    /**
     * 异步加载本地图片的缩略图；行被复用时，之前未完成的加载会被取消
     *
     * @param localPath 图片的绝对路径
     */
    public ViewHolder setImageByUrl(int viewId, String localPath) {
        ImageView view = getView(viewId);
        // new File throws NullPointerException for a null path. The placeholder shows until the
        // picture loads, and centerCrop fills the view.
        Glide.with(mContext).load(new File(localPath)).placeholder(R.drawable.pictures_no).centerCrop().into(view);
        return this;
    }
}
