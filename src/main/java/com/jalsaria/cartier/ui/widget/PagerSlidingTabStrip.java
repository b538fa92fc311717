/*
 * Shows one text tab per adapter page in a horizontal LinearLayout inside this scroll view, and
 * paints the indicator, underline, dividers and red points itself in onDraw. PageListener,
 * installed on the pager by setViewPager, records the scroll position and offset, scrolls the
 * strip so the current tab stays at its left edge, and forwards every event to the delegate.
 * setViewPager needs a pager that already has its adapter, and setTabRedPoint needs the tabs it
 * builds.
 */
package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab row over a ViewPager, one tab per page title, with a sliding indicator under the current
 * tab. A tab can carry a red point with a uid kept as its tag; the point hides when its page is
 * selected, the uid stays.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * Set on the pager by setViewPager. A subclass that overrides a method must call super.
	 */
	public class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				// The strip scrolls by the same fraction of the current tab's width as the page;
				// at position 2 with offset 0.5 and a 200 px tab it moves to that tab's left plus
				// 100.
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			}
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Once scrolling stops, snap exactly to the current tab's left edge.
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			currentPosition = position;
			currentPositionOffset = 0;
			// Selecting a page hides its red point; the guard covers positions past the array.
			if (position < redPoints.length) {
				redPoints[position] = false;
			}
			updateTabStyles();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}

	private final PageListener pageListener = new PageListener();
	/**
	 * Receives every pager event after the strip's own handling, since the strip takes the pager's
	 * listener slot.
	 */
	private ViewPager.OnPageChangeListener delegatePageListener;
	private final LinearLayout tabsContainer;
	private ViewPager pager;
	private int tabCount;
	/**
	 * Position and fraction of the page scroll, which place the indicator; selectedPosition only
	 * picks the text colour.
	 */
	private int currentPosition;
	private int selectedPosition;
	private float currentPositionOffset;
	/**
	 * One flag per tab, never shorter than one entry, reset to all false each time the tabs are
	 * rebuilt.
	 */
	private boolean[] redPoints = new boolean[1];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private boolean shouldExpand;
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerPadding;
	private int tabPaddingLeftRight;
	private int tabPaddingTopBottom;
	private int textSize;
	private int textColor = 0xFF666666;
	private int selectedTextColor = 0xFF666666;
	private Typeface tabTypeface;
	private int tabTypefaceStyle = Typeface.NORMAL;
	private int lastScrollX;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		// Fill viewport stretches the tab row to at least the strip's width so weighted tabs can
		// share it; setWillNotDraw(false) makes this ViewGroup run onDraw.
		setFillViewport(true);
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorHeight = (int) (3 * density);
		underlineHeight = (int) (1 * density);
		dividerPadding = (int) (12 * density);
		tabPaddingLeftRight = (int) (24 * density);
		// Text size is kept in pixels: 14 sp at a scaled density of 3 gives 42 px.
		textSize = (int) (14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// This replaces any listener set on the pager directly; other code should listen through
		// setOnPageChangeListener here.
		pager.setOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegatePageListener = listener;
	}

	public void notifyDataSetChanged() {
		// Rebuilding makes new TextViews, so earlier red points and their uid tags are dropped.
		tabsContainer.removeAllViews();
		tabCount = pager.getAdapter().getCount();
		redPoints = new boolean[Math.max(1, tabCount)];
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = pager.getAdapter().getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title == null ? String.valueOf(i + 1) : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab);
		}
		selectedPosition = currentPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// With shouldExpand each tab gets width 0 and weight 1, so all tabs share the row
			// equally; otherwise each wraps its text.
			tab.setLayoutParams(shouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			tab.setPadding(tabPaddingLeftRight, tabPaddingTopBottom, tabPaddingLeftRight, tabPaddingTopBottom);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tab.setTypeface(tabTypeface, tabTypefaceStyle);
			tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
		}
	}

	private void scrollToChild(int position, int offset) {
		View tab = tabsContainer.getChildAt(position);
		if (tab == null) {
			return;
		}
		// HorizontalScrollView clamps scrollTo to its scroll range, so the last tabs stop where
		// the row ends.
		int newScrollX = tab.getLeft() + offset;
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tabCount == 0) {
			return;
		}
		int height = getHeight();
		View current = tabsContainer.getChildAt(currentPosition);
		float left = current.getLeft();
		float right = current.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		// Between pages the indicator is blended with the next tab: offset 0.25 with the current
		// tab at 0 to 100 and the next at 100 to 250 gives left 25 and right 137.5.
		if (currentPositionOffset > 0f && next != null) {
			left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
		}
		paint.setColor(indicatorColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);
		paint.setColor(underlineColor);
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
		paint.setColor(dividerColor);
		// One divider 1 dp wide at the right of each tab but the last, inset dividerPadding from
		// top and bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawRect(tab.getRight(), dividerPadding, tab.getRight() + density,
					height - dividerPadding, paint);
		}
		paint.setColor(0xFFE53935);
		for (int i = 0; i < tabCount; i++) {
			if (redPoints[i]) {
				View tab = tabsContainer.getChildAt(i);
				// The point sits half a horizontal tab padding left of the tab's right edge and 4
				// dp below half the top padding, with a 4 dp radius.
				canvas.drawCircle(tab.getRight() - tabPaddingLeftRight / 2f,
						tabPaddingTopBottom / 2f + 4 * density, 4 * density, paint);
			}
		}
	}

	public void setTabRedPoint(int position, String uid) {
		View tab = tabsContainer.getChildAt(position);
		// Positions without a tab are ignored; the point stays until onPageSelected reports this
		// position or the tabs are rebuilt.
		if (tab != null) {
			tab.setTag(uid);
			redPoints[position] = true;
			invalidate();
		}
	}

	public String getTabRedPointUid(int position) {
		View tab = tabsContainer.getChildAt(position);
		// The uid outlives its point: it is still returned after selecting the page hid the point.
		return tab == null ? null : (String) tab.getTag();
	}

	public void setTextSize(int textSizePx) {
		textSize = textSizePx;
		updateTabStyles();
	}

	public void setTabPaddingTopBottom(int paddingPx) {
		tabPaddingTopBottom = paddingPx;
		updateTabStyles();
	}

	public void setTabPaddingLeftRight(int paddingPx) {
		tabPaddingLeftRight = paddingPx;
		updateTabStyles();
	}

	public void setTypeface(Typeface typeface, int style) {
		tabTypeface = typeface;
		tabTypefaceStyle = style;
		updateTabStyles();
	}

	public void setTextColorResource(int resId) {
		textColor = getResources().getColor(resId);
		updateTabStyles();
	}

	public void setSelectedTextColorResource(int resId) {
		selectedTextColor = getResources().getColor(resId);
		updateTabStyles();
	}

	public void setDividerColorResource(int resId) {
		dividerColor = getResources().getColor(resId);
		invalidate();
	}

	public void setDividerPadding(int paddingPx) {
		dividerPadding = paddingPx;
		invalidate();
	}

	public void setIndicatorColor(int color) {
		indicatorColor = color;
		invalidate();
	}

	public void setIndicatorHeight(int heightPx) {
		indicatorHeight = heightPx;
		invalidate();
	}

	public void setUnderlineHeight(int heightPx) {
		underlineHeight = heightPx;
		invalidate();
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabStyles();
	}
}
