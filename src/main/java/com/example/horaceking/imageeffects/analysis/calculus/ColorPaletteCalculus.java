package com.example.horaceking.imageeffects.analysis.calculus;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.example.horaceking.imageeffects.analysis.Calculus;

import java.util.ArrayList;
import java.util.List;

/**
 * The image's most frequent colours, most frequent first. Pixels are counted in boxes of 16 levels
 * per channel; each box gives the mean colour of its pixels. Pixels under half opacity are left
 * out, and an image with none left fails.
 */
public class ColorPaletteCalculus extends Calculus<List<Integer>> {
	private final int mNumColors;

	public ColorPaletteCalculus(Bitmap image, int numColors) {
		super(image);
		mNumColors = numColors;
	}

	@Override
	protected List<Integer> theCalculation(Bitmap image) throws Exception {
		return palette(image, mNumColors);
	}

	static List<Integer> palette(Bitmap image, int numColors) throws Exception {
		int[] count = new int[4096];
		long[][] sums = new long[4096][3];
		int opaque = 0;
		for (int p : pixelsOf(image)) {
			if (Color.alpha(p) < 128) {
				continue;
			}
			int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
			int box = (r >> 4) << 8 | (g >> 4) << 4 | (b >> 4);
			count[box]++;
			sums[box][0] += r;
			sums[box][1] += g;
			sums[box][2] += b;
			opaque++;
		}
		if (opaque == 0) {
			throw new Exception("No opaque pixel in the image");
		}
		List<Integer> colors = new ArrayList<Integer>();
		while (colors.size() < numColors) {
			int best = 0;
			for (int i = 1; i < count.length; i++) {
				if (count[i] > count[best]) {
					best = i;
				}
			}
			int n = count[best];
			if (n == 0) {
				break;
			}
			colors.add(Color.rgb((int) (sums[best][0] / n), (int) (sums[best][1] / n), (int) (sums[best][2] / n)));
			count[best] = 0;
		}
		return colors;
	}

	static int[] pixelsOf(Bitmap image) {
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return pixels;
	}
}
