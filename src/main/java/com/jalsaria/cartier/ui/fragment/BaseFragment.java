/*
 * Keeps a Context, handed in through setContext, in a public field for the fragments that extend
 * this class.
 */
package com.jalsaria.cartier.ui.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

	public Context mContext;

	public void setContext(Context context) {
		mContext = context;
	}

}
