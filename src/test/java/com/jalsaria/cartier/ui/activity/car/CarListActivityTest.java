/*
 * Walks the national car list through paging, pull-to-refresh, sorting and each filter, against
 * cars posted to a test backend, then checks the personal list. One seller posts 21 cars across
 * two brands with prices 5 to 25, and two other sellers post one car each. waitFor polls until the
 * row count and the first row's title match. tab opens a tab's popup or screen, and popupText
 * reads the count text the screen shows in a popup. The list field is shared by these helpers and
 * is repointed when a new list screen opens.
 */
package com.jalsaria.cartier.ui.activity.car;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Screens;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.model.SecondCarModel;
import com.jalsaria.cartier.ui.activity.MainActivity;
import com.jalsaria.cartier.ui.widget.FlowGridView;
import com.jalsaria.cartier.ui.widget.PullToRefreshListView;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CarListActivityTest {

    private PullToRefreshListView list;

    @Test
    public void listsPageRefreshSortAndFilterByPriceBrandAndTheAccurateFilter() {
        BackendServer server = TestBackend.start();
        List<String[]> cars = new ArrayList<String[]>();
        // i runs from 0 to 20, giving 21 cars. Every third one (0, 3, … 18) is an Audi, seven in
        // all, and the other 14 are BMWs. Each is priced i + 5, so prices run from 5 to 25.
        for (int i = 0; i <= 20; i++) {
            boolean audi = i % 3 == 0;
            cars.add(new String[] {(audi ? "奥迪A4L " : "宝马3系 ") + i, "价格", String.valueOf(i + 5),
                    "车品牌", audi ? "奥迪" : "宝马", "车系列", audi ? "奥迪A4L" : "宝马3系",
                    "车型", audi ? "2015款 35TFSI 自动标准型" : "2014款 320Li 时尚型"});
        }
        Screens.postCars("13900000031", "m21", cars.toArray(new String[0][]));
        Screens.postCars("13900000032", "m11", new String[] {"北京的卡罗拉", "价格", "12", "车品牌", "丰田"});
        Screens.postCars("13900000034", "m21", new String[] {"车商的奥迪Q5", "价格", "8"});
        server.approveIntranet(Store.getSharedPreferenceString("user_id"));
        final MainActivity main = Screens.openMain("13900000033");
        Screens.homeEntry(main, 2).performClick(); // 全国车源
        CarListActivity screen = Screens.next(main, CarListActivity.class);
        list = (PullToRefreshListView) screen.findViewById(R.id.personal_car_list);
        // The first page shows 20 rows, while the popup counts all 23 posted cars: 21 + 1 + 1.
        waitForRows(20);
        assertEquals("共找到23个车源", popupText());
        // Scrolling to the end loads the next page, bringing the rows to 23. Pulling refreshes
        // back to the first page of 20.
        Screens.scrollToEnd(list);
        waitForRows(23);
        Screens.pull(list);
        waitForRows(20);

        tab(screen, R.id.car_sort_layout);
        ((ListView) Screens.popup().getContentView()).performItemClick(null, 2, 2); // 价格最高
        waitFor(20, "宝马3系 20");

        tab(screen, R.id.car_list_price_layout);
        View prices = Screens.popup().getContentView();
        ((FlowGridView) prices.findViewById(R.id.price_group)).getChildAt(4).findViewById(R.id.title).performClick();
        prices.findViewById(R.id.confirm_btn).performClick(); // 10-20万
        waitFor(12, "奥迪A4L 15");

        tab(screen, R.id.car_list_type_layout);
        View brands = Screens.popup().getContentView();
        ListView first = (ListView) brands.findViewById(R.id.first_list_view);
        // Choosing the Audi brand narrows the 10 to 20 result to i = 6, 9, 12 and 15: four rows,
        // still led by i = 15.
        Screens.pick(first, "奥迪");
        ((ListView) brands.findViewById(R.id.list_second)).performItemClick(null, 1, 1);
        ((ListView) brands.findViewById(R.id.list_third)).performItemClick(null, 1, 1);
        waitFor(4, "奥迪A4L 15");

        // the accurate filter replaces all of these: 宝马 at 20-30万
        tab(screen, R.id.car_filter_accurate_layout);
        AccurateFilterActivity filter = Screens.next(screen, AccurateFilterActivity.class);
        filter.findViewById(R.id.filter_brand_layout).performClick();
        CarSelectActivity select = Screens.next(filter, CarSelectActivity.class);
        final ListView selectBrands = (ListView) select.findViewById(R.id.first_list_view);
        // The brand list loads asynchronously, so the pick waits until it holds more than one
        // entry.
        TestBackend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return selectBrands.getCount() > 1;
            }
        });
        Screens.pick(selectBrands, "宝马");
        ((ListView) select.findViewById(R.id.list_second)).performItemClick(null, 0, 0); // 不限车系
        Screens.returnTo(filter, select);
        assertEquals("宝马 >", ((TextView) filter.findViewById(R.id.filter_brand_text)).getText().toString());
        ((FlowGridView) filter.findViewById(R.id.filter_price_group)).getChildAt(5).findViewById(R.id.title).performClick();
        filter.findViewById(R.id.filter_confirm).performClick();
        Screens.returnTo(screen, filter);
        waitFor(4, "宝马3系 20");
        // The accurate filter's choices are written back to the summary line and to both tab
        // labels, and they replace the brand and price picked earlier.
        assertEquals("已选条件:宝马 20-30万", ((TextView) screen.findViewById(R.id.select_content)).getText().toString());
        assertEquals("宝马", ((TextView) screen.findViewById(R.id.tab_bar).findViewById(R.id.car_list_type)).getText().toString());
        assertEquals("20-30万", ((TextView) screen.findViewById(R.id.tab_bar).findViewById(R.id.car_list_price)).getText().toString());

        // nothing at 100万以上: the list stays empty and says so
        tab(screen, R.id.car_filter_accurate_layout);
        filter = Screens.next(screen, AccurateFilterActivity.class);
        ((FlowGridView) filter.findViewById(R.id.filter_price_group)).getChildAt(8).findViewById(R.id.title).performClick();
        filter.findViewById(R.id.filter_confirm).performClick();
        Screens.returnTo(screen, filter);
        // The popup text is polled because an empty list gives nothing else to wait on. The row
        // count is then checked once.
        TestBackend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "共找到0个车源".equals(popupText());
            }
        });
        assertEquals(0, Screens.rows(list));

        // the personal list: the city's cars of dealers without a certified store
        Screens.homeEntry(main, 0).performClick();
        // Home entry 0 opens a fresh list screen. The field is repointed so that the helpers read
        // this list.
        list = (PullToRefreshListView) Screens.next(main, CarListActivity.class).findViewById(R.id.personal_car_list);
        TestBackend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The personal list counts 21 of the 23 cars, and its first page again holds 20
                // rows.
                return "共找到21个车源".equals(popupText()) && Screens.rows(list) == 20;
            }
        });
    }

    /**
     * Clicks a tab inside the tab bar, then idles the main looper so the popup or screen it opens
     * exists before the caller reads it.
     */
    private void tab(CarListActivity screen, int id) {
        screen.findViewById(R.id.tab_bar).findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the popup's text only when its content is a TextView. It returns null when no popup
     * is showing or the popup holds another view, such as the sort list, so pollers simply retry.
     */
    private static String popupText() {
        View content = Screens.popup() == null ? null : Screens.popup().getContentView();
        return content instanceof TextView ? ((TextView) content).getText().toString() : null;
    }

    private SecondCarModel car(int index) {
        // Adds the header count, so index 0 is the first car and not a header view.
        return (SecondCarModel) list.getItemAtPosition(index + list.getHeaderViewsCount());
    }

    private void waitForRows(int count) {
        waitFor(count, null);
    }

    /** Waits until the list shows that many cars, the first with that title. */
    private void waitFor(final int count, final String first) {
        // A null title skips the title check. top is read only when rows exist, so an empty list
        // never reaches the item lookup.
        TestBackend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                SecondCarModel top = Screens.rows(list) > 0 ? car(0) : null;
                return Screens.rows(list) == count && (first == null || top != null && first.equals(top.title));
            }
        });
    }
}
