/*
 * Extends GXAbstractAdapter, which supplies mContext, mItemLayoutId and getItem; subclasses
 * implement only the two-argument convert.
 */
package com.eltetec.android.h5.view.photo.select;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.eltetec.android.h5.view.adapter.GXAbstractAdapter;
import com.eltetec.android.h5.view.adapter.GXBaseViewHolder;

import java.util.List;

/**
 * GXAbstractAdapter whose rows are held by ViewHolder, so convert can load pictures by path.
 */
public abstract class CommonAdapter<T> extends GXAbstractAdapter<T> {

    public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder.get makes every row a ViewHolder, which the cast in the three-argument
        // convert relies on.
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
        convert(viewHolder, getItem(position));
        return viewHolder.getConvertView();
    }

    @Override
    public void convert(GXBaseViewHolder helper, T item, int position) {
        // Called with a plain GXBaseViewHolder, this cast fails with ClassCastException.
        convert((ViewHolder) helper, item);
    }

    public abstract void convert(ViewHolder helper, T item);
}
