/*
 * Binds a list to an AdapterView that uses one row layout. getView gets a new or reused ViewHolder
 * for the row, then lets the subclass fill it in convert.
 */
package com.xz.base.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list whose rows all use one layout; subclasses fill a row in convert. The list is
 * held by reference, so changes to it show after notifyDataSetChanged.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mDatas;
	protected final int mLayoutId;

	public MyBaseAdapter(Context context, List<T> datas, int layoutId) {
		this.mContext = context;
		this.mDatas = datas;
		this.mLayoutId = layoutId;
	}

	@Override
	public int getCount() {
		// mDatas must not be null; an empty list gives no rows.
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an item's id changes when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A non-null convertView must be a row made by ViewHolder for this layout, because
		// ViewHolder.get casts its tag.
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId, position);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	/** Fills the row of holder with item. */
	public abstract void convert(ViewHolder holder, T item);
}
