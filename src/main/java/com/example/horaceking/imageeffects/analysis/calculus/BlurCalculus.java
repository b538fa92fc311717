package com.example.horaceking.imageeffects.analysis.calculus;

import android.graphics.Bitmap;

import com.example.horaceking.imageeffects.analysis.Calculus;
import com.example.horaceking.imageeffects.blur.FastBlur;

/**
 * A blurred copy of the image; the image itself is left as it is.
 */
public class BlurCalculus extends Calculus<Bitmap> {
	private final int mRadius;

	public BlurCalculus(Bitmap image, int radius) {
		super(image);
		mRadius = radius;
	}

	@Override
	protected Bitmap theCalculation(Bitmap image) throws Exception {
		return FastBlur.doBlur(image, mRadius, false);
	}
}
