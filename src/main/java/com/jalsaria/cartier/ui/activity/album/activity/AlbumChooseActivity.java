/*
 * Lists each image folder with a cover thumbnail, its name and its image count, and opens
 * ImageChooseActivity for the tapped folder. The caller's selected paths and its remaining
 * allowance come in through the launching intent, and the allowance is passed on to the image
 * screen. When that screen returns RESULT_OK under request code 10, its result intent is handed
 * unchanged to this activity's caller, and this activity finishes.
 */
package com.jalsaria.cartier.ui.activity.album.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.ImageBucket;
import com.jalsaria.cartier.model.ImageItem;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.album.CustomConstants;
import com.jalsaria.cartier.ui.activity.album.ImageDisplayer;
import com.jalsaria.cartier.ui.activity.album.ImageFetcher;
import com.jalsaria.cartier.ui.activity.album.IntentConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumChooseActivity extends BaseActivity {

	private ListView mBucketListView;
	private List<ImageBucket> mImageBucketList = new ArrayList<ImageBucket>();
	/**
	 * Static, so every instance and other classes share one list reference.
	 */
	public static ArrayList<String> selectedPhotos = new ArrayList<String>();
	private int availableSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_choose_activituy);
		getSupportActionBar().hide();
		((TextView) findViewById(R.id.title)).setText("我的相册");

		// The clear empties the list object held from earlier, and the next line then replaces the
		// reference with the caller's list.
		selectedPhotos.clear();
		selectedPhotos = getIntent().getExtras().getStringArrayList(
				"SELECTED_IMAGE_PATHS");
		// If the extra is missing, the allowance defaults to 12.
		availableSize=getIntent().getIntExtra(IntentConstants.EXTRA_CAN_ADD_IMAGE_SIZE, CustomConstants.MAX_IMAGE_SIZE);
		mBucketListView = (ListView) findViewById(R.id.image_choose_list);

		mImageBucketList = ImageFetcher.getInstance(this).getImagesBucketList(
				false);

		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		// Each folder's first image is used as its cover, so every bucket must have at least one
		// image. The thumbnail is bounded to a third of the display width, for example 360 px on a
		// 1080 px wide screen.
		for (int i = 0; i < mImageBucketList.size(); i++) {
			ImageBucket mImageBucket = mImageBucketList.get(i);
			Map<String, Object> temp = new HashMap<String, Object>();
			Bitmap mBitmap = ImageDisplayer.decodeThumbBitmapForFile(
					mImageBucket.imageList.get(0).sourcePath, this
							.getWindowManager().getDefaultDisplay().getWidth() / 3,
					this.getWindowManager().getDefaultDisplay().getWidth() / 3);
			temp.put("imageItem", mBitmap);
			temp.put("textItem", mImageBucket.bucketName);
			temp.put("numberItem", mImageBucket.count);
			dataList.add(temp);
		}

		SimpleAdapter simpleAdapter = new SimpleAdapter(this, dataList,
				R.layout.grid_item, new String[] { "imageItem", "textItem",
						"numberItem" }, new int[] { R.id.image_item,
						R.id.text_item, R.id.number_item });
		simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				// Bitmaps go into ImageViews and Integer counts are written as text. Returning
				// false lets SimpleAdapter apply its default binding, which handles the folder
				// name string.
				boolean doDefault = true;
				if (view instanceof ImageView && data instanceof Bitmap) {
					ImageView iv = (ImageView) view;
					iv.setImageBitmap((Bitmap) data);
				}

				else if(view instanceof TextView && data instanceof Integer){
					TextView textview=(TextView) view;
					textview.setText(String.valueOf((Integer)data));
				}
				else
					doDefault = false;

				return doDefault;
			}
		});
		mBucketListView.setAdapter(simpleAdapter);

		mBucketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The cast assumes the bucket stores an ArrayList, which putExtra needs here as a
				// Serializable.
				ArrayList<ImageItem> imageList = (ArrayList<ImageItem>) mImageBucketList
						.get(position).imageList;
				Intent mIntent = new Intent(AlbumChooseActivity.this,
						ImageChooseActivity.class);
				mIntent.putExtra("imageList", imageList);
				mIntent.putExtra(IntentConstants.EXTRA_CAN_ADD_IMAGE_SIZE, availableSize);
				// Request code 10 must match the case handled in onActivityResult.
				AlbumChooseActivity.this.startActivityForResult(mIntent, 10);
			}

		});

		TextView cancelTv = (TextView) findViewById(R.id.action);
		cancelTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing without calling setResult leaves the caller with RESULT_CANCELED.
				finish();
			}

		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.v("tinglog", "post requestCode:" + requestCode);

		// Only an OK result for request code 10 is forwarded. Any other result leaves this
		// activity open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10: {
				Log.d("相册数量", "这次是" + selectedPhotos.size());
				setResult(RESULT_OK, data);
				finish();
			}
				break;
			}
		}
	}

	/**
	 * 从List<ImageItem>中得到图片地址
	 */
	private ArrayList<String> getPhotoList(List<ImageItem> imageList) {
		ArrayList<String> photoList = new ArrayList<String>();
		for (int i = 0; i < imageList.size(); i++) {
			ImageItem thumbnail = imageList.get(i);
			// Null or empty paths are skipped, so the returned list can be shorter than the input.
			if (!TextUtils.isEmpty(thumbnail.sourcePath)) {
				photoList.add(thumbnail.sourcePath);
			}
		}
		return photoList;
	}

}
