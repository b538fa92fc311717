/*
 * Image tile for an upload picker, built from an inflated layout. It holds an image, an upload
 * progress bar, a delete button and a cover label. The progress bar starts hidden and is toggled
 * by setLoadImgVisibility. The delete button's click handling is supplied by the caller. pos is a
 * caller-assigned index that the class only stores and returns.
 */
package com.jalsaria.cartier.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaria.cartier.R;

@SuppressLint("HandlerLeak")
public class UpLoadImageView extends RelativeLayout {

	private View mWholeView;
	private ImageView mShowImage;
	private ProgressBar mUploadProgressBar;
	private ImageButton mDeleteBtn;
	private TextView mCover;
	private int pos = 0;
	
	public UpLoadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With this as the root, inflate attaches the layout and returns this, so mWholeView and
		// this are the same view.
		mWholeView = LayoutInflater.from(context).inflate(R.layout.upload_imageview_widget, this);
		mShowImage = (ImageView) mWholeView.findViewById(R.id.for_upload_image);
		mUploadProgressBar = (ProgressBar) mWholeView.findViewById(R.id.upload_progressbar);
		Log.v("tinglog", "set gone");
		mUploadProgressBar.setVisibility(View.GONE);
		mDeleteBtn = (ImageButton) mWholeView.findViewById(R.id.delete);
		mCover = (TextView) findViewById(R.id.cover);
	}
	
	public void setCover(boolean isCover) {
		if (isCover) {
			mCover.setVisibility(View.VISIBLE);
		} else {
			mCover.setVisibility(View.GONE);
		}
	}

	public void setDeleteBtnVisibility(boolean isVisible) {
		if (isVisible) {
			mDeleteBtn.setVisibility(View.VISIBLE);
		} else {
			mDeleteBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The listener is attached to the delete button only, not to the whole tile.
	 */
	public void setOnImageDeleteBtnClickListener(OnClickListener ocl) {
		mDeleteBtn.setOnClickListener(ocl);
	}
	
	public void setImageBitmap(Bitmap bm) {
		mShowImage.setImageBitmap(bm);
	}
	
	public void setImageResource(int id) {
		mShowImage.setImageResource(id);
	}
	
	/**
	 * Exposes the inner ImageView so callers can load into it directly, for example through an
	 * image loader.
	 */
	public ImageView getImageView() {
		return mShowImage;
	}
	
	public void setLoadImgVisibility(boolean isVisible) {
		Log.v("tinglog", "set visible " + isVisible);
		if (isVisible) {
			mUploadProgressBar.setVisibility(View.VISIBLE);
		} else {
			mUploadProgressBar.setVisibility(View.GONE);
		}
	}

	public int getPos() {
		return pos;
	}

	/**
	 * Stored for the caller, such as the tile's index in a list; defaults to 0 and nothing in this
	 * class reads it.
	 */
	public void setPos(int pos) {
		this.pos = pos;
	}
	
}
