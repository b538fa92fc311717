/*
 * Provides a row of up to four radio tabs (left, middle, right and an optional add tab) that
 * report selection to one OnTabClickListener as the TAB_ constants 1 to 4. The constructor
 * inflates the tab layout into this group, wires a click handler on each tab plus a checked-change
 * listener, and applies tab titles from XML attributes. Callers address tabs by the same constants
 * to rename, select, restyle or mark them with a tip that carries a uid string. In getRadioButton,
 * getTipRadioButton and the methods built on it, an unknown constant falls back to the left tab.
 */
package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalsaria.cartier.R;

public class UserTabWidget extends RadioGroup {

	/**
	 * The tab constants double as the values passed to onTabClick and as the keys of the lookups
	 * below.
	 */
	public static final int TAB_LEFT = 1;

	public static final int TAB_MIDDLE = 2;

	public static final int TAB_RIGHT = 3;

	public static final int TAB_ADD = 4;

	public static interface OnTabClickListener {
		public void onTabClick(int which);
	}

	/**
	 * There is a single listener: setting a new one replaces the old, and null turns notifications
	 * off, because every call site checks for null.
	 */
	private OnTabClickListener mListener;

	public void setOnTabChangeListener(OnTabClickListener listner) {
		mListener = listner;
	}

	private RadioGroup mRadioGroup;
	private TipRadioButton tabLeft, tabMiddle, tabRight, tabAdd;

	public UserTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater mInflater = LayoutInflater.from(context);
		// inflate with this as root returns this widget, so radioGroup is this group and the
		// checked-change listener is installed on it.
		RadioGroup radioGroup = (RadioGroup) mInflater.inflate(
				R.layout.user_store_tab_layout, this);

		mRadioGroup = (RadioGroup) radioGroup.findViewById(R.id.radio_group);
		tabLeft = (TipRadioButton) radioGroup.findViewById(R.id.tag_left);
		tabMiddle = (TipRadioButton) radioGroup.findViewById(R.id.tag_middle);
		tabRight = (TipRadioButton) radioGroup.findViewById(R.id.tag_right);
		tabAdd = (TipRadioButton) radioGroup.findViewById(R.id.tag_add);

		// Each click shows the tab's tip and reports its constant, whether or not the checked
		// state changed.
		tabLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tabLeft.setRedTipVisible(View.VISIBLE);
				if (mListener != null) {
					mListener.onTabClick(TAB_LEFT);
				}
			}
		});
		
		tabMiddle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("in_sale", "in_sale");
				tabMiddle.setRedTipVisible(View.VISIBLE);
				if (mListener != null) {
					mListener.onTabClick(TAB_MIDDLE);
				}
			}
		});
		
		tabRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tabRight.setRedTipVisible(View.VISIBLE);
				Log.e("colle", "main_sale");
				if (mListener != null) {
					mListener.onTabClick(TAB_RIGHT);
				}
			}

		});
		tabAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("colle", "main_sale");
				tabAdd.setRedTipVisible(View.VISIBLE);
				if (mListener != null) {
					mListener.onTabClick(TAB_ADD);
				}
			}

		});

		// mCheckedChangeListener is a field initializer, which runs before the constructor body,
		// so it is already assigned here even though it is declared further down.
		radioGroup
				.setOnCheckedChangeListener(mCheckedChangeListener);
		// Attribute indexes 0 to 3 hold the left, middle, right and add titles; an empty or
		// missing value keeps the layout's own text.
		TypedArray t = context.obtainStyledAttributes(attrs,
				R.styleable.UserTabWidget);

		String tabLeftStr = t.getString(0);
		if (!TextUtils.isEmpty(tabLeftStr)) {
			tabLeft.setText(tabLeftStr);
		}

		String tabMiddleStr = t.getString(1);
		if (!TextUtils.isEmpty(tabMiddleStr)) {
			tabMiddle.setText(tabMiddleStr);
		}
		
		String tabRightStr = t.getString(2);
		if (!TextUtils.isEmpty(tabRightStr)) {
			tabRight.setText(tabRightStr);
		}
		
		String tabAddStr = t.getString(3);
		if (!TextUtils.isEmpty(tabAddStr)) {
			tabAdd.setText(tabAddStr);
			// The add tab is made visible only when its title attribute is given; otherwise it
			// keeps the visibility set in the layout.
			tabAdd.setVisibility(View.VISIBLE);
		}

		// The TypedArray is recycled once all four reads are done.
		t.recycle();
	}

	/**
	 * TAB_LEFT shows the left tab and gives the middle tab the middle_radio background. TAB_MIDDLE
	 * hides the left tab and gives the middle tab the left_radio background, so it starts the row.
	 * Any other value changes nothing.
	 */
	public void setTabType(int type) {

		if (type == TAB_LEFT) {
			tabLeft.setVisibility(View.VISIBLE);
			tabMiddle.setBackgroundResource(R.drawable.middle_radio);
		} else if (type == TAB_MIDDLE) {
			tabLeft.setVisibility(View.GONE);
			tabMiddle.setBackgroundResource(R.drawable.left_radio);
		}

	}

	public RadioButton getRadioButton(int order) {
		// Defaults to the left tab, so any value outside 1 to 4, such as 0, returns the left tab.
		RadioButton rb = tabLeft;
		switch (order) {
		case TAB_LEFT:
			rb = tabLeft;
			break;
		case TAB_MIDDLE:
			rb = tabMiddle;
			break;
		case TAB_RIGHT:
			rb = tabRight;
			break;
		case TAB_ADD:
			rb = tabAdd;
			break;
		}
		return rb;
	}

	/**
	 * An unknown position renames nothing.
	 */
	public void setTabName(int pos, String name) {
		switch (pos) {
		case TAB_LEFT:
			tabLeft.setText(name);
			break;
		case TAB_MIDDLE:
			tabMiddle.setText(name);
			break;
		case TAB_RIGHT:
			tabRight.setText(name);
			break;
		case TAB_ADD:
			tabAdd.setText(name);
			break;
		}
	}

	/**
	 * Checks the tab, shows its tip and notifies the listener directly with i. With an unknown i,
	 * the left tab is checked while the listener still receives i.
	 */
	public void setTabSelected(int i) {
		TipRadioButton tabButton = getTipRadioButton(i);
		tabButton.setChecked(true);
		tabButton.setRedTipVisible(View.VISIBLE);
		if (mListener != null) {
			mListener.onTabClick(i);
		}
	}

	/**
	 * Returns the view tag stored by setTabRedPoint; the cast requires that tag to be a String.
	 */
	public String getTabRedPointUid(int i) {
		TipRadioButton tabButton = getTipRadioButton(i);
		return (String) tabButton.getTag();
	}

	public TipRadioButton getTipRadioButton(int i) {
		TipRadioButton tabButton = tabLeft;
		switch (i) {
		case TAB_LEFT:
			tabButton = tabLeft;
			break;
		case TAB_MIDDLE:
			tabButton = tabMiddle;
			break;
		case TAB_RIGHT:
			tabButton = tabRight;
			break;
		case TAB_ADD:
			tabButton = tabAdd;
			break;
		}
		return tabButton;
	}

	public void setTabRedPoint(int i, String uid) {
		TipRadioButton tabButton = getTipRadioButton(i);
		// The uid is kept in the tab's view tag, which getTabRedPointUid reads back.
		tabButton.setTag(uid);
		tabButton.setRedTipVisible();
	}

    /**
     * Maps the checked button id to its tab constant and notifies in the same way as the click
     * handlers; ids other than the four tabs are ignored.
     */
    private OnCheckedChangeListener mCheckedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.tag_left:
				tabLeft.setRedTipVisible(View.VISIBLE);
				if (mListener != null) {
					mListener.onTabClick(TAB_LEFT);
				}
				break;
			case R.id.tag_middle:
				tabMiddle.setRedTipVisible(View.VISIBLE);
				if (mListener != null) {
					mListener.onTabClick(TAB_MIDDLE);
				}
				break;
			case R.id.tag_add:
				tabAdd.setRedTipVisible(View.VISIBLE);
				if (mListener != null) {
					mListener.onTabClick(TAB_ADD);
				}
				break;
			case R.id.tag_right:
				tabRight.setRedTipVisible(View.VISIBLE);
				if (mListener != null) {
					mListener.onTabClick(TAB_RIGHT);
				}
				break;

			}
		}
	};

}
