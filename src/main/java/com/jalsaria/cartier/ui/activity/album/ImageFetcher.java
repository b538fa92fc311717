package com.jalsaria.cartier.ui.activity.album;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.jalsaria.cartier.model.ImageBucket;
import com.jalsaria.cartier.model.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the device's photos from the media store, grouped into buckets (folders), the newest
 * first. The list is kept until it is asked for afresh or released.
 */
public class ImageFetcher {

	private static ImageFetcher instance;
	private Context mContext;
	private List<ImageBucket> mBucketList;

	private ImageFetcher(Context context) {
		mContext = context.getApplicationContext();
	}

	public static ImageFetcher getInstance(Context context) {
		if (instance == null) {
			instance = new ImageFetcher(context);
		}
		return instance;
	}

	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (mBucketList != null && !refresh) {
			return mBucketList;
		}
		LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.sourcePath = cursor.getString(1);
				item.bucketName = cursor.getString(2);
				ImageBucket bucket = buckets.get(item.bucketName);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = item.bucketName;
					bucket.imageList = new ArrayList<ImageItem>();
					buckets.put(item.bucketName, bucket);
				}
				bucket.imageList.add(item);
				bucket.count++;
			}
			cursor.close();
		}
		mBucketList = new ArrayList<ImageBucket>(buckets.values());
		return mBucketList;
	}

	public void release() {
		mBucketList = null;
	}
}
