/*
 * Runs the car list against the test backend through three loads. The first is a page of 20 cars
 * once the screen opens. The second brings the remaining 5 when the list is scrolled to its end.
 * The third is a fresh first page after a pull, which puts a newly posted car on top. Every count
 * adds 2 for the header and footer rows.
 */
package com.jalsaria.cartier.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Screens;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.model.SecondCarModel;
import com.jalsaria.cartier.ui.activity.car.CarListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

    @Test
    public void theCarListLoadsItsFirstPageMoreAtTheEndAndRefreshesOnPull() {
        TestBackend.start();
        List<String[]> cars = new ArrayList<String[]>();
        // 25 cars fill one page of 20 and leave 5 for the load at the end. The first string of
        // each is the title that title() reads back.
        for (int i = 0; i < 25; i++) {
            cars.add(new String[] {"车" + i, "价格", "5"});
        }
        Screens.postCars("13800000003", "m21", cars.toArray(new String[0][]));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarListActivity.class)
                .putExtra(CarListActivity.CAR_TYPE, "3").putExtra(CarListActivity.ACTIVITY_TITLE, "全国车源");
        CarListActivity activity = Robolectric.buildActivity(CarListActivity.class, intent).setup().get();
        final PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.personal_car_list);

        // Nothing on the screen asks for the first page: the list does. Header and footer are rows.
        waitForRows(list, 20);

        AbsListView.OnScrollListener screen = shadowOf(list).getOnScrollListener();
        screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        // With 22 rows, count - 2 is row 20, the last car before the footer.
        list.setSelection(list.getCount() - 2);
        waitForRows(list, 25);

        Screens.postCars("13800000003", "m21", new String[] {"车25", "价格", "5"});
        Screens.pull(list);
        TestBackend.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Row 1 is the first car under the header, so the car posted last must show first.
                return "车25".equals(title(list, 1));
            }
        });
        // Although 26 cars are now posted, the refresh drops the 25 loaded rows for a single page:
        // 20 cars plus header and footer.
        assertEquals(20 + 2, list.getCount());
    }

    private static void waitForRows(final PullToRefreshListView list, final int rows) {
        TestBackend.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == rows + 2;
            }
        });
    }

    private static String title(PullToRefreshListView list, int position) {
        return ((SecondCarModel) list.getItemAtPosition(position)).title;
    }
}
