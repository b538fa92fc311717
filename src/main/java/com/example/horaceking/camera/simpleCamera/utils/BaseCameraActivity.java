/*
 * Subclasses supply the layout and views through the abstract hooks, which onCreate calls in order
 * before adding a full-size SurfaceView to getPreview(). The camera and the preview surface arrive
 * separately, in onResume and surfaceCreated. startPreview acts only once both mCamera and mHolder
 * are set, so whichever of the two comes last starts the preview. initCameraView and onPause both
 * go through releaseCamera, which also clears mTaking, so a capture cut off by a pause does not
 * block the next one.
 */
package com.example.horaceking.camera.simpleCamera.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Toast;

import com.example.horaceking.camera.simpleCamera.MyThumbnail;
import com.jalsaria.cartier.utils.FD;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The camera under a screen of its own: opens the camera of the face the screen asks for, shows
 * its preview in getPreview(), applies the flash mode (0 auto, 1 on, 2 off), focuses and takes
 * pictures. Each picture is saved as a JPEG in the app's photo folder (FD) and handed to
 * onPhotoTaken.
 * The camera is held only while the screen is in front.
 */
public abstract class BaseCameraActivity extends Activity implements SurfaceHolder.Callback {
    private static final String[] FLASH_MODES = {Camera.Parameters.FLASH_MODE_AUTO,
            Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF};

    /**
     * Kept across pauses, so onResume reopens the camera with the flash mode last passed to
     * initCameraView.
     */
    protected int mFlashModeInt = 0;

    private Camera mCamera;
    private SurfaceHolder mHolder;
    /**
     * True from the takePicture call until its picture callback runs; taps in between are ignored.
     */
    private boolean mTaking;

    protected abstract ViewGroup getCameraLayout();

    protected abstract int getLayoutId();

    protected abstract ViewGroup getPreview();

    protected abstract int getCurrentFace();

    protected abstract void onCameraInitialized();

    protected abstract void takePicGlint();

    protected abstract void onPhotoTaken(MyThumbnail thumbnail);

    public abstract void initParams();

    public abstract void findViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // initParams and findViews run after setContentView, and getCameraLayout and getPreview
        // are called only after them, so those two may return views that findViews looks up.
        initParams();
        findViews();
        getCameraLayout().setKeepScreenOn(true);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        // Index 0 puts the surface beneath any controls already in the preview group.
        getPreview().addView(preview, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        initCameraView(getCurrentFace(), mFlashModeInt);
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    /**
     * (Re)opens the camera facing cameraFacing (a Camera.CameraInfo facing) with the flash mode
     * given, and starts its preview.
     */
    protected void initCameraView(int cameraFacing, int flashMode) {
        mFlashModeInt = flashMode;
        releaseCamera();
        // If no camera has the requested facing, id stays 0 and camera 0 is opened. For example,
        // asking for the front camera on a device with only a back camera opens the back one.
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraFacing) {
                id = i;
                break;
            }
        }
        try {
            mCamera = Camera.open(id);
            Camera.Parameters parameters = mCamera.getParameters();
            // The flash mode is set only when the device lists it; a camera with no flash modes (a
            // null list) keeps its default.
            if (parameters.getSupportedFlashModes() != null
                    && parameters.getSupportedFlashModes().contains(FLASH_MODES[flashMode])) {
                parameters.setFlashMode(FLASH_MODES[flashMode]);
            }
            mCamera.setParameters(parameters);
            startPreview();
        } catch (RuntimeException e) {
            Log.e("camera", "open failed", e);
            releaseCamera();
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            return;
        }
        onCameraInitialized();
    }

    protected void autoFocus() {
        if (mCamera != null) {
            mCamera.autoFocus(null);
        }
    }

    /**
     * Takes a picture; the next one can be taken once this one is saved.
     */
    protected void takePic() {
        if (mCamera == null || mTaking) {
            return;
        }
        mTaking = true;
        mCamera.takePicture(new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
                takePicGlint();
            }
        }, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // Cleared before the save, so a failed save still allows another picture.
                mTaking = false;
                File file = new File(FD.FILE_PATH, "IMG_" + System.currentTimeMillis() + ".jpg");
                try {
                    // Creates the photo folder on first use, so the FileOutputStream can open the
                    // file.
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        out.write(data);
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    Log.e("camera", "save failed", e);
                    Toast.makeText(BaseCameraActivity.this, "保存照片失败", Toast.LENGTH_SHORT).show();
                    startPreview();
                    return;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at one eighth of each side, so a 4000×3000 JPEG gives a 500×375
                // thumbnail without a full-size bitmap in memory.
                options.inSampleSize = 8;
                Bitmap small = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                onPhotoTaken(MyThumbnail.createThumbnail(file.getAbsolutePath(), small));
                // The camera stops its preview after takePicture, so the preview is restarted here
                // and on the failure path above.
                startPreview();
            }
        });
    }

    private void startPreview() {
        if (mCamera != null && mHolder != null) {
            try {
                // A failed setPreviewDisplay is only logged, and startPreview is still called.
                mCamera.setPreviewDisplay(mHolder);
            } catch (Exception e) {
                Log.e("camera", "preview failed", e);
            }
            mCamera.startPreview();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mTaking = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With mHolder cleared, startPreview does nothing until surfaceCreated hands over a new
        // surface.
        mHolder = null;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
