/*
 * Static helper that keeps the most recently built dialog in mDialog. The button setters bind onto
 * that dialog, so they must be called after a get*Dialog call and before another dialog is built.
 * Every dialog inflates common_dialog, hides each text view given null, and starts with both
 * buttons bound to a listener that only dismisses. The width comes from mDialogWidth, so the
 * window keeps its style's width until init runs.
 */
package com.jalsaria.cartier.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsaria.cartier.R;

/**
 * Builds the app's confirm and warn dialogs without showing them. The set*Button and
 * set*Listener calls bind the buttons of the dialog built last; a button click dismisses the
 * dialog, then runs its listener. After init, dialogs take four fifths of the screen width.
 */
public class DialogUtil {

	/**
	 * Shared by every caller. Building a new dialog replaces it, and listeners set afterwards land
	 * on the newer dialog.
	 */
	private static Dialog mDialog;
	private static int mDialogWidth;

	public static void init(Context context) {
		// Four fifths of the screen, e.g. 864 pixels on a 1080-pixel-wide screen.
		mDialogWidth = context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
	}

	/**
	 * A null title shows none.
	 */
	public static Dialog getConfirmDialog(Context context, String title, String message,
			String negativeText, String positiveText) {
		return build(context, title, message, negativeText, positiveText);
	}

	/**
	 * One "确定" button.
	 */
	public static Dialog getWarnDialog(Context context, String message) {
		return build(context, null, message, null, "确定");
	}

	public static Dialog getWarnDialogWithTitle(Activity activity, String message, String title) {
		return build(activity, title, message, null, "确定");
	}

	public static void setPositiveButton(View.OnClickListener listener) {
		bind(R.id.dialog_positive, listener);
	}

	public static void setNegativeButton(View.OnClickListener listener) {
		bind(R.id.dialog_negative, listener);
	}

	/**
	 * The Listener setters bind exactly as the Button setters do.
	 */
	public static void setPositiveListener(View.OnClickListener listener) {
		bind(R.id.dialog_positive, listener);
	}

	public static void setNegativeListener(View.OnClickListener listener) {
		bind(R.id.dialog_negative, listener);
	}

	private static void bind(int buttonId, final View.OnClickListener listener) {
		// Captured in a final local so the click dismisses the dialog the listener was bound to,
		// even after mDialog is replaced.
		final Dialog dialog = mDialog;
		dialog.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	private static Dialog build(Context context, String title, String message, String negativeText,
			String positiveText) {
		mDialog = new Dialog(context, R.style.CartierDialog);
		mDialog.setContentView(R.layout.common_dialog);
		setText(R.id.dialog_title, title);
		setText(R.id.dialog_message, message);
		setText(R.id.dialog_negative, negativeText);
		setText(R.id.dialog_positive, positiveText);
		// Binding null first makes each button dismiss the dialog even if no listener is set
		// later. A later bind replaces this one.
		bind(R.id.dialog_negative, null);
		bind(R.id.dialog_positive, null);
		// Zero until init runs, and then the window keeps its style's width.
		if (mDialogWidth > 0) {
			mDialog.getWindow().setLayout(mDialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return mDialog;
	}

	private static void setText(int viewId, String text) {
		TextView view = (TextView) mDialog.findViewById(viewId);
		// This is how warn dialogs lose their title and negative button.
		if (text == null) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(text);
		}
	}
}
