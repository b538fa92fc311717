/*
 * Covers the main screen: tab switching with a guard on unsaved post input, the unread chat badge,
 * double back to exit, and how a location fix and then a picked city feed the home page and its
 * car list. The helpers report the fragment in the content frame, click and then run the main
 * looper so fragment changes apply, and poll the stored city. imToken builds chat tokens so the
 * test can act as a second user.
 */
package com.jalsaria.cartier.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import com.jalsaria.cartier.CartierApplication;
import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Screens;
import com.jalsaria.cartier.RongyunContext;
import com.jalsaria.cartier.Store;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.db.CarInforDatabase;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.model.SecondCarModel;
import com.jalsaria.cartier.ui.activity.car.CarListActivity;
import com.jalsaria.cartier.ui.activity.gps.CityListActivity;
import com.jalsaria.cartier.ui.fragment.HomePageFragment;
import com.jalsaria.cartier.ui.fragment.MyStoreFragment;
import com.jalsaria.cartier.ui.fragment.PostCarFragment;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.RichContentMessage;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tabsSwitchLeavingAnUnsavedPostAsksTheChatBadgeFollowsUnreadAndBackTwiceExits() throws Exception {
        TestBackend.start();
        // The friend logs in first only to obtain a profile. The later openMain leaves the other
        // phone as the current customer, who receives the friend's message.
        Profile friend = TestBackend.login("13900000002");
        final MainActivity main = Screens.openMain("13900000001");
        assertTrue(shown(main) instanceof HomePageFragment);
        click(main, R.id.mine_infor_tab);
        assertTrue(shown(main) instanceof MyStoreFragment);

        // a brand picked on the post tab is unsaved input
        click(main, R.id.sell_car_tab);
        main.findViewById(R.id.brand_layout).performClick();
        // Brand picking is started for a result. Feeding back a map under the brand key, holding
        // the first brand from the local database, fills the form without the picker UI.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        HashMap<String, Object> brand = new HashMap<String, Object>();
        brand.put("车品牌", new CarInforDatabase(main).getLocations(1).get(0));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("filter_object", brand));
        click(main, R.id.private_msg_tab);
        // Leaving the post tab with input raises a dialog. Its positive button keeps the post tab,
        // with the brand still set.
        TextView stay = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive);
        assertEquals("继续发布", stay.getText().toString());
        stay.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(main) instanceof PostCarFragment);
        assertFalse(((PostCarFragment) shown(main)).isNoValueSet());
        // The second attempt takes the negative button, which lets the switch to the chat list go
        // through.
        click(main, R.id.private_msg_tab);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick(); // 离开
        ShadowLooper.idleMainLooper();
        assertTrue(shown(main) instanceof ConversationListFragment);
        // These switches pass without a prompt, so leaving the post tab dropped the unsaved brand.
        click(main, R.id.sell_car_tab);
        click(main, R.id.first_page_tab);
        assertTrue(shown(main) instanceof HomePageFragment);

        // the friend writes: the badge counts it until the chat is read
        TextView badge = (TextView) main.findViewById(R.id.rc_new);
        assertEquals(View.INVISIBLE, badge.getVisibility());
        // My chat token is kept so the session can be restored after acting as the friend.
        String myToken = Store.getRongYun();
        // Connecting with the friend's token and sending to the current customer leaves one unread
        // message in that conversation.
        RongIM.connect(imToken(friend.id), quiet);
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,
                CartierApplication.loadCurrentCustomer().id, new RichContentMessage("宝马", "还在卖吗", null), null, null, null);
        // Reconnecting as the current customer lets the badge pick up the unread count, here 1.
        RongyunContext.getInstance().rongyunConnect(myToken);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        // Opening the conversation marks it read and hides the badge.
        RongIM.getInstance().startPrivateChat(main, friend.id, friend.name);
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, badge.getVisibility());

        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        // the second press within two seconds schedules the exit 50 ms later
        long exit = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
        assertTrue(exit > 0 && exit <= SystemClock.uptimeMillis() + 50);
    }

    /**
     * A no-op connect callback: the test judges the connection by the badge, not by callbacks.
     */
    private final RongIMClient.ConnectCallback quiet = new RongIMClient.ConnectCallback() {
        public void onTokenIncorrect() {
        }

        public void onSuccess(String userId) {
        }

        public void onError(RongIMClient.ErrorCode errorCode) {
        }
    };

    /** The chat token the backend issues to a user. */
    private static String imToken(String userId) throws Exception {
        // Hashes "cartier-im:" plus the id with SHA-256, giving 32 bytes.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(("cartier-im:" + userId).getBytes("UTF-8"));
        // Shifting the 256-bit value right by 192 keeps its top 64 bits. These are printed as 16
        // zero-padded hex digits after the id and a colon.
        return userId + ":" + String.format("%016x", new BigInteger(1, digest).shiftRight(192));
    }

    @Test
    public void aLocationFixAndThenACityPickedFromTheChipAreUsedByTheHomePageAndItsLists() {
        TestBackend.start();
        // Two sellers post one car each, titled by city, so the list for the picked city can be
        // told apart.
        Screens.postCars("13900000021", "m101", new String[] {"南京的车", "价格", "8"});
        Screens.postCars("13900000022", "m21", new String[] {"上海的车", "价格", "9"});
        MainActivity main;
        try {
            // The fix is set before launch. The finally block clears it even if the wait fails, so
            // later tests start without a fix.
            LocationClient.giveLocation(new BDLocation(31.3, 120.6, "苏州市"));
            TestBackend.login("13900000023");
            main = Screens.launch();
            // "苏州市" from the fix is stored as "苏州", without the trailing 市.
            waitForCity("苏州");
        } finally {
            LocationClient.giveLocation(null);
        }
        View bar = main.getSupportActionBar().getCustomView();
        assertEquals("苏州", ((TextView) bar.findViewById(R.id.city_text)).getText().toString());

        bar.findViewById(R.id.city_text_layout).performClick();
        CityListActivity cities = Screens.next(main, CityListActivity.class);
        final ListView list = (ListView) cities.findViewById(R.id.first_list_view);
        // The city list fills asynchronously, and more than five rows means the provinces have
        // arrived.
        TestBackend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() > 5;
            }
        });
        assertEquals("苏州", ((TextView) cities.findViewById(R.id.city_located)).getText().toString());
        assertEquals(7, ((ViewGroup) cities.findViewById(R.id.hot_city_list_layout)).getChildCount());
        // A province is picked in the first list, then the city in the second list.
        Screens.pick(list, "江苏");
        Screens.pick((ListView) cities.findViewById(R.id.list_second), "南京");
        Screens.returnTo(main, cities);
        waitForCity("南京");
        assertEquals("南京", ((TextView) bar.findViewById(R.id.city_text)).getText().toString());

        // Home entry 1 is the local-cars entry, named after the stored city.
        View local = Screens.homeEntry(main, 1);
        assertEquals("南京车源", ((TextView) local.findViewById(R.id.grid_name)).getText().toString());
        local.performClick();
        final ListView cars = (ListView) Screens.next(main, CarListActivity.class).findViewById(R.id.personal_car_list);
        TestBackend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Screens.rows(cars) > 0;
            }
        });
        assertEquals("南京的车", ((SecondCarModel) cars.getItemAtPosition(1)).title);
        // There is a single row, because the city filter leaves out the Shanghai car.
        assertEquals(1, Screens.rows(cars));
    }

    /**
     * Polls until the stored location has the given name, since both the fix and the city pick are
     * stored asynchronously.
     */
    private static void waitForCity(final String name) {
        TestBackend.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return name.equals(Store.getLocation().name);
            }
        });
    }

    private static Object shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.framlayout);
    }

    /**
     * Idles the main looper after the click, so posted fragment transactions and dialogs exist
     * before the next check.
     */
    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }
}
