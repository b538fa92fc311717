/*
 * GridView that sizes its own height to fit all its rows instead of scrolling. Columns default to
 * auto-fit through setmColNumber(-1). onMeasure estimates each row's height by measuring that
 * row's longest label in a throwaway TextView at 14sp, one column wide. It adds 2 * getPixels(10)
 * of spacing per row. setHeight is a separate manual override that writes a height into the layout
 * params.
 */
package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.jalsaria.cartier.utils.ViewUtils;

/**
 * configure grid layout
 *
 */
public class TagGroupCridView extends GridView{
	
	private int mColNumber = -1;
	private int mRowNum = 1;
	private Context mContext;
	 
	public TagGroupCridView(Context context,AttributeSet attrs){
		this(context,attrs,0);
	}

	public TagGroupCridView(Context context) {
		this(context,null);
	}

	public TagGroupCridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
		this.setGravity(Gravity.CENTER);
		setmColNumber(-1);
		setSelector(android.R.color.transparent);
		// These are raw pixel values, not converted by density.
		setPadding(15, 15, 15, 15);
	}
	
	/**
	 * Set the number of col
	 * @param colNumber  set -1 to let the grid fit as many columns as possible
	 */
	 public void setmColNumber(int colNumber)
	 {
	    this.mColNumber=colNumber;
	 
	 // FILL_PARENT has the value -1, the same as GridView's auto-fit column count.
	 if(mColNumber==-1)
	     setNumColumns(ViewGroup.LayoutParams.FILL_PARENT);
	 else
	     setNumColumns(mColNumber);
	 }

	public void setmRowNumber(int row){
		mRowNum = row;
	}
	public int getmColNumber() {
		return mColNumber;
	}
	
	/**
	 * Adds 20 per gap: for height 300 and row 2, params.height becomes 300 + 20 * 3 = 360. The
	 * parent is then asked to lay out again.
	 */
	public void setHeight(int height,int row) {
		height = height + 20 * (row + 1);
		Log.i("log_ren","setHeight:" + height);
	    ViewGroup.LayoutParams params=getLayoutParams();
	    Log.i("log_ren","origin height:" + params.height);
	    params.height=height;
	    getParent().requestLayout();
	}

	// height is the sum of each row's tallest (longest) tag text plus vertical spacing
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The superclass is measured against a very large AT_MOST height so the incoming height
		// limit does not cut it short; the real height is chosen below.
		int expandSpec = MeasureSpec.makeMeasureSpec(536870911,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
		
		int columns = getNumColumns();
		// When no positive column count is reported, the superclass measurement stands unchanged.
		if (columns > 0) {
			int desiredWidth = 0;
			int desiredHeight = 0;
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);
			int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
			int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

			int tempheight = 0;
			int cCount = getCount();
			// Each label is measured one column wide; for example, 900 px across 3 columns gives
			// 300 px.
			int itemWidth = widthSize/columns;
			// Row count rounds up. With 7 items in 3 columns, (7+3-1)/3 = 3 rows, and the last row
			// holds 3 + (7-9) = 1 item.
			for (int i = 0; i < (cCount + columns - 1) / columns; i++) {
				int lenth = 0;
				// When the rows fill exactly, the last row gives leftColNum 0 and so columns + 0
				// items.
				int leftColNum = cCount - (i + 1) * columns;
				if (leftColNum > 0)
					lenth = columns;
				else
					lenth = columns + leftColNum;
				String lineMaxHeightStirng = "";
				for (int j = 0; j < lenth; j++) {
					// The cast relies on the adapter's getItem returning a String, as
					// TagGridViewAdapter returns the label.
					String child = (String)getItemAtPosition(i * columns + j);  
					// Longest is judged by character count, and with <= a tie goes to the later
					// item.
					if (lineMaxHeightStirng.length() <= child.length()) {
						lineMaxHeightStirng = child;
					}
				}
				int tempNewHeight = getTextViewHeight(mContext, lineMaxHeightStirng, 14, itemWidth, ViewUtils.getPixels(15, mContext));
				tempheight += tempNewHeight + 2*ViewUtils.getPixels(10, mContext);
			}
			// An exact width is kept; otherwise the superclass's measured width is used.
			if (modeWidth == MeasureSpec.EXACTLY) {
				desiredWidth = widthSize;
			} else {
				desiredWidth = getMeasuredWidth();
			}
			// Only an exact height from the parent overrides the computed content height.
			if (modeHeight == MeasureSpec.EXACTLY) {
				desiredHeight = heightSize;
			} else {
				desiredHeight = tempheight;
			}
			
			setMeasuredDimension(desiredWidth, desiredHeight);
		}
	}
	
	/**
	 * Gives the wrapped height of text at the given width: exact width, unspecified height.
	 * deviceWidth here receives the column width.
	 */
	private int getTextViewHeight(Context context, String text,int textSize, int deviceWidth, int padding) { 

		TextView textView= new TextView(context);
		textView.setPadding(padding,padding,padding,padding);
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

		int widthMeasureSpec =MeasureSpec.makeMeasureSpec(deviceWidth, MeasureSpec.EXACTLY);
		int heightMeasureSpec =MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		textView.measure(widthMeasureSpec, heightMeasureSpec);
		return textView.getMeasuredHeight();
	}
}
