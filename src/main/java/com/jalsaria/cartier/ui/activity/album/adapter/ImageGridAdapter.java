/*
 * Adapter that turns a list of ImageItem into grid cells. Each cell shows a square thumbnail
 * decoded from the item's sourcePath at a third of the screen width. A selected item shows the
 * check tag over a framed background, and an unselected one hides the tag over light grey. The
 * list is held by reference, so a caller can flip isSelected on an item and call
 * notifyDataSetChanged, or pass a new list to setDataList, to have the cells redrawn.
 */
package com.jalsaria.cartier.ui.activity.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.ImageItem;
import com.jalsaria.cartier.ui.activity.album.ImageDisplayer;

import java.util.List;

/**
 * The photos of one bucket, three a row; a chosen photo gets the check mark and a coloured frame,
 * as ImageChooseActivity sets them when a photo is tapped.
 */
public class ImageGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<ImageItem> mDataList;

	public ImageGridAdapter(Context context, List<ImageItem> dataList) {
		mContext = context;
		mDataList = dataList;
	}

	public void setDataList(List<ImageItem> dataList) {
		mDataList = dataList;
		notifyDataSetChanged();
	}

	public List<ImageItem> getDataList() {
		return mDataList;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled cell is offered. A reused cell keeps its previous tag
		// state, so both branches below must set the tag and the background.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.image_grid_item, parent, false);
		}
		ImageItem item = mDataList.get(position);
		// A third of the width matches a three-column grid, so a 1080-pixel-wide screen asks for a
		// 360 by 360 thumbnail.
		int size = mContext.getResources().getDisplayMetrics().widthPixels / 3;
		((ImageView) convertView.findViewById(R.id.image)).setImageBitmap(
				ImageDisplayer.decodeThumbBitmapForFile(item.sourcePath, size, size));
		ImageView selectedImg = (ImageView) convertView.findViewById(R.id.selected_tag);
		TextView bgImg = (TextView) convertView.findViewById(R.id.image_selected_bg);
		if (item.isSelected) {
			selectedImg.setImageResource(R.drawable.tag_selected);
			selectedImg.setVisibility(View.VISIBLE);
			bgImg.setBackgroundResource(R.drawable.image_selected);
		} else {
			// Clearing the drawable as well as hiding the view means a recycled cell carries no
			// tag image into an unselected item.
			selectedImg.setImageDrawable(null);
			selectedImg.setVisibility(View.GONE);
			bgImg.setBackgroundResource(R.color.light_gray);
		}
		return convertView;
	}
}
