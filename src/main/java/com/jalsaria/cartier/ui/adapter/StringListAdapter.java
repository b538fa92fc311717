/*
 * Adapter that shows each string of a list as a single TextView built in code rather than
 * inflated.
 */
package com.jalsaria.cartier.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One text row per string; getItem returns the string.
 */
public class StringListAdapter extends BaseAdapter {

	protected final List<String> mList;
	private final Context mContext;

	public StringListAdapter(Context context, List<String> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list reads as zero rows, so the list view never asks it for items.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is cast straight to TextView, since every view this adapter hands out is
		// one.
		TextView text = (TextView) convertView;
		if (text == null) {
			float density = mContext.getResources().getDisplayMetrics().density;
			text = new TextView(mContext);
			text.setGravity(Gravity.CENTER_VERTICAL);
			// Sizes are in dp scaled by density, e.g. 44 dp is 88 pixels at density 2.
			// setTextSize(15) is in sp.
			text.setMinHeight((int) (44 * density));
			text.setPadding((int) (12 * density), 0, (int) (12 * density), 0);
			text.setTextColor(0xFF333333);
			text.setTextSize(15);
		}
		// Set outside the creation branch so a recycled row shows the current string.
		text.setText(mList.get(position));
		return text;
	}
}
