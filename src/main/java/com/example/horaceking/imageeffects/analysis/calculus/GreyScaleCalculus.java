/*
 * Draws the image once through a colour-matrix filter into a new ARGB_8888 bitmap of the same
 * size, so the input bitmap is not changed.
 */
package com.example.horaceking.imageeffects.analysis.calculus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.example.horaceking.imageeffects.analysis.Calculus;

/**
 * A grey copy of the image (saturation 0).
 */
public class GreyScaleCalculus extends Calculus<Bitmap> {

	public GreyScaleCalculus(Bitmap image) {
		super(image);
	}

	@Override
	protected Bitmap theCalculation(Bitmap image) throws Exception {
		Bitmap grey = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 turns each pixel's colour into a weighted grey and keeps its alpha.
		matrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		// The canvas matches the image's size, so drawing at 0,0 covers every pixel once.
		new Canvas(grey).drawBitmap(image, 0, 0, paint);
		return grey;
	}
}
