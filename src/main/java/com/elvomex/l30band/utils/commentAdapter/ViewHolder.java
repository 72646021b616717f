/*
 * Caches the child views of a single list row so each id is looked up only once per row.
 */
package com.elvomex.l30band.utils.commentAdapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 一行的View缓存，随行View复用
 */
public class ViewHolder {

	private SparseArray<View> mViews = new SparseArray<View>();

	private View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is what lets get() find this holder again from a recycled row.
		mConvertView.setTag(this);
	}

	/**
	 * The holder of a recycled row, or a new row inflated from layoutId.
	 */
	static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// This expects the recycled view to have come from this class. A view with a different tag
		// fails the cast.
		return (ViewHolder) convertView.getTag();
	}

	View getConvertView() {
		return mConvertView;
	}

	/**
	 * 按id取子View（缓存）
	 */
	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			// A missing id stores null, so a later call runs findViewById again.
			mViews.put(viewId, view);
		}
		// The cast is unchecked, so asking for the wrong view type fails at the caller's
		// assignment.
		return (V) view;
	}
}
