package com.jalsaria.cartier.ui.activity;

import com.jalsaria.cartier.model.ImageItem;
import com.jalsaria.cartier.ui.activity.album.IntentConstants;
import com.jalsaria.cartier.ui.activity.album.activity.ImageZoomActivity;

import java.util.ArrayList;

/**
 * The zoom screen over plain file paths (EXTRA_IMAGE_LIST holds paths); a photo taken out is
 * returned by its path.
 */
public class ImageShowActivity extends ImageZoomActivity {

	@Override
	protected ArrayList<ImageItem> getImageList() {
		ArrayList<ImageItem> list = new ArrayList<ImageItem>();
		for (String path : getIntent().getStringArrayListExtra(IntentConstants.EXTRA_IMAGE_LIST)) {
			ImageItem item = new ImageItem();
			item.imageId = path;
			item.sourcePath = path;
			list.add(item);
		}
		return list;
	}
}
