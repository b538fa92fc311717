package com.example.horaceking.camera.masaike;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.jalsaria.cartier.ui.activity.album.ImageDisplayer;
import com.jalsaria.cartier.ui.activity.camera.MosaicProcessor;

import java.io.File;
import java.io.FileOutputStream;

/**
 * One photo of the smear editor. In edit mode a finger drag paints the mosaic of the photo along
 * its path; reset wipes what was painted since the last save, and saveBitmap writes the painted
 * photo into the app's files folder under the photo's own file name.
 */
public class MasaikeImageView extends ImageView {
    private static final int SIDE = 800;

    private String mSrcPath;
    private Bitmap mSrc;
    private Bitmap mResult;
    private Canvas mCanvas;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mEditMode;
    private boolean mDrawn;
    private float mLastX;
    private float mLastY;
    private OnCanvasStateChangedListener mListener;

    public interface OnCanvasStateChangedListener {
        void OnCanvasStateChanged(boolean isBlank);
    }

    public MasaikeImageView(Context context, String srcPath) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        setSrcPath(srcPath);
    }

    /**
     * Shows the photo at srcPath, halved while it stays at least SIDE pixels a side.
     */
    public void setSrcPath(String srcPath) {
        if (srcPath == null || (srcPath.equals(mSrcPath) && mSrc != null)) {
            return;
        }
        mSrcPath = srcPath;
        mSrc = ImageDisplayer.decodeThumbBitmapForFile(srcPath, SIDE, SIDE);
        setImageBitmap(mSrc);
    }

    public void setEditMode(boolean editMode) {
        mEditMode = editMode && mSrc != null;
        if (mEditMode) {
            mResult = mSrc.copy(Bitmap.Config.ARGB_8888, true);
            mCanvas = new Canvas(mResult);
            int block = Math.max(8, Math.max(mSrc.getWidth(), mSrc.getHeight()) / 40);
            Bitmap mosaic = MosaicProcessor.makeMosaic(mSrc, new Rect(0, 0, mSrc.getWidth(), mSrc.getHeight()), block);
            mPaint.setShader(new BitmapShader(mosaic, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            mPaint.setStrokeWidth(block * 3);
            setImageBitmap(mResult);
            setDrawn(false);
        } else {
            mResult = null;
            mCanvas = null;
            mPaint.setShader(null);
            setImageBitmap(mSrc);
        }
    }

    /**
     * Wipes all that was painted since edit mode began or the photo was last saved.
     */
    public void reset() {
        if (mCanvas != null) {
            mCanvas.drawBitmap(mSrc, 0, 0, null);
            invalidate();
        }
        setDrawn(false);
    }

    /**
     * @return the path of the painted photo, or the photo's own path when nothing was painted or
     * the file could not be written
     */
    public String saveBitmap() {
        if (!mDrawn || mResult == null) {
            return mSrcPath;
        }
        File file = new File(getContext().getFilesDir(), new File(mSrcPath).getName());
        try {
            FileOutputStream out = new FileOutputStream(file);
            mResult.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return mSrcPath;
        }
        mSrc = mResult.copy(Bitmap.Config.ARGB_8888, false);
        mSrcPath = file.getAbsolutePath();
        mDrawn = false;
        return mSrcPath;
    }

    public void setOnCanvasStateChangedListener(OnCanvasStateChangedListener listener) {
        mListener = listener;
    }

    private void setDrawn(boolean drawn) {
        mDrawn = drawn;
        if (mListener != null) {
            mListener.OnCanvasStateChanged(!drawn);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEditMode) {
            return super.onTouchEvent(event);
        }
        // Touches come in view pixels; the strokes are drawn in the photo's own pixels.
        Matrix toPhoto = new Matrix();
        getImageMatrix().invert(toPhoto);
        float[] point = {event.getX(), event.getY()};
        toPhoto.mapPoints(point);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastX = point[0];
            mLastY = point[1];
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            mCanvas.drawLine(mLastX, mLastY, point[0], point[1], mPaint);
            mLastX = point[0];
            mLastY = point[1];
            if (!mDrawn) {
                setDrawn(true);
            }
            invalidate();
        }
        return true;
    }
}
