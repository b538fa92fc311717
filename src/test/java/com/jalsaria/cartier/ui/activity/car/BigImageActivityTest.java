/*
 * Builds two solid-colour pictures in the app's cache, opens the zoom screen on the second one,
 * and checks that the pager, the "2/2" counter and the hidden delete button all follow that
 * starting index. It then polls until a page in the pager shows the green bitmap. The pictures
 * reach the activity as file URLs in its imageList extra, so they load through the screen's own
 * image loading.
 */
package com.jalsaria.cartier.ui.activity.car;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Screens;
import com.jalsaria.cartier.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BigImageActivityTest {

    /**
     * Writes a picture of the given colour under that name in the cache directory and returns its
     * path with the file scheme in front, which is the form the imageList extra carries.
     */
    private static String picture(String name, int color) throws Exception {
        return "file://" + Screens.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), color);
    }

    @Test
    public void showsTheCarsPicturesFromTheOneTapped() throws Exception {
        ArrayList<String> imageList = new ArrayList<String>();
        imageList.add(picture("front.png", Color.RED));
        imageList.add(picture("side.png", Color.GREEN));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BigImageActivity.class);
        // Index 1 selects the second image, the green one, so the pager position, the counter and
        // the loaded bitmap checked below should all follow it.
        intent.putExtra("pictureIndex", 1);
        intent.putStringArrayListExtra("imageList", imageList);
        BigImageActivity activity = Robolectric.buildActivity(BigImageActivity.class, intent).setup().get();

        final ViewPager pager = (ViewPager) activity.findViewById(R.id.zoom_pager);
        assertEquals(1, pager.getCurrentItem());
        // The counter is one-based over the list size, so index 1 of 2 reads "2/2".
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.zoom_index)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.zoom_delete).getVisibility());
        // The tapped picture shows once it has loaded.
        TestBackend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The pager can hold neighbouring pages as children, so every child is scanned
                // instead of assuming which child holds the current item.
                for (int i = 0; i < pager.getChildCount(); i++) {
                    ImageView page = (ImageView) pager.getChildAt(i);
                    // A drawable that is not yet a BitmapDrawable is skipped until the real image
                    // arrives. One pixel is enough because the whole picture is a single colour.
                    if (page.getDrawable() instanceof BitmapDrawable
                            && ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(5, 5) == Color.GREEN) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
