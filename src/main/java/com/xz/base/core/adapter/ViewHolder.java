/*
 * Caches the views of one inflated row. get either inflates a new row and tags it with its holder,
 * or takes the holder back from a reused row's tag. getView looks up each id at most once while it
 * is found and keeps the result in a SparseArray.
 */
package com.xz.base.core.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holds one list row and the views looked up in it. The row's tag is its holder, so a reused row
 * keeps its views and only its position changes.
 */
public class ViewHolder {
	private final SparseArray<View> mViews;
	private final View mConvertView;
	private int mPosition;

	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.mViews = new SparseArray<View>();
		this.mPosition = position;
		// With attachToRoot false, parent supplies only the layout params, and the AdapterView
		// adds the row itself.
		this.mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * Inflates layoutId when convertView is null, otherwise reuses the holder of convertView for
	 * position.
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		// The reused row must have been made here, or this cast fails.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.mPosition = position;
		return holder;
	}

	public View getConvertView() {
		return mConvertView;
	}

	/** The view with that id in this row, looked up once. */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			// A missing id is stored as null, so get returns null again and the next call repeats
			// the lookup.
			mViews.put(viewId, view);
		}
		// The cast is unchecked: a wrong T fails later with ClassCastException where the caller
		// assigns the result.
		return (T) view;
	}

	public void setText(int viewId, CharSequence text) {
		// Fails when the id is missing from this row or is not a TextView.
		TextView tv = getView(viewId);
		tv.setText(text);
	}

	/** The list position this row shows now. */
	public int getPosition() {
		return mPosition;
	}
}
