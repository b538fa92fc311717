package com.jalsaria.cartier.ui.widget.sectionsortlistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.model.CarType;
import com.jalsaria.cartier.ui.activity.profile.AboutUsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarBrandSelectWidgetTest {

    @Test
    public void brandsAreSortedByPinyinAndTheSideBarJumpsToTheLetter() {
        AboutUsActivity activity = Robolectric.setupActivity(AboutUsActivity.class);
        CarBrandSelectWidget picker = new CarBrandSelectWidget(activity, false);
        picker.setListType(CarBrandSelectWidget.CAR_LIST_TYPE_FILTER);
        FrameLayout root = new FrameLayout(activity);
        root.addView(picker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 60));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();

        ListView brands = (ListView) picker.findViewById(R.id.first_list_view);
        String[] sorted = { "奥迪", "宝马", "本田", "大众", "丰田" };
        for (int i = 0; i < sorted.length; i++) {
            // Row 0 is the "不限品牌" header.
            assertEquals(sorted[i], ((CarType) brands.getItemAtPosition(i + 1)).name);
        }

        SideBar sideBar = (SideBar) picker.findViewById(R.id.sidrbar);
        touchLetter(sideBar, "D");
        assertEquals(4, brands.getFirstVisiblePosition());
        touchLetter(sideBar, "B");
        assertEquals(2, brands.getFirstVisiblePosition());
    }

    private static void touchLetter(SideBar sideBar, String letter) {
        int index = java.util.Arrays.asList(SideBar.LETTERS).indexOf(letter);
        float y = (index + 0.5f) * sideBar.getHeight() / SideBar.LETTERS.length;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0);
        sideBar.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0);
        sideBar.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
