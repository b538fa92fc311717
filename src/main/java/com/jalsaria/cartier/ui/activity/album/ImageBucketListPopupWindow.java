/*
 * Shows the device's image folders in a popup list placed just above a given view, and dims the
 * host activity while it is open. The constructor loads the folder list once, binds it to the list
 * view, and on a tap passes the chosen folder to the registered listener before closing.
 * showPopUpWindow places the popup and applies the dim, and dismiss removes it.
 */
package com.jalsaria.cartier.ui.activity.album;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.ImageBucket;
import com.jalsaria.cartier.ui.activity.album.adapter.ImageBucketAdapter;
import com.jalsaria.cartier.utils.ViewUtils;

import java.util.List;

public class ImageBucketListPopupWindow extends PopupWindow {

	public OnPopupWindowItemClickListener mOnPopupWindowItemClickListener;
	private Context mContext;

	public interface OnPopupWindowItemClickListener {

		void onItemClickListener(ImageBucket imageBucket);

	}

	public ImageBucketListPopupWindow(Context context, View bottom) {
		View view = View
				.inflate(context, R.layout.image_bucket_popupwindow_layout,
						null);
		mContext = context;
		setAnimationStyle(R.style.AnimationPreview);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewUtils.getPixels(380, context));
		setFocusable(true);
		// A background drawable is set here so the focusable and outside-touchable settings can
		// close the popup when the user touches outside it.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setTouchable(true);
		setContentView(view);

		ListView listView = (ListView) view.findViewById(R.id.popup_listview);

		// One list backs both the adapter and the click lookup, so a row position indexes straight
		// into it.
		final List<ImageBucket> imageBucketList = ImageFetcher.getInstance(
				context).getImagesBucketList(false);
		final ImageBucketAdapter imageBucketAdapter = new ImageBucketAdapter(
				context, imageBucketList);

		listView.setAdapter(imageBucketAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// The listener is optional, and the popup closes whether or not one is set.
				if (null != mOnPopupWindowItemClickListener) {
					mOnPopupWindowItemClickListener
							.onItemClickListener(imageBucketList.get(position));
				}
				dismiss();
			}
		});
	}

	public void showPopUpWindow(View bottom) {
		if (bottom != null) {
			int[] location = new int[2];
			bottom.getLocationOnScreen(location);
			// The y position subtracts the popup height so the popup's bottom edge meets the
			// anchor's top edge. For example, an anchor top at 1500 and a height of 600 gives y =
			// 900.
			showAtLocation(bottom, Gravity.NO_GRAVITY, location[0], location[1]
					- this.getHeight());
			update();
			// The constructor's context must be an Activity. Its window is faded to 30% opacity
			// behind the popup.
			WindowManager.LayoutParams wl = ((Activity) mContext).getWindow()
					.getAttributes();
			wl.alpha = 0.3f;
			((Activity) mContext).getWindow().setAttributes(wl);
		}
	}

	@Override
	public void dismiss() {
		// Full opacity is restored before the showing check, so a call made after the popup has
		// already closed still clears the dim.
		WindowManager.LayoutParams wl = ((Activity) mContext).getWindow()
				.getAttributes();
		wl.alpha = 1f;
		((Activity) mContext).getWindow().setAttributes(wl);
		if (isShowing()) {
			super.dismiss();
		}
	}

	public void setOnPopupWindowItemClickListener(
			OnPopupWindowItemClickListener mOnPopupWindowItemClickListener) {
		this.mOnPopupWindowItemClickListener = mOnPopupWindowItemClickListener;
	}

}
