package com.jalsaria.cartier.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.connection.CartierConnectionManager;
import com.jalsaria.cartier.connection.PostCarConnectionManager;
import com.jalsaria.cartier.model.SecondCarModel;
import com.jalsaria.cartier.ui.activity.car.CarListActivity;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

    private int posted;

    @Test
    public void theCarListLoadsItsFirstPageMoreAtTheEndAndRefreshesOnPull() {
        TestBackend.start();
        TestBackend.login("13800000003");
        postCars(0, 25);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarListActivity.class)
                .putExtra(CarListActivity.CAR_TYPE, "3").putExtra(CarListActivity.ACTIVITY_TITLE, "全国车源");
        CarListActivity activity = Robolectric.buildActivity(CarListActivity.class, intent).setup().get();
        final PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.personal_car_list);

        // Nothing on the screen asks for the first page: the list does. Header and footer are rows.
        waitForRows(list, 20);

        AbsListView.OnScrollListener screen = shadowOf(list).getOnScrollListener();
        screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        list.setSelection(list.getCount() - 2);
        waitForRows(list, 25);

        postCars(25, 26);
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        for (float y : new float[] { 10, 200, 400 }) {
            touch(list, y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, y);
        }
        touch(list, MotionEvent.ACTION_UP, 400);
        TestBackend.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "车25".equals(title(list, 1));
            }
        });
        assertEquals(20 + 2, list.getCount());
    }

    private void postCars(int from, final int to) {
        for (int i = from; i < to; i++) {
            HashMap<String, Object> car = new HashMap<String, Object>();
            car.put("title", "车" + i);
            car.put("地区", "m21");
            car.put("价格", "5");
            car.put("行驶里程", "3");
            HashMap<String, Object> ad = new HashMap<String, Object>();
            ad.put("params", car);
            PostCarConnectionManager.post(ad, new CartierConnectionManager.HttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    posted++;
                }
            });
        }
        TestBackend.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return posted == to;
            }
        });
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

    private static void touch(PullToRefreshListView list, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 50, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }
}
