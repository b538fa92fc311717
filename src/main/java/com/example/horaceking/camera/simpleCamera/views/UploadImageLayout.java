package com.example.horaceking.camera.simpleCamera.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.example.horaceking.datamodel.LocalImageModel;
import com.jalsaria.cartier.ui.activity.album.ImageDisplayer;

/**
 * One slot of the camera's photo column: shows the photo of the image model it holds. The photos
 * are uploaded later by the screen they are returned to, so there is no upload of its own to
 * cancel.
 */
public class UploadImageLayout extends ImageView {
    private LocalImageModel mImage;

    public UploadImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the photo of image (a scaled-down decode of its file), or nothing for null.
     */
    public void setImageUploadUtil(LocalImageModel image) {
        mImage = image;
        if (image == null) {
            setImageDrawable(null);
            return;
        }
        setImageBitmap(ImageDisplayer.decodeThumbBitmapForFile(image.getLocalPath(), 160, 120));
    }

    public LocalImageModel getImage() {
        return mImage;
    }

    public void cancelUpload() {
    }
}
