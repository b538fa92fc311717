package com.jalsaria.cartier.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.TestBackend;
import com.jalsaria.cartier.model.CityModel;
import com.jalsaria.cartier.ui.activity.profile.AboutUsActivity;
import com.jalsaria.cartier.ui.widget.sectionsortlistview.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CitySelectWidgetTest {

    private CityModel chosen;

    @Test
    public void citiesAreSortedByPinyinAndTheSideBarJumpsToTheLetter() {
        TestBackend.start();
        AboutUsActivity activity = Robolectric.setupActivity(AboutUsActivity.class);
        CitySelectWidget picker = new CitySelectWidget(activity);
        picker.setHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    chosen = (CityModel) msg.obj;
                }
            }
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(picker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 60));
        activity.setContentView(root);
        final ListView cities = (ListView) picker.findViewById(R.id.first_list_view);
        TestBackend.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cities.getCount() > 1;
            }
        });

        String[] sorted = { "北京", "重庆", "福建", "广东", "江苏", "山东", "上海", "天津", "浙江" };
        for (int i = 0; i < sorted.length; i++) {
            // Row 0 is the header with the located and the hot cities.
            assertEquals(sorted[i], ((CityModel) cities.getItemAtPosition(i + 1)).name);
        }
        assertEquals("上海", ((TextView) picker.findViewById(R.id.city_located)).getText().toString());

        SideBar sideBar = (SideBar) picker.findViewById(R.id.sidrbar);
        touchLetter(sideBar, "S");
        assertEquals(6, cities.getFirstVisiblePosition());
        touchLetter(sideBar, "G");
        assertEquals(4, cities.getFirstVisiblePosition());

        cities.performItemClick(null, 5, 5);
        ListView second = (ListView) picker.findViewById(R.id.list_second);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.second_list_view).getVisibility());
        second.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("苏州", chosen.name);
    }

    private static void touchLetter(SideBar sideBar, String letter) {
        float y = (Arrays.asList(SideBar.LETTERS).indexOf(letter) + 0.5f) * sideBar.getHeight()
                / SideBar.LETTERS.length;
        long now = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
