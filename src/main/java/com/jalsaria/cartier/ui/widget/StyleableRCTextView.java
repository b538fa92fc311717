/*
 * Subclass of RoundCornerTextView that reads its rounded-corner styling from XML attributes, so it
 * can be configured directly in layout files.
 */
package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import com.jalsaria.cartier.R;

/**
 * 封装了属性的RoundCornerText, 在布局文件中可以直接使用
 */
public class StyleableRCTextView extends RoundCornerTextView {

	public StyleableRCTextView(Context context) {
		this(context, null);
	}

	public StyleableRCTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StyleableRCTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// 获取在样式文件中定义的属性的值 (按 RoundCornerTextView 样式中的属性下标读取)
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerTextView);

		// Defaults when an attribute is absent: white background and stroke, outline drawn, radius
		// 15, stroke width 6, not square.
		setBackgroundColor(a.getColor(1, Color.WHITE));
		setStrokeColor(a.getColor(0, Color.WHITE));
		setDrawOutLine(a.getBoolean(2, true));
		setRadio(a.getFloat(4, 15));
		setStrokeWidth(a.getInt(3, 6));
		setSquare(a.getBoolean(5, false));
		// Only an explicit false at index 6 forces left gravity; otherwise the gravity from the
		// superclass stays.
		if(!a.getBoolean(6, true)){
			setGravity(Gravity.LEFT);
		}

		// 释放资源
		a.recycle();
	}
}
