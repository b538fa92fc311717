/*
 * Base for a full-screen popup whose layout a subclass names. The Context constructor sets the
 * slide animation style, inflates getContentViewResId(), finds getAnimatedRootViewId() inside it,
 * and makes the window match-parent, touchable and focusable.
 */
package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jalsaria.cartier.R;

public abstract class BottomPopupWindow extends PopupWindow {
	private ViewGroup ll_popup;
	private OnAnimateEndListener animateEndListener;

	/**
	 * Both hooks run inside the superclass constructor, before a subclass's own field
	 * initializers, so they must return constants rather than read subclass fields.
	 */
	public abstract int getContentViewResId();

	public abstract int getAnimatedRootViewId();

	/**
	 * Bypasses the hooks and animation; the caller supplies view and size.
	 */
	public BottomPopupWindow(View contentView, int width, int height,
			boolean focusable) {
		super(contentView, width, height, focusable);
	}

	public BottomPopupWindow(Context mContext) {
		// 设置进出动画
		this.setAnimationStyle(R.style.ButtomPopupAnimation);
		View view = View.inflate(mContext, getContentViewResId(), null);
		ll_popup = (ViewGroup) view.findViewById(getAnimatedRootViewId());
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setOutsideTouchable(true);
		this.setTouchable(true);
		this.setFocusable(true);
		this.setContentView(view);
		this.update();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}

	public void setOnAnimateEndListener(OnAnimateEndListener listener) {
		this.animateEndListener = listener;
	}

	public interface OnAnimateEndListener {
		void onInAnimationEnd();

		void onOutAnimationEnd();
	}
}
