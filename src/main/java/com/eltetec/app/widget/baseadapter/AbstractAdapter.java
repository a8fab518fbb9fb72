/*
 * Base list adapter that binds each row through a BaseViewHolder. getView fetches or creates the
 * holder for the row, calls the subclass's convert with that row's item, and returns the holder's
 * view. The inherited convert that takes a GXBaseViewHolder is routed to the typed abstract one.
 */
package com.eltetec.app.widget.baseadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.eltetec.android.h5.view.adapter.GXAbstractAdapter;
import com.eltetec.android.h5.view.adapter.GXBaseViewHolder;

import java.util.List;

/**
 * GXAbstractAdapter whose rows are held by BaseViewHolder; subclasses fill each row in
 * convert(BaseViewHolder, T, int).
 */
public abstract class AbstractAdapter<T> extends GXAbstractAdapter<T> {

    public AbstractAdapter(Context context, List<T> mDatas, int mItemLayoutId) {
        super(context, mDatas, mItemLayoutId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView makes a new holder; a recycled row gives back the holder it carries.
        BaseViewHolder viewHolder = BaseViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
        convert(viewHolder, getItem(position), position);
        return viewHolder.getConvertView();
    }

    /**
     * Rows of this adapter are always BaseViewHolders, see getView.
     */
    @Override
    public void convert(GXBaseViewHolder helper, T item, int position) {
        convert((BaseViewHolder) helper, item, position);
    }

    public abstract void convert(BaseViewHolder holder, T item, int position);
}
