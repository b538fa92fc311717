/*
 * Runs the home tab of MainActivity under Robolectric against the backend from TestBackend.start.
 * While that backend is unreachable, the page is built from a config saved in shared preferences.
 * The client is then pointed at the server, and a tab round trip rebuilds the page from the
 * server's config. The test then checks which screen and extras each gallery or grid entry opens.
 * The intranet entry is checked twice: first it shows a dialog that leads to the apply status
 * screen, and after the server approves the user it opens the intranet list. The entry and open
 * helpers read the shared `page` field, so it is re-read after every rebuild.
 */
package com.jalsaria.cartier.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaria.cartier.Screens;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.connection.CartierClient;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.ui.activity.MainActivity;
import com.jalsaria.cartier.ui.activity.WebActivity;
import com.jalsaria.cartier.ui.activity.car.CarListActivity;
import com.jalsaria.cartier.ui.activity.intranet.ApplyStatusActivity;
import com.jalsaria.cartier.ui.activity.intranet.carinnernet.InnerNetListActivity;
import com.jalsaria.cartier.ui.activity.purchase.PurchaseListActivity;
import com.jalsaria.cartier.ui.widget.FlowGridView;
import com.jalsaria.cartier.ui.widget.IndexViewPager;

import backend.BackendServer;
import io.rong.imkit.RongIM;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {

    /** What an earlier run kept: a gallery with a web page, and the personal car list. */
    private static final String CACHED = "{\"result\":{\"data\":["
            + "{\"type\":\"gallery_big\",\"hide\":false,\"children\":[{\"title\":\"违章查询\",\"image\":\"\","
            + "\"action\":\"http://m.example/weizhang\"}]},"
            + "{\"type\":\"gridview_big\",\"hide\":false,\"children\":[{\"title\":\"个人车源\","
            + "\"image\":\"personnal_list_car\",\"action\":\"personnal_list\",\"sub_title\":\"0辆在售\"}]}]}}";

    private MainActivity main;
    /**
     * Replaced each time the page is rebuilt, since the old container may no longer be on screen.
     */
    private LinearLayout page;

    @Test
    public void theCachedConfigShowsFirstTheServersReplacesItAndEachEntryOpensItsAction() {
        BackendServer server = TestBackend.start();
        Profile me = TestBackend.login("13900000011");
        // The cache is written and the backend cut off before launch, so the first page can come
        // only from CACHED.
        Store.saveSharedPreferenceString("home_config_v2", CACHED);
        TestBackend.unreachable();
        main = Screens.launch();
        page = (LinearLayout) main.findViewById(R.id.home_page_container);
        // The gallery is the first child of the container.
        IndexViewPager gallery = (IndexViewPager) page.getChildAt(0);
        Screens.find(gallery, R.id.image).performClick();
        assertEquals("http://m.example/weizhang", Screens.started(main, WebActivity.class).getStringExtra("web_url"));

        // back on line, the page is built again from the server's config
        CartierClient.changeBaseUrl(server.url());
        // Leaving the home tab and coming back makes the page load its config again.
        tab(R.id.mine_infor_tab);
        tab(R.id.first_page_tab);
        TestBackend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Re-read on every poll because the rebuild may replace the container; four
                // children cover grids at indexes 0 and 2 as entry() expects.
                page = (LinearLayout) main.findViewById(R.id.home_page_container);
                return page.getChildCount() == 4;
            }
        });
        // The first grid's three entries open CarListActivity with car_type 1, 2 and 3; the second
        // also carries its title under the key spelled "actiivty_title".
        assertEquals("1", open(0, 0, CarListActivity.class).getStringExtra("car_type"));
        Intent local = open(0, 1, CarListActivity.class);
        assertEquals("2", local.getStringExtra("car_type"));
        assertEquals("上海车源", local.getStringExtra("actiivty_title"));
        assertEquals("3", open(0, 2, CarListActivity.class).getStringExtra("car_type"));
        open(1, 0, PurchaseListActivity.class);
        // Chat entries start no activity, so the check reads the last chat recorded in
        // RongIM.openedChats.
        entry(1, 2).performClick();
        assertEquals("rong://com.jalsaria.cartier/conversation/chatroom?targetId=m21&title=%E4%B8%8A%E6%B5%B7%E8%81%8A%E5%A4%A9%E5%AE%A4",
                last(RongIM.openedChats));
        entry(1, 3).performClick();
        assertTrue(last(RongIM.openedChats).contains("targetId=m0"));

        // the intranet: the apply screens until the application is approved, then its list
        entry(1, 1).performClick();
        // Before approval, the intranet entry shows a dialog whose positive button leads to
        // ApplyStatusActivity.
        TextView goApply = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive);
        assertEquals("我知道了", goApply.getText().toString());
        goApply.performClick();
        Screens.started(main, ApplyStatusActivity.class);
        // Approval only changes the server; the tab round trip makes the app fetch it, and the
        // wait checks the stored apply status for the saved user id.
        server.approveIntranet(me.id);
        tab(R.id.mine_infor_tab);
        tab(R.id.first_page_tab);
        TestBackend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Store.getApplyStatus(Store.getSharedPreferenceString("user_id")) == 1;
            }
        });
        // The page was rebuilt by the round trip, so it is read again before the list entry is
        // opened.
        page = (LinearLayout) main.findViewById(R.id.home_page_container);
        open(1, 1, InnerNetListActivity.class);
    }

    /**
     * Idling the main looper runs the work the click posted, so the tab switch has finished before
     * the caller reads views.
     */
    private void tab(int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private View entry(int grid, int item) {
        // Grids sit at even child indexes, so grid 1 is child 2; item is the cell within that
        // FlowGridView.
        return ((FlowGridView) page.getChildAt(grid * 2)).getChildAt(item);
    }

    private Intent open(int grid, int item, Class<? extends Activity> screen) {
        entry(grid, item).performClick();
        return Screens.started(main, screen);
    }

    private static String last(java.util.List<?> list) {
        // Takes the last element as text; an empty list makes get(-1) throw
        // IndexOutOfBoundsException.
        return String.valueOf(list.get(list.size() - 1));
    }
}
