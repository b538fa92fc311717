package com.example.horaceking.imageeffects.analysis;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class Alexei {

	private Context mContext;
	private static Alexei singleton = null;
	private Bitmap mImage;

	private Alexei(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Created once and shared. The application context from the first call is kept for every later caller, and
	 * later contexts are ignored.
	 */
	public static Alexei with(Context context) {
		if (singleton == null) {
			synchronized (Alexei.class) {
				if (singleton == null) {
					singleton = new Alexei(context.getApplicationContext());
				}
			}
		}

		return singleton;
	}

	/**
	 * Method to specify a ImageView where the Alexei
	 * will analyze its drawable in order to
	 * perform more methods.
	 *
	 * @param imageView
	 * @return
	 */
	public CalculusBuilder analyze(ImageView imageView) {
		if (imageView == null) {
			throw new IllegalArgumentException("Image must not be null");
		}

		// mImage holds the most recently analyzed image. Each builder gets its own reference.
		mImage = Utils.getBitmapFromImageView(imageView);
		return new CalculusBuilder(mImage);
	}

	/**
	 * Method to specify a image where the Alexei
	 * will analyze in order to
	 * perform more methods.
	 *
	 * @param image
	 * @return
	 */
	public CalculusBuilder analyze(Bitmap image) {
		if (image == null) {
			throw new IllegalArgumentException("Image must not be null");
		}

		// Replaces the shared mImage, so the next analyze call overwrites it.
		mImage = image;
		return new CalculusBuilder(mImage);
	}


}
