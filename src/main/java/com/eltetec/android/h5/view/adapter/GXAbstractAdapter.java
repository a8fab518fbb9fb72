/*
 * Base class for list adapters that show items from a caller-supplied List, each row inflated from
 * one layout resource. getView gets a GXBaseViewHolder for the position, passes it and the item to
 * the subclass's convert, and returns the holder's view. add, remove and insert change the list
 * under a private lock and then, unless turned off, call notifyDataSetChanged.
 */
package com.eltetec.android.h5.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class GXAbstractAdapter<T> extends BaseAdapter {

	/**
	 * Guards only the list change itself; notifyDataSetChanged runs after the lock is released.
	 */
	private final Object		mLock	       = new Object();
	protected Context			mContext;
	protected LayoutInflater	mInflater;
	/**
	 * Holds the caller's list reference, so changes made through add, remove and insert show up in
	 * that list too.
	 */
	protected List<T>			mDatas;
	protected final int			mItemLayoutId;

	private boolean			   notifyOnChange  = true;

	public GXAbstractAdapter(Context context, List<T> mDatas, int mItemLayoutId) {
		super();
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mDatas = mDatas;
		this.mItemLayoutId = mItemLayoutId;
	}

	/**
	 * 设置add/remove/insert之后是否自动调用notifyDataSetChanged
	 * 
	 * @param b
	 */
	public void setNotifyOnChange(boolean b) {
		this.notifyOnChange = b;
	}

	public List<T> getmDatas() {
		return this.mDatas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so after insert(x, 0) the item that was at 0 gets id 1.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GXBaseViewHolder viewHolder = getViewHolder(position, convertView,
				parent);
		convert(viewHolder, getItem(position), position);
		return viewHolder.getConvertView();
	}

	private GXBaseViewHolder getViewHolder(int position, View convertView,
			ViewGroup parent) {
		return GXBaseViewHolder.get(mContext, convertView, parent,
				mItemLayoutId, position);
	}

	public abstract void convert(GXBaseViewHolder helper, T item, int position);

	/**
	 * 向List里添加数据，更新适配器。默认添加到尾部
	 * 
	 * @param object
	 */
	public void add(T object) {
		synchronized (mLock) {
			if (null != mDatas) {
				mDatas.add(object);
			}
		}
		if (notifyOnChange)
			notifyDataSetChanged();
	}

	/**
	 * List.remove drops only the first element equal to object; the adapter still notifies when
	 * nothing matched.
	 */
	public void remove(T object) {
		synchronized (mLock) {
			if (null != mDatas) {
				mDatas.remove(object);
			}
		}
		if (notifyOnChange)
			notifyDataSetChanged();
	}

	/**
	 * index must be between 0 and the list size, or List.add throws IndexOutOfBoundsException.
	 */
	public void insert(T object,int index){
		synchronized (mLock) {
			if (null != mDatas) {
				mDatas.add(index, object);
			}
		}
		if (notifyOnChange)
			notifyDataSetChanged();
	}
	
}
