/*
 * Checks the multi area picker opened with a "from" extra of 2 over seven saved areas: their order
 * with the municipalities first, the side bar's jump to a letter, and a cap of three picks shown
 * in the confirm label.
 */
package com.jalsaria.cartier.ui.activity.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.jalsaria.cartier.ui.widget.sectionsortlistview.CarBrandSelectWidgetTest.touchLetter;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.model.CityModel;
import com.jalsaria.cartier.ui.widget.sectionsortlistview.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The small w320dp-h160dp screen cannot show all seven rows, so a side bar jump visibly moves the
 * first visible position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h160dp")
public class ProvinceMultiSelectActivityTest {

    @Test
    public void postingPicksAtMostThreeAreasAndTheSideBarJumpsToTheLetter() {
        List<CityModel> cities = new ArrayList<CityModel>();
        // Each entry is id, Chinese name and English name; the English names set the side bar
        // letters.
        String[][] saved = { { "m11", "北京", "beijing" }, { "m41", "重庆", "chongqing" },
                { "m21", "上海", "shanghai" }, { "m31", "天津", "tianjin" }, { "m400", "福建", "fujian" },
                { "m100", "江苏", "jiangsu" }, { "m200", "浙江", "zhejiang" } };
        for (String[] city : saved) {
            CityModel model = new CityModel();
            model.id = city[0];
            model.name = city[1];
            model.englishName = city[2];
            cities.add(model);
        }
        Store.saveAllCity(cities);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProvinceMultiSelectActivity.class)
                .putExtra("from", 2);
        ProvinceMultiSelectActivity activity = Robolectric.buildActivity(ProvinceMultiSelectActivity.class,
                intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.first_list_view);

        // The municipalities first, then the provinces with "省".
        assertEquals("天津", ((CityModel) list.getItemAtPosition(3)).name);
        assertEquals("浙江省", ((CityModel) list.getItemAtPosition(6)).name);
        SideBar sideBar = (SideBar) activity.findViewById(R.id.sidrbar);
        // Within each group the rows follow their English names, so "T" lands on tianjin at
        // position 3 and "C" on chongqing at position 1.
        touchLetter(sideBar, "T");
        assertEquals(3, list.getFirstVisiblePosition());
        touchLetter(sideBar, "C");
        assertEquals(1, list.getFirstVisiblePosition());

        // Rows 0, 4 and 5 are picked; the looper is idled after each click so the confirm label is
        // updated before it is read.
        for (int row : new int[] { 0, 4, 5 }) {
            list.performItemClick(null, row, row);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView confirm = (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.tab_bar_right);
        assertEquals("确认(3)", confirm.getText().toString());
        // A fourth pick opens the warning dialog and leaves the count at 3.
        list.performItemClick(null, 6, 6);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("确认(3)", confirm.getText().toString());
    }
}
