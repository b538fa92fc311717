/*
 * Uploads a list of files one after another on a background thread, each with the config at the
 * same index. It then posts the array of "#up"-tagged URLs to a Handler as what 2.
 */
package com.jalsaria.cartier.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalsaria.cartier.connection.FileUploadCommand;
import com.jalsaria.cartier.utils.FD;

import java.util.List;

public class MutilpleFileUploadTask extends AsyncTask<Void, Void, Object> {

	private List<String> files;

	private Handler mHandler;

	private Context mContext;

	private List<FileUploadCommand.ImageConfig> configs;

	private String[] results;

	public MutilpleFileUploadTask(List<String> files, Handler handler,
			List<FileUploadCommand.ImageConfig> configs, Context context) {
		this.files = files;
		mHandler = handler;
		mContext = context;
		this.configs = configs;
		// Sized from files at construction, so the list must not grow before the task runs, and
		// configs needs at least as many entries.
		results = new String[files.size()];
	}

	@Override
	protected Object doInBackground(Void... params) {
		for (int i = 0; i < files.size(); i++) {
			// Names are joined to FD.FILE_PATH. Exceptions are not caught here, so one failure
			// ends the whole loop.
			String result = FileUploadCommand.create(FD.FILE_PATH + files.get(i)).doUpload(mContext, configs.get(i));
			results[i] = result + "#up";
		}

		return results;
	}

	@Override
	public void onPostExecute(Object result) {
		super.onPostExecute(result);
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = result;
		mHandler.sendMessage(msg);
	}
}
