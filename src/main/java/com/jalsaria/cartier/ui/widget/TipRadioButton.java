/*
 * RadioButton that can paint a red dot near its top-right corner, for example as an unread marker.
 * The initial state comes from index 0 of the TipTextView styleable, and setRedTipVisible changes
 * it later. Each change calls invalidate so onDraw repaints with the new state.
 */
package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RadioButton;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.utils.DisplayUtil;

public class TipRadioButton extends RadioButton {

	/**
	 * Only RED_TIP_VISIBLE draws anything; INVISIBLE and GONE both paint nothing.
	 */
	public static final int RED_TIP_INVISIBLE = 0;
	public static final int RED_TIP_VISIBLE = 1;
	public static final int RED_TIP_GONE = 2;
	private final Context mContext;
	public static final int RED_RADIUS = 4;
	private int tipVisibility = RED_TIP_INVISIBLE;
	Paint paint = new Paint();

	public TipRadioButton(Context context) {
		super(context);
		mContext = context;
		init(null);
	}

	public TipRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(attrs);
	}

	public TipRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(attrs);
	}

	public void init(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.TipTextView);
			tipVisibility = a.getInt(0, RED_TIP_INVISIBLE);
			a.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int scrollX = getScrollX();
		// Shifts by the scroll offset so the dot stays fixed relative to the view's bounds.
		canvas.translate(scrollX, 0);

		int redTipR = DisplayUtil.dip2px(mContext, RED_RADIUS);
		// The inset shrinks as the label grows. A 4-character label gives 60 / 4 = 15, so the dot
		// sits 10dp in from the right edge. An empty label is clamped to 1, giving 60 and 55dp.
		int paddingRt = 60 / Math.max(1, getText().length());
		int positionRt = DisplayUtil.dip2px(mContext, paddingRt - 5);
		if (tipVisibility == RED_TIP_VISIBLE) {
			int positionX = getWidth();
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			paint.setColor(getResources().getColor(R.color.warm_red));
			// The dot's centre is 1.75 radii down from the top; an 8 px radius puts it at 14 px.
			canvas.drawCircle(positionX - positionRt, redTipR * 7 / 4, redTipR, paint);
		}
	}

	/**
	 * Accepts any int, but only RED_TIP_VISIBLE leads to a dot.
	 */
	public void setRedTipVisible(int visibility) {
		Log.v("tinlog", "setinvisible");
		tipVisibility = visibility;
		invalidate();
	}

	public void setRedTipVisible() {
		tipVisibility = RED_TIP_VISIBLE;
		invalidate();
	}

}
