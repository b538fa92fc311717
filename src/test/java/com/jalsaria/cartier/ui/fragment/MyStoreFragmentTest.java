/*
 * Checks the store tab of MainActivity against the backend from TestBackend.start in three cases.
 * The first is a plain dealer whose header, balance, paged for-sale list and favourites are shown.
 * The second is favourites that stay listed when a reload on resume fails. The third is a
 * certified store with a promoted car, whose session sends the user back to login once the stored
 * profile is removed. Each test seeds cars and favourites through Screens, starts MainActivity,
 * then calls openStore, which refreshes the `list` field that waitFor and the row counts read.
 * Server answers arrive asynchronously, so checks poll with TestBackend.waitUntil instead of
 * asserting at once.
 */
package com.jalsaria.cartier.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Screens;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.connection.CartierClient;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.ui.activity.LoginActivity;
import com.jalsaria.cartier.ui.activity.MainActivity;
import com.jalsaria.cartier.ui.activity.WebActivity;
import com.jalsaria.cartier.ui.activity.profile.PersonalInfoActivity;
import com.jalsaria.cartier.ui.widget.PullToRefreshListView;

import backend.BackendServer;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyStoreFragmentTest {

    private MainActivity main;
    /**
     * Set by openStore, because the tab's list view may be new each time the store opens.
     */
    private PullToRefreshListView list;

    @Test
    public void aPlainStoreShowsItsHeaderBalanceCarsForSalePageByPageAndItsFavouritesOnce() throws Exception {
        TestBackend.start();
        // These two cars belong to another number and become the favourites kept below.
        List<String> others = Screens.postCars("13900000101", "m21", new String[] {"奥迪A4L", "价格", "25"},
                new String[] {"宝马3系", "价格", "20"});
        List<String[]> mine = new ArrayList<String[]>();
        // Twenty-two cars, priced 10 to 31, are more than the first page of 20 rows, so the second
        // page must be fetched by scrolling.
        for (int i = 0; i < 22; i++) {
            mine.add(new String[] {"我的车 " + i, "价格", String.valueOf(10 + i)});
        }
        Screens.postCars("13900000102", "m21", mine.toArray(new String[0][]));
        Screens.keep(others.get(0));
        Screens.keep(others.get(1));
        main = Screens.launch();
        Profile me = com.jalsaria.cartier.CartierApplication.loadCurrentCustomer();
        // the tab counts the favourite ids that MainActivity asks for at its start
        TestBackend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return com.jalsaria.cartier.CartierApplication.mCarCollectedIdList.size() == 2;
            }
        });
        openStore();
        // A plain store shows user_layout and hides the certified-store header.
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.user_renzheng_dianpu).getVisibility());
        assertEquals(me.name, Screens.text(main, R.id.user_name));
        assertTrue(Screens.text(main, R.id.store_register_time).startsWith("注册时间："));
        // Only the first 20 of the 22 cars show at first, while the tab label already counts all
        // 22.
        waitFor(20, "出售中(22)");
        assertEquals("0.0元", Screens.text(main, R.id.user_left_money));
        // the first page is asked twice at the start (on resume and by the list itself); an answer
        // that lands late puts the list back to its first page, and the user scrolls on again
        final long[] scrolled = {0};
        TestBackend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // It scrolls again only when the list is back at 20 rows and two seconds have
                // passed since the last scroll, so a late first-page answer is scrolled past
                // without firing repeatedly while page two loads.
                if (Screens.rows(list) == 20 && System.currentTimeMillis() - scrolled[0] > 2000) {
                    Screens.scrollToEnd(list);
                    scrolled[0] = System.currentTimeMillis();
                }
                return Screens.rows(list) == 22 && hasTab("出售中(22)");
            }
        });

        // tag_right is the favourites tab, and it lists the two kept cars.
        main.findViewById(R.id.tag_right).performClick();
        waitFor(2, "收藏(2)");

        main.findViewById(R.id.edit_profile).performClick();
        Screens.started(main, PersonalInfoActivity.class);
        main.findViewById(R.id.user_left_money_layout).performClick();
        Intent balance = Screens.started(main, WebActivity.class);
        // The balance page address is built from CartierClient.BASE_URL.
        String url = CartierClient.BASE_URL + "m/pay/balance";
        assertEquals(url, balance.getStringExtra("web_url"));
        // the page loads once the web session cookie is in the app's CookieManager, which the
        // backend answers as this dealer
        WebView page = (WebView) Robolectric.buildActivity(WebActivity.class, balance).setup().get().findViewById(R.id.webview);
        TestBackend.waitUntil(() -> url.equals(shadowOf(page).getLastLoadedUrl()));
        // The page is fetched again outside the WebView with the CookieManager cookie for the URL;
        // the "\A" delimiter makes the Scanner read the whole body as one token.
        URLConnection c = new URL(url).openConnection();
        c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        assertTrue(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("余额: 0.00元"));
    }

    @Test
    public void theFavouritesStayWhenTheStoreCannotReloadOnResume() {
        TestBackend.start();
        List<String> others = Screens.postCars("13900000121", "m21", new String[] {"奥迪A4L", "价格", "25"},
                new String[] {"宝马3系", "价格", "20"});
        TestBackend.login("13900000122");
        Screens.keep(others.get(0));
        Screens.keep(others.get(1));
        // LoginActivity, with a user already logged in, forwards to MainActivity; the controller
        // is kept so pause and resume can be driven below.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class,
                Screens.started(Robolectric.setupActivity(LoginActivity.class), MainActivity.class)).setup();
        main = app.get();
        TestBackend.waitUntil(() -> com.jalsaria.cartier.CartierApplication.mCarCollectedIdList.size() == 2);
        openStore();
        main.findViewById(R.id.tag_right).performClick();
        waitFor(2, "收藏(2)");

        // Toasts are reset after cutting the backend off, so the count that follows comes only
        // from the failed reload.
        TestBackend.unreachable();
        ShadowToast.reset();
        app.pause().resume();
        TestBackend.waitUntil(() -> ShadowToast.shownToastCount() > 0);
        // the other requests of the reload fail as fast; a second is ample for all to answer
        final long settled = System.currentTimeMillis() + 1000;
        TestBackend.waitUntil(() -> System.currentTimeMillis() > settled);
        // The two favourites are still listed after the reload failed.
        assertEquals(2, Screens.rows(list));
    }

    @Test
    public void aCertifiedStoreShowsItsPromotedCarsAndAnExpiredSessionGoesBackToLogin() {
        BackendServer server = TestBackend.start();
        Profile me = TestBackend.login("13900000111");
        List<String> ids = Screens.postCars("13900000111", "m21", new String[] {"宝马3系", "价格", "20"},
                new String[] {"奥迪A4L", "价格", "25"});
        // The expiry is in epoch seconds, one day (86400 s) ahead, for both the store and the
        // promotion of the second car.
        server.openStore(me.id, System.currentTimeMillis() / 1000 + 86400);
        server.promote(ids.get(1), System.currentTimeMillis() / 1000 + 86400);
        main = Screens.openMain("13900000111");
        openStore();
        // A certified store swaps the plain header for user_renzheng_dianpu.
        assertEquals(View.GONE, main.findViewById(R.id.user_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_renzheng_dianpu).getVisibility());
        // tag_left is the promoted tab, and only the promoted car appears there.
        main.findViewById(R.id.tag_left).performClick();
        waitFor(1, "主推(1)");

        // With the saved profile gone, reopening the store takes the expired-session path: a
        // toast, LoginActivity started, and MainActivity finishing.
        Store.removeSharedPreferenceValue("user_profile");
        main.findViewById(R.id.sell_car_tab).performClick();
        ShadowLooper.idleMainLooper();
        openStore();
        assertEquals("token过期，请重新登陆", ShadowToast.getTextOfLatestToast());
        Screens.started(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    private void openStore() {
        main.findViewById(R.id.mine_infor_tab).performClick();
        ShadowLooper.idleMainLooper();
        // Looked up after idling, once the tab switch has put the store fragment's view on screen.
        list = (PullToRefreshListView) main.findViewById(R.id.user_store_data_list);
    }

    /** Waits until the shown tab lists that many cars and a tab reads that label. */
    private void waitFor(final int rows, final String label) {
        TestBackend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Screens.rows(list) == rows && hasTab(label);
            }
        });
    }

    /**
     * The label may sit on any of the three tag views, so each one is compared.
     */
    private boolean hasTab(String label) {
        return label.equals(Screens.text(main, R.id.tag_left)) || label.equals(Screens.text(main, R.id.tag_middle))
                || label.equals(Screens.text(main, R.id.tag_right));
    }
}
