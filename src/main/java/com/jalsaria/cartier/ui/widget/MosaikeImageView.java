/*
 * An ImageView that, once opened, draws a pixelated copy of part of its own bitmap over that part
 * and lets the user move it by touch. A touch converts view coordinates to bitmap pixels with
 * per-axis ratios, stores the centre in realX/realY and invalidates. onDraw then clips a window of
 * up to 200 by 60 bitmap pixels around that centre, pixelates it through
 * MosaicProcessor.makeMosaic, and draws it with a red outline at mDrawRect. A non-null bitmap must
 * be set before openMosaike, which reads its size.
 */
package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.jalsaria.cartier.ui.activity.camera.MosaicProcessor;

public class MosaikeImageView extends ImageView implements View.OnTouchListener {
    /**
     * Gates touch handling, the overlay drawing and which branch getMosaikeBitmap takes.
     */
    private boolean isShowImageMasaike = false;
    private Paint mPaint;
    /**
     * Patch centre in bitmap pixels, which onDraw reads. It stays at 100,100 until the first
     * touch.
     */
    private float realX = 100f;
    private float realY = 100f;
    private float x;
    private float y;

    /**
     * Bitmap pixels per view pixel on each axis, recomputed on every touch.
     */
    private float heightRate;
    private float widthRate;
    private Bitmap mMosaikeBitmap;
    private Rect mMosaikeRect;//mosaike area in bitmap pixels
    private Rect mDrawRect;//mosaike area in screen pixels
    private int bitmapWidth;
    private int bitmapHeight;
    public MosaikeImageView(Context context,AttributeSet attrs) {
        super(context,attrs);
        mPaint = new Paint();
        mMosaikeRect = new Rect();
        mDrawRect = new Rect();
        setOnTouchListener(this);
        // Only left and top are set here; right and bottom stay 0 until a touch or clipBitmap
        // fills them.
        mDrawRect.left = (int)realX;
        mDrawRect.top = (int)realY;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.i("log_ren", "camera onTouch, isShowImageMasaike:"+isShowImageMasaike);
        if(isShowImageMasaike) {
            x = event.getX();
            y = event.getY();
            // Example: a 1000 px wide bitmap in a 500 px wide view gives widthRate 2, so a touch
            // at x 150 becomes realX 300.
            widthRate = (float)bitmapWidth/getWidth();
            heightRate = (float)bitmapHeight/getHeight();
            realX = x * widthRate;
            realY = y * heightRate;

            // This rect is where the patch is drawn. clipBitmap then places it over the
            // clipped patch.
            mDrawRect.bottom = (int)y + (int)(30/heightRate);
            mDrawRect.top = (int)y - (int)(30/heightRate);
            mDrawRect.left = (int)x - (int)(100/widthRate);
            mDrawRect.right = (int)x + (int)(100/widthRate);

            createMosaike(realX, realY);
            invalidate();
        }
        // The result of the view's normal touch handling decides whether the event is consumed.
        return super.onTouchEvent(event);
    }

    /**
     * Sets an unclamped 200 by 60 window around the point; clipBitmap does the clamping. Setting
     * the same bitmap again refreshes the drawable and the size fields.
     */
    private void createMosaike(float x, float y) {
        mMosaikeRect.bottom = (int) y + 30;
        mMosaikeRect.top = (int) y - 30;
        mMosaikeRect.left = (int) x - 100;
        mMosaikeRect.right = (int) x + 100;
        setImageBitmap(mMosaikeBitmap);
    }

    /**
     * A new pixelated patch is built on every draw from the current realX/realY.
     */
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(isShowImageMasaike) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.RED);
            Bitmap bm = clipBitmap(realX, realY);
            if(bm != null) {
                // A null source rect scales the whole patch into mDrawRect.
                canvas.drawBitmap(bm, null, mDrawRect, null);
                canvas.drawRect(mDrawRect, mPaint);
            }
        }
    }

    /**
     * A null bitmap is ignored, so the previous bitmap and sizes remain.
     */
    public void setImageBitmap(Bitmap bm) {
        if (bm != null) {
            super.setImageBitmap(bm);
            mMosaikeBitmap = bm;
            bitmapWidth = bm.getWidth();
            bitmapHeight = bm.getHeight();
        }
    }

    /**
     * @return The final bitmap with mosaike, which displayed on screen.
     */
    public Bitmap getMosaikeBitmap() {
        Bitmap bitmap = null;
        if(isShowImageMasaike) {
            // The drawing cache holds the view as shown, overlay included; running out of memory
            // leaves the result null.
            setDrawingCacheEnabled(true);
            try {
                bitmap = Bitmap.createBitmap(this.getDrawingCache());
                setDrawingCacheEnabled(false);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        } else {
            // With the mosaic off this is the last bitmap set, or null if none was.
            bitmap = mMosaikeBitmap;
        }
        return  bitmap;
    }

    public void openMosaike(){
        isShowImageMasaike = true;
        createMosaike(mMosaikeBitmap.getWidth()/2, mMosaikeBitmap.getHeight()/2);
        // The returned bitmap is not kept. The call runs only to set mDrawRect.
        clipBitmap(mMosaikeBitmap.getWidth()/2, mMosaikeBitmap.getHeight()/2);
        invalidate();
    }
    public void closeMosaike(){
        // Does not invalidate, so the overlay stays visible until the next redraw.
        isShowImageMasaike = false;
    }

    public boolean isMosaike() {
        return isShowImageMasaike;
    }

    private Bitmap clipBitmap(float x, float y)
    {
        // Clamps the window to the bitmap. Example: 1000x600 bitmap, point 50,580 gives left 0,
        // top 550, width 150 and height 50.
        int left = (int) x - 100 > 0 ? (int)x - 100 : 0;
        int top  = (int)y - 30 > 0 ? (int)y - 30 : 0;
        int width = (int)x + 100 > bitmapWidth ? bitmapWidth - left : (int)x + 100 - left;
        int height = (int)y + 30 > bitmapHeight ? bitmapHeight - top : (int)y + 30 - top;
        Bitmap bm = null;
        Log.e("bitmap","width is "+bitmapWidth+" and height is "+bitmapHeight);
        Log.e("bitmap", "left is " + left + " and width is " + width);
        // A point within 100 px of the left edge or 30 px of the top builds a patch clipped at
        // that edge.
        if(height > 0 && left >= 0 && width > 0 && top >= 0) {
            bm = Bitmap.createBitmap(mMosaikeBitmap, left, top, width, height);
            Rect r = new Rect();
            r.top = 0;
            r.bottom = bm.getHeight();
            r.left = 0;
            r.right = bm.getWidth();
            // The outline is placed over the clipped patch in view pixels.
            mDrawRect.left = (int)(left * (float)getWidth() / bitmapWidth);
            mDrawRect.top = (int)(top * (float)getHeight() / bitmapHeight);
            mDrawRect.right = (int)((left + bm.getWidth()) * (float)getWidth() / bitmapWidth);
            mDrawRect.bottom = (int)((top + bm.getHeight()) * (float)getHeight() / bitmapHeight);
            // r covers the whole patch, so all of it is pixelated, with the value 20 passed along.
            bm = MosaicProcessor.makeMosaic(bm, r, 20);
        }
        return bm;
    }
}
