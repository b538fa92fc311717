package com.example.horaceking.imageeffects.analysis;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.SystemClock;

/**
 * Returned by Alexei.analyze for the image to analyze; perform wraps a calculation in a Task that
 * runs it off the UI thread.
 */
public class CalculusBuilder {

	private Bitmap mImage;

	public CalculusBuilder(Bitmap image) {
		mImage = image;
	}

	public <T> Task<T> perform(Calculus<T> calculus) {
		return new Task<T>(calculus);
	}

	/**
	 * showMe calls beforeExecution on the UI thread, runs the calculation in the background, then
	 * hands its result and time, or its exception, back on the UI thread.
	 */
	public static class Task<T> {
		private final Calculus<T> mCalculus;

		Task(Calculus<T> calculus) {
			mCalculus = calculus;
		}

		public void showMe(final Answer<T> answer) {
			new AsyncTask<Void, Void, Object>() {
				private long mStart;
				private Exception mError;

				@Override
				protected void onPreExecute() {
					answer.beforeExecution();
					mStart = SystemClock.uptimeMillis();
				}

				@Override
				protected Object doInBackground(Void... params) {
					try {
						return mCalculus.perform();
					} catch (Exception e) {
						mError = e;
						return null;
					}
				}

				@Override
				@SuppressWarnings("unchecked")
				protected void onPostExecute(Object result) {
					if (mError != null) {
						answer.ifFails(mError);
					} else {
						answer.afterExecution((T) result, SystemClock.uptimeMillis() - mStart);
					}
				}
			}.execute();
		}
	}
}
