/*
 * Copies the bitmap into a mutable ARGB_8888 bitmap and reads the pixels of the target rectangle
 * into an array. Each block in the array is replaced by the per-channel average of its pixels, and
 * the array is then written back, so the input bitmap is left unchanged.
 */
package com.jalsaria.cartier.ui.activity.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Pixelates part of a bitmap: each block of blockSize by blockSize pixels inside the rect takes the
 * mean colour of its pixels.
 */
public class MosaicProcessor {

    /**
     * @return a mutable copy of bitmap with the rect (clipped to the bitmap) pixelated
     */
    public static Bitmap makeMosaic(Bitmap bitmap, Rect targetRect, int blockSize) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Rect rect = new Rect(targetRect);
        // intersect clips rect to the bitmap bounds and returns false when they don't overlap.
        // Either that case or a blockSize below 1 returns the untouched copy.
        if (!rect.intersect(0, 0, result.getWidth(), result.getHeight()) || blockSize < 1) {
            return result;
        }
        int w = rect.width();
        int h = rect.height();
        int[] pixels = new int[w * h];
        result.getPixels(pixels, 0, w, rect.left, rect.top, w, h);
        for (int top = 0; top < h; top += blockSize) {
            for (int left = 0; left < w; left += blockSize) {
                // Blocks at the right and bottom edges are cut short, e.g. w = 10 with blockSize 4
                // gives blocks 4, 4 and 2 columns wide.
                int right = Math.min(left + blockSize, w);
                int bottom = Math.min(top + blockSize, h);
                long a = 0, r = 0, g = 0, b = 0;
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        int p = pixels[y * w + x];
                        // The unsigned shift keeps alpha in 0-255 instead of sign-extending. Long
                        // sums leave room for large blocks.
                        a += p >>> 24;
                        r += (p >> 16) & 0xff;
                        g += (p >> 8) & 0xff;
                        b += p & 0xff;
                    }
                }
                // n is at least 1, since every block has at least one row and one column.
                int n = (right - left) * (bottom - top);
                // Integer division truncates, so a channel mean of 127.5 becomes 127.
                int color = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        pixels[y * w + x] = color;
                    }
                }
            }
        }
        result.setPixels(pixels, 0, w, rect.left, rect.top, w, h);
        return result;
    }
}
