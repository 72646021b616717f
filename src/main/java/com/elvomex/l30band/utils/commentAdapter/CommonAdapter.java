/*
 * A base adapter that handles row recycling through ViewHolder. A subclass only supplies convert
 * to fill each row from its item. Rows come from a single layout, and the list given to the
 * constructor is used directly.
 */
package com.elvomex.l30band.utils.commentAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：每行用 layoutId 布局，由 convert 填充
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;

	/**
	 * The caller's list itself, so changes to it show after notifyDataSetChanged.
	 */
	protected List<T> mDatas;

	private int mLayoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		this.mContext = context;
		this.mDatas = datas;
		this.mLayoutId = layoutId;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row returns its existing holder, and only a new row is inflated.
		ViewHolder vh = ViewHolder.get(mContext, convertView, parent, mLayoutId);
		// convert runs for every row shown, recycled ones included, so it must set every view.
		// Otherwise old values remain visible.
		convert(vh, getItem(position), position);
		return vh.getConvertView();
	}

	/**
	 * 填充一行
	 */
	protected abstract void convert(ViewHolder vh, T item, int position);
}
