/*
 * Opens the car select screen and checks its three lists in turn. The brands load and, after a
 * header row, come in the order of sorted. Touching a letter on the side bar scrolls the brand
 * list to a given row. Picking the first brand, series and model closes the screen with all three
 * in its result. touchLetter sends a down and an up at the middle of the letter's band and idles
 * the main looper, so the jump is done when it returns.
 */
package com.jalsaria.cartier.ui.widget.sectionsortlistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.model.CarType;
import com.jalsaria.cartier.ui.activity.car.CarSelectActivity;
import com.jalsaria.cartier.ui.activity.car.FilterConsts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h160dp")
public class CarBrandSelectWidgetTest {

    @Test
    public void brandsAreSortedByPinyinTheSideBarJumpsAndAModelIsReturned() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarSelectActivity.class)
                .putExtra("from", "AccruateFilterActivity");
        CarSelectActivity activity = Robolectric.buildActivity(CarSelectActivity.class, intent).setup().get();
        final ListView brands = (ListView) activity.findViewById(R.id.first_list_view);
        TestBackend.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The header alone gives a count of 1, so more than 1 means brands have arrived.
                return brands.getCount() > 1;
            }
        });

        String[] sorted = { "奥迪", "宝马", "本田", "大众", "丰田" };
        for (int i = 0; i < sorted.length; i++) {
            // Row 0 is the "不限品牌" header of the filter list.
            assertEquals(sorted[i], ((CarType) brands.getItemAtPosition(i + 1)).name);
        }
        SideBar sideBar = (SideBar) activity.findViewById(R.id.sidrbar);
        touchLetter(sideBar, "D");
        // Row 4 holds sorted[3], one past its index because of the header. Touching B then brings
        // row 2, sorted[1], to the top.
        assertEquals(4, brands.getFirstVisiblePosition());
        touchLetter(sideBar, "B");
        assertEquals(2, brands.getFirstVisiblePosition());

        // Position 1 is the first brand, which the result check expects to be sorted[0]. Row 0 of
        // the series list is the 不限车系 entry checked below, so position 1 picks a real series.
        brands.performItemClick(null, 1, 1);
        ListView series = (ListView) activity.findViewById(R.id.list_second);
        assertEquals("不限车系", ((CarType) series.getItemAtPosition(0)).tag);
        series.performItemClick(null, 1, 1);
        ListView models = (ListView) activity.findViewById(R.id.list_third);
        models.performItemClick(null, 1, 1);
        // Runs what the clicks left queued on the main looper before the result is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        HashMap<?, ?> chosen = (HashMap<?, ?>) shadowOf(activity).getResultIntent()
                .getSerializableExtra(FilterConsts.FILTER_OBJECT);
        assertEquals("奥迪", ((CarType) chosen.get("车品牌")).name);
        assertEquals("奥迪A4L", ((CarType) chosen.get("车系列")).name);
        assertEquals("2015款 35TFSI 自动标准型", ((CarType) chosen.get("车型")).name);
    }

    /** Touches the side bar on the letter and lets go, as a finger does. */
    public static void touchLetter(SideBar sideBar, String letter) {
        // y is the middle of the letter's band. For example, index 3 of 26 letters on a 260-pixel
        // bar gives (3 + 0.5) * 260 / 26 = 35. A letter not in LETTERS gives index -1 and a y
        // above the bar.
        float y = (Arrays.asList(SideBar.LETTERS).indexOf(letter) + 0.5f) * sideBar.getHeight()
                / SideBar.LETTERS.length;
        long now = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
