/*
 * Runs MasaikeActivity under Robolectric with native graphics, so bitmaps hold real pixels. Two
 * generated checkerboard photos are paged through. Mosaic smears on the second one are undone,
 * cancelled and finally kept, and the result list is checked. Smears are horizontal drags
 * dispatched to the pager, followed by a main-looper idle so that posted work runs before pixels
 * are read.
 */
package com.example.horaceking.camera.masaike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.horaceking.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MasaikeActivityTest {

    /** A photo of 4-pixel squares in two colours, written as a PNG file. */
    static String photo(String name, int a, int b) throws Exception {
        // 200 by 100 pixels, so the centre pixel read later is at (100, 50).
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                // Squares are 4 pixels wide: (0,0) gets colour a, (4,0) gets b, and (4,4) gets a
                // again. Averaging over a mosaic cell mixes the two colours.
                bitmap.setPixel(x, y, ((x / 4 + y / 4) % 2 == 0) ? a : b);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the exact GREEN at (0,0) can be matched later.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    private static Bitmap shown(View page) {
        // Each pager page must be a MasaikeImageView holding a BitmapDrawable.
        return ((BitmapDrawable) ((MasaikeImageView) page).getDrawable()).getBitmap();
    }

    private static void smear(View pager) {
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // The drag runs from 30% to 70% of the pager width at mid height, so it crosses the middle
        // of the page.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() * 0.3f, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, pager.getWidth() * 0.7f, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, pager.getWidth() * 0.7f, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagesSmearsUndoesCancelsAndKeepsTheEdit() throws Exception {
        ArrayList<String> photos = new ArrayList<String>();
        photos.add(photo("one.png", Color.RED, Color.BLUE));
        photos.add(photo("two.png", Color.GREEN, Color.BLACK));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MasaikeActivity.class);
        intent.putStringArrayListExtra("EXTRA_IMAGE_LIST", photos);
        MasaikeActivity activity = Robolectric.buildActivity(MasaikeActivity.class, intent).setup().get();
        View bar = activity.getSupportActionBar().getCustomView();
        TextView title = (TextView) bar.findViewById(R.id.title);
        CanStopViewPager pager = (CanStopViewPager) activity.findViewById(R.id.vad_imageswicher);
        assertEquals("编辑照片 1 / 2", title.getText().toString());

        // The page beside the first one already shows its own photo.
        View page = null;
        // The pager has already built the neighbouring page. The second photo's page is found by
        // its green top-left pixel; if none matches, page stays null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (shown(pager.getChildAt(i)).getPixel(0, 0) == Color.GREEN) {
                page = pager.getChildAt(i);
            }
        }
        activity.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("编辑照片 2 / 2", title.getText().toString());
        // The centre pixel before any edit, as the reference for undo and cancel.
        int centre = shown(page).getPixel(100, 50);

        // Smear, undo, smear again and cancel: the photo is as it was.
        activity.findViewById(R.id.btn_start_mosaike).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tips).getVisibility());
        smear(pager);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_backup).getVisibility());
        // The smear must change the centre pixel and show the undo button.
        assertNotEquals(centre, shown(page).getPixel(100, 50));
        activity.findViewById(R.id.btn_backup).performClick();
        // One undo removes the only smear, so the undo button hides again.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_backup).getVisibility());
        assertEquals(centre, shown(page).getPixel(100, 50));
        smear(pager);
        // The action bar's left button leaves mosaic mode and drops the unsaved smear.
        bar.findViewById(R.id.left_btn).performClick();
        assertEquals(centre, shown(page).getPixel(100, 50));

        // Smear and keep: the edited file takes the photo's place in the list returned.
        activity.findViewById(R.id.btn_start_mosaike).performClick();
        smear(pager);
        activity.findViewById(R.id.btn_finished).performClick();
        // Finish keeps the smear; the right button then returns the list to the caller.
        bar.findViewById(R.id.right_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<String> result = shadowOf(activity).getResultIntent().getStringArrayListExtra("EXTRA_IMAGE_LIST");
        assertEquals(photos.get(0), result.get(0));
        // The edited photo is written under the app's files dir with its old name, and only that
        // entry changes.
        assertEquals(new File(activity.getFilesDir(), "two.png").getAbsolutePath(), result.get(1));
        int edited = BitmapFactory.decodeFile(result.get(1)).getPixel(100, 50);
        // Averaging GREEN (0,255,0) with BLACK (0,0,0) gives a green channel near 128, inside 60
        // to 200.
        assertEquals(true, Color.green(edited) > 60 && Color.green(edited) < 200);
    }
}
