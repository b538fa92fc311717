/*
 * Saves one bitmap as a PNG via FD on a background thread, naming it after the current time in
 * milliseconds. It then posts the file name, or null on failure, to a Handler as what 5 with the
 * caller's position in arg1.
 */
package com.jalsaria.cartier.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalsaria.cartier.utils.FD;

public class ImageSaveTask extends AsyncTask<Void, Void, Object> {

	private Bitmap file;

	private Handler mHandler;

	private long time;

	private int position;

	public ImageSaveTask(int i, Bitmap file, Handler handler) {
		mHandler = handler;
		this.file = file;
		position = i;
	}

	@Override
	protected Object doInBackground(Void... params) {
		// Start time for the elapsed-time log in onPostExecute.
		time = System.currentTimeMillis();
		String name = System.currentTimeMillis() + ".png";
		try {
			FD.saveImage(file, name);
		} catch (Exception e) {
			e.printStackTrace();
			name = null;
		}
		// Drops the bitmap reference once it is saved. A failed save returns null.
		file = null;
		return name;
	}

	@Override
	public void onPostExecute(Object result) {
		super.onPostExecute(result);
		Log.v("tinglog", " " + (System.currentTimeMillis() - time));
		Message msg = Message.obtain();
		msg.what = 5;
		if (!"#up".equals(msg.obj)) {
			msg.obj = result;
		} else {
			msg.obj = null;
		}
		msg.arg1 = position;
		// mHandler must be non-null here, since there is no check as in FileUploadTask.
		mHandler.sendMessage(msg);
	}
}
