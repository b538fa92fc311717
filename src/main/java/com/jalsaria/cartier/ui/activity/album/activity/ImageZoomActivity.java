/*
 * Subclasses can override getImageList and getCurrentPosition to feed the pager, as
 * ImageShowActivity does with plain paths. mImageList backs ZoomAdapter, and the pager's current
 * item drives the counter. A delete removes the item from mImageList, records its imageId,
 * replaces the result intent and refreshes the adapter. Each new result carries the full, growing
 * id list, so the last result set holds every removed id.
 */
package com.jalsaria.cartier.ui.activity.album.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.ImageItem;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.album.ImageDisplayer;
import com.jalsaria.cartier.ui.activity.album.IntentConstants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Full-screen pager over the photos of EXTRA_IMAGE_LIST, opened at EXTRA_CURRENT_IMG_POSITION.
 * "删除" takes the shown photo out; once one is taken out, the result is RESULT_OK with the
 * imageIds of all taken out under EXTRA_DELETE_IGM_ID. A photo is a local file or, when it has
 * none, its picture on the server.
 */
public class ImageZoomActivity extends BaseActivity {

	private ArrayList<ImageItem> mImageList;
	/**
	 * Grows by one id per removal and is sent whole with each new result.
	 */
	private ArrayList<String> mDeletedIds = new ArrayList<String>();
	private ViewPager mPager;
	private TextView mIndexView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_zoom);
		// The action bar is hidden so the pager fills the screen.
		getSupportActionBar().hide();
		mImageList = getImageList();
		mIndexView = (TextView) findViewById(R.id.zoom_index);
		mPager = (ViewPager) findViewById(R.id.zoom_pager);
		mPager.setAdapter(new ZoomAdapter());
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex();
			}
		});
		// This call comes after the adapter is set. showIndex follows because no page change fires
		// when the starting item is already 0.
		mPager.setCurrentItem(getCurrentPosition());
		showIndex();
		findViewById(R.id.zoom_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.zoom_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = mPager.getCurrentItem();
				// remove returns the photo, so its id is recorded in the same step. Example: with
				// three photos and index 1 shown, photo 1 goes, the former third photo moves to
				// index 1 and the counter reads 2/2.
				mDeletedIds.add(mImageList.remove(position).imageId);
				setResult(RESULT_OK, new Intent().putExtra(IntentConstants.EXTRA_DELETE_IGM_ID, mDeletedIds));
				// When the last photo is removed, the screen closes with the result already set.
				if (mImageList.isEmpty()) {
					finish();
					return;
				}
				mPager.getAdapter().notifyDataSetChanged();
				showIndex();
			}
		});
	}

	@SuppressWarnings("unchecked")
	protected ArrayList<ImageItem> getImageList() {
		return (ArrayList<ImageItem>) getIntent().getSerializableExtra(IntentConstants.EXTRA_IMAGE_LIST);
	}

	protected int getCurrentPosition() {
		return getIntent().getIntExtra(IntentConstants.EXTRA_CURRENT_IMG_POSITION, 0);
	}

	private void showIndex() {
		// The counter is 1-based, so the first of five photos shows 1/5.
		mIndexView.setText((mPager.getCurrentItem() + 1) + "/" + mImageList.size());
	}

	/**
	 * The local path of a photo, else its URL on the server.
	 */
	private static String pathOf(ImageItem item) {
		// Lookup order: the source path first, then localImage's name, then the big URL from
		// localImage's host.
		if (!TextUtils.isEmpty(item.sourcePath)) {
			return item.sourcePath;
		}
		if (!TextUtils.isEmpty(item.localImage.getName())) {
			return item.localImage.getName();
		}
		return item.localImage.getHostUrl().big;
	}

	private class ZoomAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mImageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so the
			// removed photo disappears and the later ones shift down.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = new ImageView(ImageZoomActivity.this);
			String path = pathOf(mImageList.get(position));
			// A leading "/" means a file path, decoded at screen size. Anything else goes to
			// Universal Image Loader as a URI.
			if (path.startsWith("/")) {
				view.setImageBitmap(ImageDisplayer.decodeThumbBitmapForFile(path,
						getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
			} else {
				ImageLoader.getInstance().displayImage(path, view);
			}
			// The view itself is returned as the page key, which is why isViewFromObject compares
			// by identity.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
