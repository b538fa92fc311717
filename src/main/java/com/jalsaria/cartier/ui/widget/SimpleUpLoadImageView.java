package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.jalsaria.cartier.R;

/**
 * An UpLoadImageView without delete button or cover label, for single document photos. setWarn
 * marks a photo that is still missing.
 */
public class SimpleUpLoadImageView extends UpLoadImageView {

	public SimpleUpLoadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDeleteBtnVisibility(false);
		setCover(false);
	}

	public void setWarn() {
		setBackgroundResource(R.drawable.upload_warn);
	}
}
