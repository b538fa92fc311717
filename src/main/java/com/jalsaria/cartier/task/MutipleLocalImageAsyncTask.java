/*
 * Writes each non-null bitmap in an array to a PNG via FD on a background thread. It records one
 * entry per written bitmap in the caller's list and posts that same list to a Handler as what 4.
 */
package com.jalsaria.cartier.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalsaria.cartier.utils.FD;
import com.example.horaceking.datamodel.LocalImageModel;

import java.util.ArrayList;

public class MutipleLocalImageAsyncTask extends AsyncTask<Void, Void, Object> {

	private Bitmap[] mMaps;

	private Handler mHandler;

	private ArrayList<LocalImageModel> mArrayList;

	public MutipleLocalImageAsyncTask(Bitmap[] list,
			ArrayList<LocalImageModel> imageModelList, Handler handler) {
		mMaps = list;
		mHandler = handler;
		mArrayList = imageModelList;
	}

	@Override
	protected Object doInBackground(Void... params) {
		// The caller's list is cleared and refilled in place, so it must not be read on another
		// thread while this runs.
		mArrayList.clear();
		for (int i = 0; i < mMaps.length; i++) {
			if (mMaps[i] != null) {
				LocalImageModel lim = new LocalImageModel();
				// The id keeps the array index, so skipped null slots leave gaps; bitmaps at 0 and
				// 2 give ids 0 and 2.
				lim.setId(i);
				// The index is added numerically to the millisecond time before the string is
				// joined: time 1000 with i = 2 gives "1002.png".
				String name = System.currentTimeMillis() + i + ".png";
				lim.setName(name);
				// Added before saving, so an entry stays even when saveImage throws.
				mArrayList.add(lim);
				try {
					FD.saveImage(mMaps[i], name);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return mArrayList;
	}

	@Override
	public void onPostExecute(Object result) {
		super.onPostExecute(result);
		Message msg = new Message();
		msg.what = 4;
		msg.obj = mArrayList;
		mHandler.sendMessage(msg);
	}

}
