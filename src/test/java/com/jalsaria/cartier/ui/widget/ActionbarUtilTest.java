/*
 * Checks the custom view that each activity puts in its support action bar: which of its views are
 * VISIBLE and which are GONE, what text it shows, and what a click on each button starts or
 * finishes. One test walks four screens in turn: the home page, the my-store tab of the same
 * MainActivity, a car list and the search screen. Because they share one test, an early failure
 * stops the checks after it. Every helper reads through bar(), and startedForResult takes one
 * entry from the activity's queue of starts for a result, so each call checks the next start not
 * yet checked.
 */
package com.jalsaria.cartier.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Screens;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.MainActivity;
import com.jalsaria.cartier.ui.activity.car.CarListActivity;
import com.jalsaria.cartier.ui.activity.car.CarSearchActivity;
import com.jalsaria.cartier.ui.activity.gps.CityListActivity;
import com.jalsaria.cartier.ui.activity.profile.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ActionbarUtilTest {

    @Test
    public void eachTypeShowsItsButtonsAndTheyStartTheirScreens() {
        TestBackend.start();
        TestBackend.login("13800000002");

        // Type 1, the home page: the city selector, which asks CityListActivity for code 90.
        MainActivity main = Screens.launch();
        shows(main, R.id.city_text_layout, R.id.home_logo_text);
        hides(main, R.id.click_back, R.id.tab_bar_right, R.id.tab_bar_setting, R.id.title);
        bar(main).findViewById(R.id.city_text_layout).performClick();
        startedForResult(main, CityListActivity.class, 90);

        // Type 4, my store: the settings icon.
        main.findViewById(R.id.mine_infor_tab).performClick();
        // Runs what the tab click left queued on the main looper, so the checks below see the bar
        // after the switch and not before it.
        shadowOf(Looper.getMainLooper()).idle();
        shows(main, R.id.tab_bar_setting, R.id.title);
        hides(main, R.id.city_text_layout);
        bar(main).findViewById(R.id.tab_bar_setting).performClick();
        Screens.started(main, SettingActivity.class);

        // Type 2, a car list: back, and the search that answers code 99.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarListActivity.class)
                .putExtra(CarListActivity.CAR_TYPE, "3").putExtra(CarListActivity.ACTIVITY_TITLE, "全国车源");
        // setup() takes the activity through create, start, resume and visible, so its bar is
        // built before the checks. The extras are what the screen reads for its kind and title.
        CarListActivity list = Robolectric.buildActivity(CarListActivity.class, intent).setup().get();
        shows(list, R.id.click_back, R.id.tab_bar_right, R.id.title);
        hides(list, R.id.city_text_layout, R.id.home_logo_text);
        // The title shown is the ACTIVITY_TITLE extra set on the intent above.
        assertEquals("全国车源", text(list, R.id.title));
        bar(list).findViewById(R.id.tab_bar_right).performClick();
        startedForResult(list, CarSearchActivity.class, 99);
        bar(list).findViewById(R.id.click_back).performClick();
        // The back button starts no screen, so isFinishing is the only sign that its click worked.
        assertTrue(list.isFinishing());

        // Type 7, search: the search box and a cancel that closes the screen.
        CarSearchActivity search = Robolectric.setupActivity(CarSearchActivity.class);
        shows(search, R.id.search_box, R.id.tab_bar_right);
        hides(search, R.id.click_back, R.id.title);
        // On this screen tab_bar_right holds the cancel text, and its click finishes the screen
        // instead of starting the search, as it did on the car list.
        assertEquals("取消", text(search, R.id.tab_bar_right));
        bar(search).findViewById(R.id.tab_bar_right).performClick();
        assertTrue(search.isFinishing());
    }

    /**
     * Every helper reads views from here, the custom view of the support action bar, and not from
     * the activity's content. getSupportActionBar() gives null on a screen with no action bar, and
     * this call then throws.
     */
    private static View bar(BaseActivity activity) {
        return activity.getSupportActionBar().getCustomView();
    }

    /**
     * Casts the view to TextView, so it throws ClassCastException when the id names another kind
     * of view.
     */
    private static String text(BaseActivity activity, int id) {
        return ((TextView) bar(activity).findViewById(id)).getText().toString();
    }

    /**
     * The resource entry name, such as title, is the failure message, so a failed check names its
     * view. An id missing from the bar makes findViewById give null, and getVisibility then
     * throws.
     */
    private static void shows(BaseActivity activity, int... ids) {
        for (int id : ids) {
            assertEquals(activity.getResources().getResourceEntryName(id), View.VISIBLE,
                    bar(activity).findViewById(id).getVisibility());
        }
    }

    /**
     * Requires GONE exactly: a view left INVISIBLE still fails here.
     */
    private static void hides(BaseActivity activity, int... ids) {
        for (int id : ids) {
            assertEquals(activity.getResources().getResourceEntryName(id), View.GONE,
                    bar(activity).findViewById(id).getVisibility());
        }
    }

    private static void startedForResult(BaseActivity activity, Class<?> screen, int requestCode) {
        // getNextStartedActivityForResult removes the oldest start from this activity's queue, so
        // each call checks exactly one start. With none queued it gives null, and the next line
        // throws.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
    }
}
