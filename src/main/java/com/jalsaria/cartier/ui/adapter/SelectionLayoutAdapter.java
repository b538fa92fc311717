package com.jalsaria.cartier.ui.adapter;

import android.content.Context;

import java.util.List;

/**
 * The option list of a post-car selection screen: a StringListAdapter that hands its list back.
 */
public class SelectionLayoutAdapter extends StringListAdapter {

	public SelectionLayoutAdapter(Context context, List<String> list) {
		super(context, list);
	}

	public List<String> getDataList() {
		return mList;
	}
}
