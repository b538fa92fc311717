package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts: toast shows one at once, makeText leaves the show to the caller.
 */
public class WinToast {

	public static void toast(Context context, String text) {
		makeText(context, text).show();
	}

	public static Toast makeText(Context context, String text) {
		return Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}
}
