/*
 * Shows a list of strings in which at most one row, the one at index, is drawn checked. setIndex
 * only records the row, and the list changes once notifyDataSetChanged redraws it.
 */
package com.elvomex.l30band.settings.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

/**
 * 单选列表（国家、语言）：选中的一行显示勾选标记
 */
public class SetAdapter extends BaseAdapter {

	private Context context;

	private String[] items;

	/**
	 * The selected row; -1 means none.
	 */
	private int index = -1;

	public SetAdapter(Context context, String[] items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * 设置选中的行，调用 notifyDataSetChanged 后显示
	 */
	public void setIndex(int index) {
		// No bounds check. An index outside 0..count-1, such as the default -1, leaves every row
		// unchecked.
		this.index = index;
	}

	@Override
	public int getCount() {
		// A null array shows as an empty list rather than failing.
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old text and check state. Both are set again below on every
		// call.
		CheckedTextView row = (CheckedTextView) convertView;
		if (row == null) {
			// The root of this platform layout is a CheckedTextView, which makes the cast valid.
			row = (CheckedTextView) LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_single_choice, parent, false);
		}
		row.setText(items[position]);
		row.setChecked(position == index);
		return row;
	}
}
