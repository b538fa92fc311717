/*
 * Drives the search screen opened from the national list. An empty keyword is refused with a
 * toast, and a spoken keyword fills the box. Sending closes the search, and the list shows the
 * results. Each keyword joins a history that is shown, newest first, the next time search opens,
 * until clearing empties both the screen and the stored record. openSearch and searched share the
 * cars field, which holds the list screen every search returns to.
 */
package com.jalsaria.cartier.ui.activity.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Screens;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.ui.activity.MainActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarSearchActivityTest {

    private CarListActivity cars;

    @Test
    public void spokenOrTypedKeywordsSearchAreKeptAndSearchAgainFromTheHistoryUntilCleared() {
        TestBackend.start();
        // Two titles contain 宝马 and one contains 奥迪, giving the result counts of 2 and 1 expected
        // below.
        Screens.postCars("13900000041", "m21", new String[] {"宝马3系 白色", "价格", "20"},
                new String[] {"宝马5系 黑色", "价格", "40"}, new String[] {"奥迪A4L", "价格", "25"});
        MainActivity main = Screens.openMain("13900000042");
        Screens.homeEntry(main, 2).performClick();
        cars = Screens.next(main, CarListActivity.class);

        CarSearchActivity search = openSearch();
        EditText box = (EditText) search.getSupportActionBar().getCustomView().findViewById(R.id.search_box_text);
        // Sending with an empty box must show the toast and keep the search screen open.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("搜索关键词不得为空", ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());

        search.getSupportActionBar().getCustomView().findViewById(R.id.search_voice).performClick();
        // A volume reading must bring up the listening popup. The heard text 宝马。 then lands in the
        // box without its full stop, and the popup closes.
        SpeechRecognizer.hearVolume(13);
        assertTrue(Screens.popup().isShowing());
        SpeechRecognizer.hearText("宝马。");
        assertEquals("宝马", box.getText().toString());
        assertFalse(Screens.popup().isShowing());
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        searched(search, "宝马", 2);
        // After a search, the list's title bar reads 搜索结果.
        assertEquals("搜索结果", ((TextView) cars.getSupportActionBar().getCustomView().findViewById(R.id.title))
                .getText().toString());

        search = openSearch();
        ListView history = (ListView) search.findViewById(R.id.search_record);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_record_layout).getVisibility());
        // The history holds the keyword just searched, in the first position.
        assertEquals("宝马", history.getItemAtPosition(0));
        box = (EditText) search.getSupportActionBar().getCustomView().findViewById(R.id.search_box_text);
        box.setText("奥迪");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        searched(search, "奥迪", 1);

        search = openSearch();
        history = (ListView) search.findViewById(R.id.search_record);
        assertEquals("奥迪", history.getItemAtPosition(0));
        // The newer keyword 奥迪 now leads, so 宝马 sits at position 1. Tapping it searches again
        // without typing.
        history.performItemClick(null, 1, 1);
        searched(search, "宝马", 2);

        search = openSearch();
        // Clearing hides the history, shows the no-data image and removes the stored record, so
        // getSearchRecord returns null.
        search.findViewById(R.id.search_clear).performClick();
        assertEquals(View.INVISIBLE, search.findViewById(R.id.search_record_layout).getVisibility());
        assertEquals(View.VISIBLE, ((ImageView) search.findViewById(R.id.search_no_data)).getVisibility());
        assertNull(Store.getSearchRecord());
    }

    private CarSearchActivity openSearch() {
        // The list's right title-bar button opens the search screen, and Screens.next returns the
        // activity that the click started.
        cars.getSupportActionBar().getCustomView().findViewById(R.id.tab_bar_right).performClick();
        return Screens.next(cars, CarSearchActivity.class);
    }

    /** The search screen closed with the keyword, and the list shows what it finds. */
    private void searched(CarSearchActivity search, String keyword, final int found) {
        // The search screen must already be finishing. returnTo hands its result back to the list,
        // and then the popup text and the row count are polled together, so both must match.
        assertTrue(search.isFinishing());
        Screens.returnTo(cars, search);
        final ListView list = (ListView) cars.findViewById(R.id.personal_car_list);
        // For example, the keyword 宝马 with 2 found gives 搜索“宝马”共找到2个车源.
        final String text = "搜索“" + keyword + "”共找到" + found + "个车源";
        TestBackend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                View shown = Screens.popup().getContentView();
                return shown instanceof TextView && text.equals(((TextView) shown).getText().toString())
                        && Screens.rows(list) == found;
            }
        });
    }
}
