/*
 * Java entry points to native blur routines; the ImageBlur library is loaded once, when the class
 * initialises.
 */
package com.example.horaceking.imageeffects.blur;

import android.graphics.Bitmap;

public class ImageBlur
{
    static {
        System.loadLibrary("ImageBlur");
    }
    public native static void blurIntArray(int[] pixels, int w, int h, int radius);
    public native static void blurBitMap(Bitmap bitmap, int radius);
}
