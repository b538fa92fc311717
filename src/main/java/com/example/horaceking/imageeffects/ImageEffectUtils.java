/*
 * Static image-effect helpers. blur crops a bitmap to the output's aspect ratio, blurs a reduced
 * copy and sets it as a view's background. myShot copies the current window's drawing cache into a
 * bitmap, recording the display size in the shared screenWidth and screenHeight fields, which
 * later fallbacks reuse. Each analysis method passes the bitmap to the shared Alexei instance with
 * a matching Calculus and hands the given Answer to showMe. The two colour helpers work directly
 * on packed ARGB ints.
 */
package com.example.horaceking.imageeffects;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Display;
import android.view.View;

import com.example.horaceking.imageeffects.analysis.Alexei;
import com.example.horaceking.imageeffects.analysis.Answer;
import com.example.horaceking.imageeffects.analysis.calculus.AverageColorCalculus;
import com.example.horaceking.imageeffects.analysis.calculus.BlurCalculus;
import com.example.horaceking.imageeffects.analysis.calculus.ColorPaletteCalculus;
import com.example.horaceking.imageeffects.analysis.calculus.DominantColorCalculus;
import com.example.horaceking.imageeffects.analysis.calculus.GreyScaleCalculus;
import com.example.horaceking.imageeffects.blur.FastBlur;

import java.util.List;

/**
 * 图片特效统一接口类
 */
public class ImageEffectUtils {

    /**
     * These hold 0 until myShot reads the display, and they keep the last size read. myShot's
     * fallback bitmaps use them.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;

    /**
     * 模糊处理的简洁调用，将图片模糊化后设置为view的背景
     * @param bkg   原始的图片的数据bitmap对象，最好是缩略图100 * 100
     * @param view  需要设置为背景的view
     * @param scale 缩放比例，即缩小比例
     * @param radius 模糊程度，半径
     * @param outWidth 输出图片宽度
     * @param outHeight 输出图片高度
     */
    public static void blur(Bitmap bkg, View view, float scale, float radius,int outWidth ,int outHeight) {
        // Start time for the duration logged at the end.
        long startMs = System.currentTimeMillis();


        int cutY = 0;
        int cutX = 0;
        //长宽比例
        int scaleWidth = bkg.getWidth();
        int scaleHeight = bkg.getHeight();
        // The comparison uses long multiplication so that large dimensions do not overflow int.
        // For example, a 100x100 source with a 200x100 output gives 10000 < 20000, so cutY = (100
        // - 100*100/200)/2 = 25, keeping a centred 100x50 strip. Otherwise the sides are trimmed
        // by cutX.
        if ((long) scaleWidth * outHeight < (long) outWidth * scaleHeight) {
            cutY = (scaleHeight - scaleWidth * outHeight / outWidth) / 2;
        } else {
            cutX = (scaleWidth - scaleHeight * outWidth / outHeight) / 2;
        }

        // The overlay is the output size divided by scale; for example, a 200x100 output with
        // scale 4 gives a 50x25 overlay, so the blur works on fewer pixels.
        int scaledWidth = (int) (outWidth / scale);
        int scaledHeight = (int) (outHeight / scale);
        //新建空位图
        Bitmap overlay = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        //将原图截取
        Bitmap scaledImage = Bitmap.createBitmap(bkg, cutX, cutY, scaleWidth - cutX * 2, scaleHeight - cutY * 2);
        // The crop is stretched to the full output size, and the canvas is scaled by 1/scale so
        // that it fits into the smaller overlay. The translation is applied before scaling, so the
        // view's left and top offsets are divided by scale.
        scaledImage = Bitmap.createScaledBitmap(scaledImage, outWidth, outHeight, false);
        Canvas canvas = new Canvas(overlay);
        canvas.translate(-view.getLeft() / scale, -view.getTop() / scale);
        canvas.scale(1 / scale, 1 / scale);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(scaledImage, 0, 0, paint);
        // radius is truncated to an int. The blurred small bitmap is then stretched back to the
        // output size.
        overlay = FastBlur.doBlur(overlay, (int) radius, true);
        overlay = Bitmap.createScaledBitmap(overlay, outWidth, outHeight, false);
        Drawable drawable = new BitmapDrawable(overlay);
        view.setBackgroundDrawable(drawable);

        Log.i("blur", "模糊耗时：" + (System.currentTimeMillis() - startMs) + "ms");
    }


    /**
     * 快速得到当前屏幕截图 的位图
     */
    public static Bitmap myShot(Activity context) {
        // Start time for the two durations logged below.
        long setTime = System.currentTimeMillis();
        // 获取当前窗口的根视图
        View view = context.getWindow().getDecorView();
        // If building the cache throws a NullPointerException, a blank ARGB_4444 bitmap of the
        // last recorded screen size is returned instead.
        try {
            view.buildDrawingCache();
        } catch (NullPointerException npe) {
            return Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_4444);
        }

        // 得到状态栏的高度
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);

        Display display = context.getWindowManager().getDefaultDisplay();
        // The display size is stored in the shared fields and is used both for the crop below and
        // for fallbacks in later calls.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // 设置允许当前窗口保存缓存信息
        view.setDrawingCacheEnabled(true);

        Bitmap tempCache;
        try {
            tempCache = view.getDrawingCache();
        } catch (NullPointerException npe) {
            tempCache = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_4444);
        }
        // A null cache gets the same blank fallback, so the crop below always has a source bitmap.
        if (tempCache == null) {
            tempCache = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_4444);
        }
        // The screen-sized region is copied out of the cache before destroyDrawingCache releases
        // it.
        Bitmap bitmap = Bitmap.createBitmap(tempCache, 0, 0, screenWidth,
                screenHeight);
        Log.i("log_ren", "销毁缓存信息：" + (System.currentTimeMillis() - setTime) + "ms");
        view.destroyDrawingCache();
        Log.i("log_ren", "截屏耗时：" + (System.currentTimeMillis() - setTime) + "ms");
        return bitmap;
    }

    /**
     * 模糊化
     * @param context
     * @param bitmap
     * @param radius
     * @param myAnswer
     */
    public static void performBlur(Context context, Bitmap bitmap, final int radius, Answer<Bitmap> myAnswer) {
        // Alexei.with keeps the application context from its first call. analyze throws
        // IllegalArgumentException for a null bitmap. The same bitmap goes to both analyze and the
        // calculus. The other analysis methods below follow this same chain.
        Alexei.with(context)
                .analyze(bitmap)
                .perform(new BlurCalculus(bitmap, radius))
                .showMe(myAnswer);
    }

    /**
     * 得到调色板
     *
     * @param context
     * @param bitmap
     * @param numColors
     * @param myAnswer
     */
    public static void getColorPalette(Context context, Bitmap bitmap, final int numColors, Answer<List<Integer>> myAnswer) {
        Alexei.with(context)
                .analyze(bitmap)
                .perform(new ColorPaletteCalculus(bitmap, numColors))
                .showMe(myAnswer);
    }

    /**
     * 得到主要颜色
     *
     * @param context
     * @param bitmap
     * @param myAnswer
     */
    public static void getDominantColor(Context context, Bitmap bitmap, Answer<Integer> myAnswer) {
        Alexei.with(context)
                .analyze(bitmap)
                .perform(new DominantColorCalculus(bitmap))
                .showMe(myAnswer);
    }

    /**
     * 得到平均颜色
     *
     * @param context
     * @param bitmap
     * @param myAnswer
     */
    public static void getAverageColor(Context context, Bitmap bitmap, Answer<Integer> myAnswer) {
        Alexei.with(context)
                .analyze(bitmap)
                .perform(new AverageColorCalculus(bitmap))
                .showMe(myAnswer);
    }

    /**
     * 得到灰度图
     *
     * @param context
     * @param bitmap
     * @param myAnswer
     */
    public static void getGreyScale(Context context, Bitmap bitmap, Answer<Bitmap> myAnswer) {
        Alexei.with(context)
                .analyze(bitmap)
                .perform(new GreyScaleCalculus(bitmap))
                .showMe(myAnswer);
    }


    /**
     * 得到颜色的反色
     * @param color 颜色值
     * @return 反色值
     */
    public static int getInvertColor(int color) {

        // XOR with 0x00ffffff flips only the RGB bits and leaves alpha unchanged; for example,
        // 0xFF102030 becomes 0xFFEFDFCF.
        return 0x00ffffff ^ color;
    }

    /**
     * 将某颜色（RGB模型）转换为灰度颜色（根据YUV模型，只保留Y）
     * Y = 0.299 * R + 0.587 * G + 0.114 * B;
     * @param color 颜色
     * @return 灰度颜色
     */
    public static int getColorToGrey(int color) {

        // r comes from bits 16-23 and b from bits 0-7. Alpha is ignored.
        int r = 0x000000ff & (color >> 16);
        int g = 0x000000ff & (color >> 8);
        int b = 0x000000ff & color;

        // The result is a single 0 to 255 luminance value, not a packed colour. Pure red
        // 0xFFFF0000 gives 0.299 * 255 = 76.245, which truncates to 76.
        return (int) (0.299 * r + 0.587 * g + 0.114 * b);
    }
}
