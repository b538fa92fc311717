/*
 * Shows a vertical strip of photo slots, one per label in
 * CameraListString.mListImageViewSideBarString, each an image inside a FrameLayout whose green
 * background marks the selected slot. RECORDS keeps one filled flag per slot, and mCurrentPosition
 * and mPreviousPosition track the selection. Taps, nextPhoto and the image setters move the
 * selection, report it through the side-bar listener and scroll the inner ScrollView so the slot
 * sits near the middle, using the average item height measured while the slots are built.
 */
package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.example.horaceking.camera.simpleCamera.CameraListString;
import com.jalsaria.cartier.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CameraSideListBar extends HorizontalScrollView{
	/**
	 * 侧边栏按钮点击事件监听
	 */
	private OnSideBarClickListener mSideBarClickListener;
	/**
	 * 点击下一步的监听
	 */
	private OnClickNextListener mNextClickListener;
	private Context mContext;
	/**
	 * 导航栏的view
	 */
	private ScrollView mScrollView;
	/**
	 * 拍照的图标
	 */
	private List<ImageView> mListImageView = new ArrayList<ImageView>();
	/**
	 * ImageView容器 
	 */
	private LinearLayout mImageLayout;
	/**
	 * scrollview的totalheight
	 */
	private int mWholeHeight = 0;
	/**
	 * Data的长度
	 */
	private int SIZE = 0;
	/**
	 * item平均的高度
	 */
	private float ITEM_HEIGHT = 0;
	/**
	 * 图片记录
	 */
	private boolean[] RECORDS;
	private boolean isReset = false;
	/**
	 * 当前图标
	 */
	private int mCurrentPosition;
	/**
	 * 前一个图标
	 */
	private int mPreviousPosition;
	
	/**
	 * Inflating with this as root attaches the layout to the bar itself; slots are built at once
	 * from the shared label list.
	 */
	public CameraSideListBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.camera_sidebar_layout, this);
		mScrollView = ((ScrollView)view.findViewById(R.id.scrollview));
		mImageLayout = (LinearLayout)view.findViewById(R.id.image_vector_layout);

		setDataList(CameraListString.mListImageViewSideBarString);

	}

	/**
	 * 测量View
	 * 
	 * @param child
	 */
	private void measureView(View child) {
		// Items are inflated without a parent, so they usually have no LayoutParams; the fallback
		// assumes full width and wrapped height.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// A parent spec of 0 is UNSPECIFIED, leaving width unconstrained; a positive fixed height
		// is measured exactly, anything else lets the item report its natural height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 设置真实的数据
	 * 
	 * @param list
	 */
	public void setDataList(List<String> list) {
		// Slot views and total height are added to whatever is already there, while RECORDS is
		// replaced by a fresh all-false array sized to this list.
		SIZE = list.size();
		RECORDS = new boolean[SIZE];
		for (int i = 0; i < list.size(); i++) {
			RECORDS[i] = false;
			View view = LayoutInflater.from(mContext).inflate(R.layout.camera_item_layout, null);
			ImageView image = (ImageView) view.findViewById(R.id.image);
			mListImageView.add(image);
			TextView text = (TextView) view.findViewById(R.id.item_text);
			text.setText(list.get(i));
			if (i == 0) {
				mPreviousPosition = mCurrentPosition;
				mCurrentPosition = i;
				((FrameLayout) image.getParent()).setBackgroundColor(getResources().getColor(R.color.border_green));
			} else {
				((FrameLayout) image.getParent()).setBackgroundColor(Color.WHITE);
			}
			measureView(view);
			// Summed over all items to give the scrollable height used for ITEM_HEIGHT and for
			// scrolling to the end.
			mWholeHeight += view.getMeasuredHeight();

			final int position = i;
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a side-bar listener a tap does nothing, not even moving the
					// highlight. The listener runs before the selection moves, so during the
					// callback getCurrentItemId still returns the old slot.
					if (mSideBarClickListener != null) {

						mSideBarClickListener.onSideBarClick(position, RECORDS[position]);
						// 复位之前的图标背景
						((FrameLayout) mListImageView.get(mCurrentPosition).getParent())
						.setBackgroundColor(Color.WHITE);
						
						Log.e("previous", "mPrePosition is "+mCurrentPosition+" and position is "+position);
						mPreviousPosition=mCurrentPosition;
						mCurrentPosition=position;
						
						// 设置现在的图标背景
						((FrameLayout) v.getParent()).setBackgroundColor(getResources()
								.getColor(R.color.border_green));
						
						scrollDistance(position);
					}
				}
			});
			mImageLayout.addView(view);
		}
		// Average item height: items of 100, 120 and 110 px give 110. An empty list gives a float
		// 0/0, which is NaN rather than an exception.
		ITEM_HEIGHT = (float) mWholeHeight / SIZE;
	}

	private void initImageBorder() {
		((FrameLayout) mListImageView.get(mCurrentPosition).getParent()).setBackgroundColor(getResources().getColor(
				R.color.border_green));
		((FrameLayout) mListImageView.get(mPreviousPosition).getParent()).setBackgroundColor(getResources().getColor(
				R.color.white));
	}

	public void setOnClickNextListener(OnClickNextListener l) {
		this.mNextClickListener = l;
	}

	public void setOnSideBarClickListener(OnSideBarClickListener l) {
		this.mSideBarClickListener = l;
	}

	/**
	 * 下一步的监听
	 */
	public interface OnClickNextListener {
		public void onLastImage();
	}

	/**
	 * 侧边栏按钮的监听
	 */
	public interface OnSideBarClickListener {
		public void onSideBarClick(int position, boolean ifRecorded);
	}

	/**
	 * 将导航栏置于中间
	 * 
	 * @param position
	 */
	private void scrollDistance(final int position) {
		// Counts how many item heights fit in the screen width and centres the slot within that
		// many. With width 1080, ITEM_HEIGHT 120 and SIZE 12, count is 9 and count/2 is 4:
		// positions 5 and 6 scroll to 120 and 240, 0 to 4 go to the top, 7 to 11 to the bottom.
		int count = (int) (ViewUtils.getScreenWidth() / ITEM_HEIGHT);
		if (position > count / 2 && position < SIZE - count / 2 - 1) {
			float destination= ITEM_HEIGHT*(position-count/2);
			mScrollView.smoothScrollTo(0,  (int)destination);
			
		} else if (position <= count / 2) {
			mScrollView.smoothScrollTo(0,  0);
		} else if (position >= SIZE - count / 2 - 1) {
			mScrollView.smoothScrollTo(0, mWholeHeight);
		}
	}

	public void setCurrentImageView(Bitmap bm) {
		this.mListImageView.get(mCurrentPosition).setImageBitmap(bm);
		this.RECORDS[mCurrentPosition] = true;
	}
	
	/**
	 * 设置指定ImageView的ImageBitmap No scroll
	 * @param bm
	 * @param position
	 */
	public void setCertainImageViewNoScroll(Bitmap bm, int position) {
		this.mListImageView.get(position).setImageBitmap(bm);
		this.RECORDS[position] = true;
	}
	/**
	 * 设置指定ImageView的ImageBitmap
	 * @param bm
	 * @param position
	 */
	public void setCertainImageView(Bitmap bm, int position) {
		// An empty current slot loses its green background before the selection moves; the new
		// slot is not painted green here.
		if (!this.RECORDS[mCurrentPosition])
			((FrameLayout) mListImageView.get(mCurrentPosition).getParent()).setBackgroundColor(getResources()
					.getColor(R.color.white));

		this.mListImageView.get(position).setImageBitmap(bm);
		this.RECORDS[position] = true;
		mPreviousPosition = mCurrentPosition;
		mCurrentPosition = position;
		scrollDistance(position);

	}
	/**
	 * 通过url显示指定ImageView的图片
	 * @param url
	 * @param position
	 */
	public void displayImageByUrl(String url, int position) {
		// An empty current slot gets the placeholder icon back. The url loads asynchronously, but
		// the target slot is marked filled at once.
		if (!this.RECORDS[mCurrentPosition])
			this.mListImageView.get(mCurrentPosition).setImageResource(R.drawable.add_photo_icon_normal);
		
		ImageLoader.getInstance().displayImage(url, this.mListImageView.get(position));
		this.RECORDS[position] = true;
		mPreviousPosition = mCurrentPosition;
		mCurrentPosition = position;
		scrollDistance(position);
	}
	
	/**
	 * 重置当前项状态
	 */
	public void resetItemState() {
		// Clears only the current slot's flag and leaves its image; the loop then paints the
		// current slot green when it lies within 0..SIZE-1.
		this.RECORDS[mCurrentPosition] = false;
		for (int i = 0; i < SIZE; i++) {
			if (i == mCurrentPosition) {
				((FrameLayout) mListImageView.get(mCurrentPosition).getParent()).setBackgroundColor(getResources()
						.getColor(R.color.border_green));
				break;
			}
		}

	}
	/**
	 * 获得Current item 的ID
	 * @return
	 */
	public int getCurrentItemId() {
		return this.mCurrentPosition;
	}
	/**
	 * 获得当前Item的状态
	 * @return
	 */
	public boolean getCurrentItemState() {
		return RECORDS[mCurrentPosition];
	}
	public void setFocusItemId(int position) {
		this.scrollDistance(position);
		
	}
	/**
	 * 下一个图片
	 */
	public void nextPhoto() {
		// Runs only while the current index is 10 or less and steps one slot forward, so slot 11
		// is the furthest it reaches. The listener gets the new slot and its filled flag, then
		// initImageBorder paints it green and the previous slot white.
		if(!this.isLastPhoto()){
			mPreviousPosition=mCurrentPosition;
			if(mCurrentPosition>10)
				mCurrentPosition=0;
			else
				mCurrentPosition++;
			int next = mCurrentPosition;
			this.scrollDistance(next);
			if (mSideBarClickListener != null)
				mSideBarClickListener.onSideBarClick(next, RECORDS[next]);
			mCurrentPosition = next;
			initImageBorder();
		}
	}
	/**
	 * 当前是否是最后一个图片
	 * @return
	 */
	public Boolean isLastPhoto() {
		// True once the current index passes 10, whatever the list size.
		return mCurrentPosition>10?true:false;
	}
	public int getPreviousPosition() {
		return this.mPreviousPosition;
	}

}
