package com.jalsaria.cartier.ui.activity.intranet.carinnernet;

import static com.jalsaria.cartier.ui.activity.intranet.IntranetData.car;
import static com.jalsaria.cartier.ui.activity.intranet.IntranetData.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.model.InnernetCarModel;
import com.jalsaria.cartier.ui.widget.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InnerNetListActivityTest {

	@Test
	public void anApprovedDealerPagesFiltersByCityAndPriceOpensACarAndPosts() {
		TestBackend.start();
		TestBackend.login("13900000001");
		for (int i = 0; i < 21; i++) {
			car("seller", "上海", "上海的车" + i, "8", 1001);
		}
		car("seller", "北京", "北京的车", "25", 1001);
		car("seller", "北京", "待审核的车", "25", 1000);

		InnerNetListActivity screen = Robolectric.buildActivity(InnerNetListActivity.class).setup().get();
		final PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.personal_car_list);
		TestBackend.waitUntil(() -> list.getAdapter().getCount() >= 20);
		assertEquals("北京的车", title(list, 1));

		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestBackend.waitUntil(() -> rows(list) == 22);

		car("seller", "上海", "新上架的车", "8", 1001);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		for (int y : new int[] { 10, 200, 400, 400 }) {
			long now = SystemClock.uptimeMillis();
			int action = y == 10 ? MotionEvent.ACTION_DOWN : y == 200 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 50, y, 0));
		}
		TestBackend.waitUntil(() -> "新上架的车".equals(title(list, 1)));

		screen.findViewById(R.id.car_location_layout).performClick();
		final ListView cities = (ListView) popup().getContentView().findViewById(R.id.first_list_view);
		TestBackend.waitUntil(() -> cities.getAdapter().getCount() == 3);
		cities.performItemClick(null, 1, 0);
		TestBackend.waitUntil(() -> rows(list) == 1);
		assertEquals("北京的车", title(list, 1));
		list.performItemClick(null, 1, 0);
		InnerCarDetailActivity detail = next(screen, InnerCarDetailActivity.class);
		assertEquals("北京的车", ((TextView) detail.findViewById(R.id.car_detail_title)).getText().toString());

		screen.findViewById(R.id.car_list_price_layout).performClick();
		ViewGroup prices = (ViewGroup) popup().getContentView().findViewById(R.id.price_group);
		prices.getChildAt(3).findViewById(R.id.title).performClick();
		popup().getContentView().findViewById(R.id.confirm_btn).performClick();
		TestBackend.waitUntil(() -> rows(list) == 0);

		screen.findViewById(R.id.purchase_post_button).performClick();
		next(screen, InnerNetPostActivity.class);
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String title(ListView list, int position) {
		return ((InnernetCarModel) list.getItemAtPosition(position)).getTitle();
	}
}
