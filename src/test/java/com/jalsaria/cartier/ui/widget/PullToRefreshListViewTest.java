package com.jalsaria.cartier.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.jalsaria.cartier.ui.activity.profile.AboutUsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

    private final List<String> rows = new ArrayList<String>();
    private int loads, refreshes;

    @Test
    public void loadsFirstPageItselfThenMoreAtTheEndAndRefreshesOnPull() {
        AboutUsActivity activity = Robolectric.setupActivity(AboutUsActivity.class);
        final PullToRefreshListView list = new PullToRefreshListView(activity, null);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        list.setOnLoadDataListener(new PullToRefreshListView.OnLoadDataListener() {
            @Override
            public void onLoadData() {
                loads++;
                int from = rows.size();
                for (int i = from; i < from + 20 && i < 30; i++) {
                    rows.add("car" + i);
                }
                adapter.notifyDataSetChanged();
                if (rows.size() - from == 20) {
                    list.getPartialData();
                } else {
                    list.getAllData();
                }
            }
        });
        list.setOnRefreshDataListener(new PullToRefreshListView.OnRefreshDataListener() {
            @Override
            public void onRefreshData() {
                refreshes++;
                list.getPartialData();
            }
        });
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, loads);
        assertEquals(20, rows.size());
        assertEquals("car0", list.getItemAtPosition(1));

        scrollToEnd(list);
        assertEquals(2, loads);
        assertEquals("car29", list.getItemAtPosition(30));

        scrollToEnd(list);
        assertEquals(2, loads);

        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        touch(list, MotionEvent.ACTION_DOWN, 10);
        touch(list, MotionEvent.ACTION_MOVE, 200);
        touch(list, MotionEvent.ACTION_MOVE, 400);
        touch(list, MotionEvent.ACTION_UP, 400);
        assertEquals(1, refreshes);
    }

    private static void scrollToEnd(PullToRefreshListView list) {
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idle();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static void touch(PullToRefreshListView list, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 50, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }
}
