/*
 * Creates row holders for AbstractAdapter, reusing the holder stored on a recycled row instead of
 * inflating the layout again.
 */
package com.eltetec.app.widget.baseadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.eltetec.android.h5.view.adapter.GXBaseViewHolder;

/**
 * Row holder of AbstractAdapter: a GXBaseViewHolder (view lookup cache, setText,
 * setImageBitmap...) that AbstractAdapter hands to convert under this app-side name.
 */
public class BaseViewHolder extends GXBaseViewHolder {

    protected BaseViewHolder(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, layoutId);
    }

    /**
     * 取得行的 holder：没有可复用的行时新建，否则取复用行上的 holder
     */
    public static BaseViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new BaseViewHolder(context, parent, layoutId);
        }
        // For a recycled row the tag must hold a BaseViewHolder, or this cast throws
        // ClassCastException.
        return (BaseViewHolder) convertView.getTag();
    }
}
