/*
 * Exercises the car list screen in its public mode and in two personal modes chosen by the
 * "car_type" extra. The first test seeds 21 Shanghai cars, one Beijing car in state 1001 and one
 * in state 1000. It then checks paging, pull-to-refresh, the city filter, opening a row, the price
 * filter and the post button. The second test covers favourites (type 1), where a row is swiped to
 * reveal its delete control, and own posts (type 2), whose tabs show per-state counts, red dots,
 * row layouts and a delete. Throughout, the first car is read at list position 1 and child 1,
 * never at 0.
 */
package com.jalsaria.cartier.ui.activity.intranet.carinnernet;

import static com.jalsaria.cartier.Screens.next;
import static com.jalsaria.cartier.ui.activity.intranet.IntranetData.car;
import static com.jalsaria.cartier.ui.activity.intranet.IntranetData.order;
import static com.jalsaria.cartier.ui.activity.intranet.IntranetData.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.Screens;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.db.AVOSUtils;
import com.jalsaria.cartier.model.InnernetCarModel;
import com.jalsaria.cartier.model.Profile;
import com.jalsaria.cartier.ui.widget.PullToRefreshListView;
import com.jalsaria.cartier.ui.widget.SlideCutListView;
import com.jalsaria.cartier.ui.widget.UserTabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InnerNetListActivityTest {

	@Test
	public void anApprovedDealerPagesFiltersByCityAndPriceOpensACarAndPosts() {
		TestBackend.start();
		TestBackend.login("13900000001");
		// This seeds 21 Shanghai cars plus the Beijing car, giving 22 that should list. The
		// state-1000 car is created last and must never show.
		for (int i = 0; i < 21; i++) {
			car("seller", "上海", "上海的车" + i, "8", 1001);
		}
		car("seller", "北京", "北京的车", "25", 1001);
		car("seller", "北京", "待审核的车", "25", 1000);

		InnerNetListActivity screen = Robolectric.buildActivity(InnerNetListActivity.class).setup().get();
		final PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.personal_car_list);
		// The first page must hold at least 20 rows before anything is asserted.
		TestBackend.waitUntil(() -> list.getAdapter().getCount() >= 20);
		// The newest listed car comes first. The Beijing car in state 1001 was created after all
		// the Shanghai ones, and the later state-1000 car is left out.
		assertEquals("北京的车", title(list, 1));

		Screens.scrollToEnd(list);
		// Scrolling to the end loads the rest, giving 21 + 1 = 22 rows. The state-1000 car is
		// still excluded.
		TestBackend.waitUntil(() -> Screens.rows(list) == 22);

		car("seller", "上海", "新上架的车", "8", 1001);
		// The car added after loading shows at the top only once the list is pulled to refresh.
		Screens.pull(list);
		TestBackend.waitUntil(() -> "新上架的车".equals(title(list, 1)));

		screen.findViewById(R.id.car_location_layout).performClick();
		final ListView cities = (ListView) Screens.popup().getContentView().findViewById(R.id.first_list_view);
		// The city popup loads three entries before one can be picked.
		TestBackend.waitUntil(() -> cities.getAdapter().getCount() == 3);
		cities.performItemClick(null, 1, 0);
		// Picking entry 1 narrows the list to a single row, the Beijing car in state 1001, because
		// its state-1000 neighbour stays hidden.
		TestBackend.waitUntil(() -> Screens.rows(list) == 1);
		assertEquals("北京的车", title(list, 1));
		// Clicking row position 1 must open the detail screen with that car's title.
		list.performItemClick(null, 1, 0);
		InnerCarDetailActivity detail = next(screen, InnerCarDetailActivity.class);
		assertEquals("北京的车", ((TextView) detail.findViewById(R.id.car_detail_title)).getText().toString());

		screen.findViewById(R.id.car_list_price_layout).performClick();
		ViewGroup prices = (ViewGroup) Screens.popup().getContentView().findViewById(R.id.price_group);
		// The fourth option in the price group is chosen and then confirmed, after which no listed
		// car remains.
		prices.getChildAt(3).findViewById(R.id.title).performClick();
		Screens.popup().getContentView().findViewById(R.id.confirm_btn).performClick();
		TestBackend.waitUntil(() -> Screens.rows(list) == 0);

		screen.findViewById(R.id.purchase_post_button).performClick();
		next(screen, InnerNetPostActivity.class);
	}

	@Test
	public void favouritesSwipeAwayAndMyPostsShowTheirTabsCountsDotsAndFailures() {
		TestBackend.start();
		Profile other = TestBackend.login("13900000003");
		Profile me = TestBackend.login("13900000004");
		// A favourite of another user's car is written for me, and the test waits until the record
		// is stored before the list opens.
		AVOSUtils.addFav(me.id, car(other.id, "北京", "收藏的车", "25", 1001).getId(), null);
		TestBackend.waitUntil(() -> stored("FavorAd").size() == 1);
		InnerNetListActivity favourites = mine(1);
		final SlideCutListView favs = (SlideCutListView) favourites.findViewById(R.id.personal_car_list);
		// The test waits for both the adapter count and the row views so that getChildAt(1)
		// exists.
		TestBackend.waitUntil(() -> Screens.rows(favs) == 1 && favs.getChildCount() > 1);
		View row = favs.getChildAt(1);
		// Dragging from x=300 to x=20 at the row's height plus 10 swipes the row left, which
		// reveals its delete_fav control.
		Screens.drag(favs, 300, row.getTop() + 10, 20, row.getTop() + 10);
		row.findViewById(R.id.delete_fav).performClick();
		TestBackend.waitUntil(() -> Screens.rows(favs) == 0);
		// Removing the favourite turns isFavor off on the stored record rather than deleting it.
		assertFalse(stored("FavorAd").get(0).getBoolean("isFavor"));

		// Three of my cars are seeded: one in state 1001, one in state 1001 that the order call
		// puts under trade, and one in state 1002. Each should land under its own tab.
		car(me.id, "上海", "在售的车", "10", 1001);
		order(other.id, car(me.id, "上海", "交易中的车", "10", 1001));
		car(me.id, "上海", "没通过的车", "10", 1002);
		InnerNetListActivity posts = mine(2);
		final UserTabWidget tabs = (UserTabWidget) posts.findViewById(R.id.user_store_tab);
		// Each of the three tab labels must carry a count of 1.
		TestBackend.waitUntil(() -> "已发布(1)".equals(tabs.getTipRadioButton(1).getText().toString())
				&& "交易中(1)".equals(tabs.getTipRadioButton(2).getText().toString())
				&& "发布失败(1)".equals(tabs.getTipRadioButton(3).getText().toString()));
		// Tab 1 has no red dot, while tabs 2 and 3 each have one.
		assertNull(tabs.getTabRedPointUid(1));
		assertNotNull(tabs.getTabRedPointUid(2));
		assertNotNull(tabs.getTabRedPointUid(3));

		final ListView list = (ListView) posts.findViewById(R.id.personal_car_list);
		tabs.getTipRadioButton(2).performClick();
		// Under tab 2 the row shows insell_layout along with its order state text.
		TestBackend.waitUntil(() -> list.getChildCount() > 1 && list.getChildAt(1).findViewById(R.id.insell_layout).isShown());
		assertEquals("待完成", ((TextView) list.getChildAt(1).findViewById(R.id.order_state)).getText().toString());
		tabs.getTipRadioButton(3).performClick();
		// Under tab 3 the row shows failed_layout, and the failure message expected here is not
		// among the car call's arguments.
		TestBackend.waitUntil(() -> list.getChildCount() > 1 && list.getChildAt(1).findViewById(R.id.failed_layout).isShown());
		assertEquals("照片不清晰", ((TextView) list.getChildAt(1).findViewById(R.id.failed_msg)).getText().toString());
		list.getChildAt(1).findViewById(R.id.delete_btn).performClick();
		TestBackend.waitUntil(() -> Screens.rows(list) == 0);
		// After the delete the list empties, and the first stored Ad record must hold state 1006.
		assertEquals(1006, stored("Ad").get(0).getInt("state"));
	}

	/**
	 * Opens the list in a personal mode: type 1 shows favourites and type 2 shows my posts, as the
	 * tests use them.
	 */
	private static InnerNetListActivity mine(int carType) {
		Intent intent = new Intent().putExtra("car_type", carType);
		return Robolectric.buildActivity(InnerNetListActivity.class, intent).setup().get();
	}

	/**
	 * Reads the model behind the adapter position, not the text drawn in the row.
	 */
	private static String title(ListView list, int position) {
		return ((InnernetCarModel) list.getItemAtPosition(position)).getTitle();
	}
}
