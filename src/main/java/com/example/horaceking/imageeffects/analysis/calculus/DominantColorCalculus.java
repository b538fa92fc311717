package com.example.horaceking.imageeffects.analysis.calculus;

import android.graphics.Bitmap;

import com.example.horaceking.imageeffects.analysis.Calculus;

/**
 * The image's most frequent colour: the first of its palette.
 */
public class DominantColorCalculus extends Calculus<Integer> {

	public DominantColorCalculus(Bitmap image) {
		super(image);
	}

	@Override
	protected Integer theCalculation(Bitmap image) throws Exception {
		return ColorPaletteCalculus.palette(image, 1).get(0);
	}
}
