/*
 * Backs a list of the buckets ImageFetcher builds. The adapter keeps the caller's list as given,
 * without copying it, so changes to that list show up after notifyDataSetChanged. Each row's cover
 * is decoded from its file inside getView, with no caching.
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
import com.jalsaria.cartier.model.ImageBucket;
import com.jalsaria.cartier.ui.activity.album.ImageDisplayer;

import java.util.List;

/**
 * Rows of buckets: the first photo as cover, the bucket's name and how many photos it holds.
 */
public class ImageBucketAdapter extends BaseAdapter {

	private Context mContext;
	private List<ImageBucket> mDataList;

	public ImageBucketAdapter(Context context, List<ImageBucket> dataList) {
		mContext = context;
		mDataList = dataList;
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
		// Positions serve as ids, so an id follows the place in the list, not the bucket.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// An existing convertView is reused, and a new row is inflated only when there is
			// none.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item, parent, false);
		}
		// The cover is always the bucket's first photo. ImageFetcher creates a bucket only when it
		// adds a photo, so its buckets are never empty.
		ImageBucket bucket = mDataList.get(position);
		// A quarter of the screen width is the target size, e.g. 270 px on a 1080 px screen.
		// ImageDisplayer halves the image only while it stays at least that size.
		int size = mContext.getResources().getDisplayMetrics().widthPixels / 4;
		((ImageView) convertView.findViewById(R.id.image_item)).setImageBitmap(
				ImageDisplayer.decodeThumbBitmapForFile(bucket.imageList.get(0).sourcePath, size, size));
		((TextView) convertView.findViewById(R.id.text_item)).setText(bucket.bucketName);
		((TextView) convertView.findViewById(R.id.number_item)).setText(String.valueOf(bucket.count));
		return convertView;
	}
}
