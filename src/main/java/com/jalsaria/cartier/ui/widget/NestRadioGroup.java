/*
 * Keeps one checked RadioButton among all RadioButtons found under this layout, however deeply
 * nested, and reports each change of the checked id. A hierarchy listener hands every direct child
 * to attach, which walks nested groups, wires each button to one shared child listener and adopts
 * a button that is already checked. The old button is unchecked through findViewById, which
 * searches the whole subtree. The guard flag is raised around each programmatic setChecked so the
 * shared listener ignores it, leaving one listener call per change.
 */
package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A RadioGroup for RadioButtons at any depth inside it: checking one, by a tap, setChecked or
 * check(id), unchecks the others and tells the listener.
 */
public class NestRadioGroup extends LinearLayout {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(NestRadioGroup group, int checkedId);
	}

	/**
	 * View.NO_ID means nothing is checked.
	 */
	private int mCheckedId = View.NO_ID;
	private boolean mProtectFromCheckedChange;
	private OnCheckedChangeListener mListener;

	private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			// Unchecking is ignored: the group reacts only to the button that became checked.
			if (mProtectFromCheckedChange || !isChecked) {
				return;
			}
			mProtectFromCheckedChange = true;
			if (mCheckedId != View.NO_ID && mCheckedId != button.getId()) {
				setCheckedStateForView(mCheckedId, false);
			}
			mProtectFromCheckedChange = false;
			setCheckedId(button.getId());
		}
	};

	public NestRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				attach(child);
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
			}
		});
	}

	private void attach(View view) {
		if (view instanceof RadioButton) {
			// A generated id lets findViewById and mCheckedId find buttons declared without one.
			if (view.getId() == View.NO_ID) {
				view.setId(View.generateViewId());
			}
			RadioButton button = (RadioButton) view;
			button.setOnCheckedChangeListener(mChildListener);
			if (button.isChecked()) {
				mProtectFromCheckedChange = true;
				if (mCheckedId != View.NO_ID) {
					setCheckedStateForView(mCheckedId, false);
				}
				mProtectFromCheckedChange = false;
				// A button added already checked wins over the previous one, without a listener
				// call.
				mCheckedId = button.getId();
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				attach(group.getChildAt(i));
			}
		}
	}

	public void check(int id) {
		// Re-checking the current id does nothing; check(View.NO_ID) clears the selection and
		// reports NO_ID.
		if (id != View.NO_ID && id == mCheckedId) {
			return;
		}
		if (mCheckedId != View.NO_ID) {
			setCheckedStateForView(mCheckedId, false);
		}
		if (id != View.NO_ID) {
			setCheckedStateForView(id, true);
		}
		// mCheckedId takes the id even when no RadioButton with that id is found.
		setCheckedId(id);
	}

	public int getCheckedRadioButtonId() {
		return mCheckedId;
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mListener = listener;
	}

	private void setCheckedId(int id) {
		mCheckedId = id;
		if (mListener != null) {
			mListener.onCheckedChanged(this, id);
		}
	}

	private void setCheckedStateForView(int id, boolean checked) {
		View view = findViewById(id);
		if (view instanceof RadioButton) {
			mProtectFromCheckedChange = true;
			((RadioButton) view).setChecked(checked);
			mProtectFromCheckedChange = false;
		}
	}
}
