/*
 * Adapters call get once for each row. The returned holder's setters write into child views and
 * return the holder, so calls can be chained. getConvertView gives back the row for the adapter's
 * getView to return.
 */
package com.eltetec.android.h5.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder for GXAbstractAdapter: inflates the row once, keeps itself as the row's tag and
 * caches each child view looked up by id.
 */
public class GXBaseViewHolder {

    private final SparseArray<View> mViews;
    private final View mConvertView;

    protected GXBaseViewHolder(Context context, ViewGroup parent, int layoutId) {
        this.mViews = new SparseArray<View>();
        // With attachToRoot false, the parent only supplies layout params; the list adds the row
        // itself.
        this.mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * 取得行的 holder：没有可复用的行时新建，否则取复用行上的 holder
     */
    public static GXBaseViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new GXBaseViewHolder(context, parent, layoutId);
        }
        // Assumes any convertView was made by this class; a row carrying another tag fails with
        // ClassCastException. The position is not used.
        return (GXBaseViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * 通过id获取控件，找到后缓存
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // An id that isn't found caches null, which is looked up again next time. The cast to
            // T is unchecked, so a wrong view type fails at the caller's assignment.
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public GXBaseViewHolder setText(int viewId, CharSequence text) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // row has no view with that id.
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public GXBaseViewHolder setImageResource(int viewId, int drawableId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
        return this;
    }

    public GXBaseViewHolder setImageBitmap(int viewId, Bitmap bm) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bm);
        return this;
    }
}
