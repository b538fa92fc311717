package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * ViewPager with page-index dots drawn over its bottom edge. The inner pager gets a generated id,
 * since fragment pager adapters need a container id and galleries are also built in code. With
 * auto play the pages advance every few seconds while the view is attached. Without a fixed
 * height it is half as high as it is wide.
 */
public class IndexViewPager extends FrameLayout {

	private static final long AUTO_PLAY_DELAY = 4000;

	private final ViewPager mPager;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mIndexColor = 0xFFACACAC;
	private int mIndexSelectedColor = 0xFF177EF4;
	private int mIndexStyle;
	private boolean mAutoPlay;

	private final Runnable mAutoPlayRunnable = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = mPager.getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % adapter.getCount());
			}
			if (mAutoPlay) {
				postDelayed(this, AUTO_PLAY_DELAY);
			}
		}
	};

	public IndexViewPager(Context context) {
		this(context, null);
	}

	public IndexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mPager = new ViewPager(context);
		mPager.setId(generateViewId());
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				invalidate();
			}
		});
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(PagerAdapter adapter) {
		mPager.setAdapter(adapter);
		invalidate();
	}

	public void setAutoPlay(boolean autoPlay) {
		mAutoPlay = autoPlay;
		removeCallbacks(mAutoPlayRunnable);
		if (autoPlay && isAttachedToWindow()) {
			postDelayed(mAutoPlayRunnable, AUTO_PLAY_DELAY);
		}
	}

	public void setIndexColor(int color) {
		mIndexColor = color;
		invalidate();
	}

	public void setIndexSelectedColor(int color) {
		mIndexSelectedColor = color;
		invalidate();
	}

	/**
	 * 1 centres the dots; any other style puts them at the right.
	 */
	public void setIndexStyle(int style) {
		mIndexStyle = style;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(
					MeasureSpec.getSize(widthMeasureSpec) / 2, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setAutoPlay(mAutoPlay);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mAutoPlayRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		PagerAdapter adapter = mPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count < 2) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		float radius = 3 * density, gap = 10 * density;
		float width = (count - 1) * gap;
		float startX = mIndexStyle == 1 ? (getWidth() - width) / 2 : getWidth() - width - 12 * density;
		float y = getHeight() - 10 * density;
		for (int i = 0; i < count; i++) {
			mPaint.setColor(i == mPager.getCurrentItem() ? mIndexSelectedColor : mIndexColor);
			canvas.drawCircle(startX + i * gap, y, radius, mPaint);
		}
	}
}
