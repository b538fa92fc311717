/*
 * Extends ViewPager with a switch that freezes paging: after stop(), every touch is intercepted
 * before the child pages see it and, instead of scrolling, is handed to the listener given to
 * setOnEditTouchListener; start() restores normal paging.
 */
package com.example.horaceking.camera.masaike;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CanStopViewPager extends ViewPager {
    private boolean isStop = false;
    private View.OnTouchListener mEditTouchListener;

    public CanStopViewPager(Context context) {
        super(context);
    }

    public CanStopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        isStop = false;
    }


    public void stop() {
        isStop = true;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While stopped, returning true keeps the rest of the gesture coming here, even when no
        // edit listener is set.
        if (!isStop) return super.onTouchEvent(ev);
        if (mEditTouchListener != null)
            mEditTouchListener.onTouch(this, ev);
        return true;
    }


    public void setOnEditTouchListener(View.OnTouchListener l) {
        mEditTouchListener = l;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        if (isStop)
            return true;
        else
            return super.onInterceptTouchEvent(arg0);
    }

}
