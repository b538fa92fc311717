/*
 * Uploads one file on a background thread through FileUploadCommand and reports the outcome to a
 * Handler on the UI thread, tagged with the caller's position in arg1. The handler can be swapped
 * while the task runs, and isFinish is set once the result has been handled.
 */
package com.jalsaria.cartier.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalsaria.cartier.connection.FileUploadCommand;

import java.io.File;

public class FileUploadTask extends AsyncTask<Void, Void, Object> {

	private FileUploadCommand.ImageConfig mConfig;

	private Context mContext;

	private Handler mHandler;

	private File file;

	public boolean isFinish = false;

	private int position;

	public boolean isBindNewHandler = false;

	public FileUploadTask(int i, FileUploadCommand.ImageConfig config, Context context, File file, Handler handler) {
		mConfig = config;
		mContext = context;
		mHandler = handler;
		this.file = file;
		position = i;
	}

	/**
	 * Results go to whichever handler is set when onPostExecute runs.
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;
		isBindNewHandler = true;
	}

	@Override
	protected Object doInBackground(Void... params) {
		Log.v("tinglog", "doInBackground:" + file.getName());
		String url = "";
		try {
			url = FileUploadCommand.create(file.getAbsolutePath()).doUpload(mContext, mConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The URL, left empty if the upload threw, gets a "#up" suffix; the result pair is that
		// tagged URL and the local path.
		return new String[] { url + "#up", file.getAbsolutePath() };
	}

	@Override
	public void onPostExecute(Object result) {
		Log.v("tinglog", "finish:" + file.getName());
		super.onPostExecute(result);
		Message msg = Message.obtain();
		// Exactly "#up" means the URL was empty, either from a thrown upload or an empty return,
		// and goes out as what 0; any other URL goes out as what 1. A null return becomes
		// "null#up" and takes the second branch.
		if ("#up".equals(((String[]) result)[0])) {
			msg.what = 0;
			msg.arg1 = position;
			msg.obj = result;
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		} else {
			msg.what = 1;
			msg.arg1 = position;
			msg.obj = result;
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}
		isFinish = true;
	}
}
