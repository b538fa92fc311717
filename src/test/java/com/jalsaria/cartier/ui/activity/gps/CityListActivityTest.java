/*
 * Drives the city picker under Robolectric against the test backend and checks what it returns.
 * The test waits for the list to load, then checks the pinyin order of the provinces below the
 * header row and the located city. It touches side-bar letters and checks where the list scrolls,
 * then picks a province and one of its cities. The 320 by 160 dp qualifier fixes the screen size
 * that the asserted first visible positions are measured on.
 */
package com.jalsaria.cartier.ui.activity.gps;

import static org.junit.Assert.assertEquals;
import static com.jalsaria.cartier.ui.widget.sectionsortlistview.CarBrandSelectWidgetTest.touchLetter;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.model.CityModel;
import com.jalsaria.cartier.ui.widget.sectionsortlistview.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h160dp")
public class CityListActivityTest {

    @Test
    public void citiesAreSortedByPinyinTheSideBarJumpsAndACityIsReturned() {
        TestBackend.start();
        CityListActivity activity = Robolectric.buildActivity(CityListActivity.class, new Intent()).setup().get();
        final ListView cities = (ListView) activity.findViewById(R.id.first_list_view);
        // The list fills asynchronously from the backend, and a count above one means rows beyond
        // the header have arrived.
        TestBackend.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cities.getCount() > 1;
            }
        });

        // These are sorted by pinyin initial (B, C, F, G, J, S, S, T, Z), so with the header at 0
        // the provinces occupy positions 1 to 9.
        String[] sorted = { "北京", "重庆", "福建", "广东", "江苏", "山东", "上海", "天津", "浙江" };
        for (int i = 0; i < sorted.length; i++) {
            // Row 0 is the header with the located and the hot cities.
            assertEquals(sorted[i], ((CityModel) cities.getItemAtPosition(i + 1)).name);
        }
        assertEquals("上海", ((TextView) activity.findViewById(R.id.city_located)).getText().toString());

        SideBar sideBar = (SideBar) activity.findViewById(R.id.sidrbar);
        // "S" scrolls to the first S province, sorted index 5 plus one for the header, which is
        // position 6; "G" lands on index 3 plus one, which is 4.
        touchLetter(sideBar, "S");
        assertEquals(6, cities.getFirstVisiblePosition());
        touchLetter(sideBar, "G");
        assertEquals(4, cities.getFirstVisiblePosition());

        // Position 5 is the province at sorted index 4, and picking it opens the second list,
        // whose row 1 is expected to be returned.
        cities.performItemClick(null, 5, 5);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.second_list_view).getVisibility());
        ((ListView) activity.findViewById(R.id.list_second)).performItemClick(null, 1, 1);
        // Drains the main looper so work posted by the click has run before the result is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(CityListActivity.CITY_TYPE, result.getIntExtra("filter_type", 0));
        assertEquals("苏州", ((CityModel) result.getSerializableExtra("filter_object")).name);
    }
}
