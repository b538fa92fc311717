/*
 * Sums each channel over all pixels and divides each sum by the pixel count. Alpha is not read, so
 * a transparent pixel counts like any other.
 */
package com.example.horaceking.imageeffects.analysis.calculus;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.example.horaceking.imageeffects.analysis.Calculus;

/**
 * The mean colour of the image's pixels, opaque.
 */
public class AverageColorCalculus extends Calculus<Integer> {

	public AverageColorCalculus(Bitmap image) {
		super(image);
	}

	@Override
	protected Integer theCalculation(Bitmap image) throws Exception {
		int[] pixels = ColorPaletteCalculus.pixelsOf(image);
		// Long sums hold large images: 3000×3000 pixels at 255 total about 2.3 billion, past the
		// int range.
		long r = 0, g = 0, b = 0;
		for (int p : pixels) {
			r += Color.red(p);
			g += Color.green(p);
			b += Color.blue(p);
		}
		int n = pixels.length;
		return Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
	}
}
