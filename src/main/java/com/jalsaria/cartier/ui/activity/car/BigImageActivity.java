/*
 * Reuses ImageZoomActivity as a read-only viewer by hiding its delete control after the parent
 * builds the screen. Images come from wrapping each URL of the "imageList" extra in an ImageItem,
 * and the start page comes from "pictureIndex", defaulting to 0.
 */
package com.jalsaria.cartier.ui.activity.car;

import android.os.Bundle;
import android.view.View;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.ImageItem;
import com.jalsaria.cartier.ui.activity.album.activity.ImageZoomActivity;

import java.util.ArrayList;

/**
 * The zoom screen, to look only, over the image URLs of "imageList", opened at "pictureIndex".
 */
public class BigImageActivity extends ImageZoomActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, which must already have set the content view for findViewById
		// to find the control.
		findViewById(R.id.zoom_delete).setVisibility(View.GONE);
	}

	@Override
	protected ArrayList<ImageItem> getImageList() {
		ArrayList<ImageItem> list = new ArrayList<ImageItem>();
		for (String url : getIntent().getStringArrayListExtra("imageList")) {
			ImageItem item = new ImageItem();
			item.sourcePath = url;
			list.add(item);
		}
		return list;
	}

	@Override
	protected int getCurrentPosition() {
		return getIntent().getIntExtra("pictureIndex", 0);
	}
}
