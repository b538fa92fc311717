package com.jalsaria.cartier.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalsaria.cartier.AppStart;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Screens;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.connection.CartierClient;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.FavoriteCarConnectionManager;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.ui.activity.LoginActivity;
import com.jalsaria.cartier.ui.activity.MainActivity;
import com.jalsaria.cartier.ui.activity.WebActivity;
import com.jalsaria.cartier.ui.activity.profile.PersonalInfoActivity;
import com.jalsaria.cartier.ui.widget.PullToRefreshListView;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyStoreFragmentTest {

    private MainActivity main;
    private PullToRefreshListView list;

    @Test
    public void aPlainStoreShowsItsHeaderBalanceCarsForSalePageByPageAndItsFavouritesOnce() {
        TestBackend.start();
        List<String> others = AppStart.postCars("13900000101", "m21", new String[] {"奥迪A4L", "价格", "25"},
                new String[] {"宝马3系", "价格", "20"});
        List<String[]> mine = new ArrayList<String[]>();
        for (int i = 0; i < 22; i++) {
            mine.add(new String[] {"我的车 " + i, "价格", String.valueOf(10 + i)});
        }
        AppStart.postCars("13900000102", "m21", mine.toArray(new String[0][]));
        keep(others.get(0));
        keep(others.get(1));
        main = AppStart.launch();
        Profile me = com.jalsaria.cartier.CartierApplication.loadCurrentCustomer();
        // the tab counts the favourite ids that MainActivity asks for at its start
        TestBackend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return com.jalsaria.cartier.CartierApplication.mCarCollectedIdList.size() == 2;
            }
        });
        openStore();
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.user_renzheng_dianpu).getVisibility());
        assertEquals(me.name, text(R.id.user_name));
        assertTrue(text(R.id.store_register_time).startsWith("注册时间："));
        waitFor(20, "出售中(22)");
        assertEquals("0.0元", text(R.id.user_left_money));
        // the first page is asked twice at the start (on resume and by the list itself); an answer
        // that lands late puts the list back to its first page, and the user scrolls on again
        final long[] scrolled = {0};
        TestBackend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                if (rows() == 20 && System.currentTimeMillis() - scrolled[0] > 2000) {
                    AppStart.scrollToEnd(list);
                    scrolled[0] = System.currentTimeMillis();
                }
                return rows() == 22 && hasTab("出售中(22)");
            }
        });

        main.findViewById(R.id.tag_right).performClick();
        waitFor(2, "收藏(2)");

        main.findViewById(R.id.edit_profile).performClick();
        assertEquals(PersonalInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.user_left_money_layout).performClick();
        Intent balance = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), balance.getComponent().getClassName());
        assertEquals(CartierClient.BASE_URL + "m/pay/balance", balance.getStringExtra("web_url"));
    }

    @Test
    public void aCertifiedStoreShowsItsPromotedCarsAndAnExpiredSessionGoesBackToLogin() {
        BackendServer server = TestBackend.start();
        Profile me = TestBackend.login("13900000111");
        List<String> ids = AppStart.postCars("13900000111", "m21", new String[] {"宝马3系", "价格", "20"},
                new String[] {"奥迪A4L", "价格", "25"});
        server.openStore(me.id, System.currentTimeMillis() / 1000 + 86400);
        server.promote(ids.get(1), System.currentTimeMillis() / 1000 + 86400);
        main = Screens.openMain("13900000111");
        openStore();
        assertEquals(View.GONE, main.findViewById(R.id.user_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_renzheng_dianpu).getVisibility());
        main.findViewById(R.id.tag_left).performClick();
        waitFor(1, "主推(1)");

        Store.removeSharedPreferenceValue("user_profile");
        main.findViewById(R.id.sell_car_tab).performClick();
        ShadowLooper.idleMainLooper();
        openStore();
        assertEquals("token过期，请重新登陆", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    private void openStore() {
        main.findViewById(R.id.mine_infor_tab).performClick();
        ShadowLooper.idleMainLooper();
        list = (PullToRefreshListView) main.findViewById(R.id.user_store_data_list);
    }

    /** Waits until the shown tab lists that many cars and a tab reads that label. */
    private void waitFor(final int rows, final String label) {
        TestBackend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows() == rows && hasTab(label);
            }
        });
    }

    private int rows() {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private boolean hasTab(String label) {
        return label.equals(text(R.id.tag_left)) || label.equals(text(R.id.tag_middle))
                || label.equals(text(R.id.tag_right));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The logged-in dealer keeps the car among his favourites. */
    private static void keep(String id) {
        HashMap<String, Object> car = new HashMap<String, Object>();
        car.put("adId", id);
        final boolean[] done = new boolean[1];
        FavoriteCarConnectionManager.postFavoriteCar(car, new CartierConnectionManager.HttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
                done[0] = true;
            }
        });
        TestBackend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
    }
}
