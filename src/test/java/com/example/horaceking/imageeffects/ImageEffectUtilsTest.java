/*
 * Checks ImageEffectUtils on a 60 by 60 avatar: the dominant colour reported through an async
 * Answer callback, the grey level used to pick text colour, and blurring into a view's background.
 */
package com.example.horaceking.imageeffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.example.horaceking.imageeffects.analysis.Answer;
import com.jalsaria.cartier.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEffectUtilsTest {

    @Test
    public void theStoreHeaderTakesItsColourAndBlurFromTheAvatar() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A dark blue avatar with a white band down its left side.
        Bitmap avatar = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        // Dark blue fills 40 of the 60 columns after the white band, two thirds of the picture, so
        // it is the colour expected back.
        avatar.eraseColor(0xFF102040);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 60; y++) {
                avatar.setPixel(x, y, Color.WHITE);
            }
        }
        // The callback writes here; 0 means no answer yet and is what waitUntil polls for.
        final int[] dominant = new int[1];
        ImageEffectUtils.getDominantColor(activity, avatar, new Answer<Integer>() {
            public void beforeExecution() {
            }

            public void afterExecution(Integer answer, long time) {
                dominant[0] = answer;
            }

            public void ifFails(Exception e) {
            }
        });
        TestBackend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return dominant[0] != 0;
            }
        });
        assertEquals(0xFF102040, dominant[0]);
        // Red weighs more than blue in the grey level: a dark background gets white text.
        assertEquals(76, ImageEffectUtils.getColorToGrey(Color.RED));
        assertEquals(29, ImageEffectUtils.getColorToGrey(Color.BLUE));
        assertTrue(ImageEffectUtils.getColorToGrey(dominant[0]) <= 170);

        View header = new View(activity);
        // The background is made 120 by 60 from the avatar.
        ImageEffectUtils.blur(avatar, header, 4.0f, 8.0f, 120, 60);
        Bitmap background = ((BitmapDrawable) header.getBackground()).getBitmap();
        assertEquals(120, background.getWidth());
        // x 40 of 120 is a third of the way across, where the avatar's white third meets the blue,
        // so blur gives a red between blue's 0x10 and white's 0xFF.
        int edge = background.getPixel(40, 30);
        assertTrue(Color.red(edge) > 0x30 && Color.red(edge) < 0xF0);
    }
}
