/*
 * Hosts the purchase-posting screen: onCreate sets the shared fragment layout and action bar, then
 * puts a PurchaseCarFragment into frame_content unless one is already there. Each touch that
 * reaches the activity is first handed to an optional MyTouchListener and then dispatched as
 * usual.
 */
package com.jalsaria.cartier.ui.activity.purchase;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.purchase.fragment.PurchaseCarFragment;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;

public class PurchasePostActivity extends BaseActivity {

    FragmentTransaction ft;
    private Fragment mCarListFragment;
    final String title = "发布求购";
    /**
     * A fragment registers this through setOnTouchListener to see each MotionEvent before the
     * views do; only one listener is held, and a later call replaces it.
     */
    public interface MyTouchListener{
        public void onTouchEvent(MotionEvent event);
    }

    public MyTouchListener onTouchListener;

    public void setOnTouchListener(MyTouchListener onTouchListener){
        this.onTouchListener = onTouchListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_layout);
        ActionbarUtil.init(this,3);
        ActionbarUtil.setTitle(this,title);
        // After a configuration change the fragment manager restores the earlier fragment into
        // frame_content, so this lookup keeps a second copy from being added on top.
        mCarListFragment = getSupportFragmentManager().findFragmentById(R.id.frame_content);
        if (mCarListFragment == null) {
            ft = getSupportFragmentManager().beginTransaction();
            mCarListFragment = new PurchaseCarFragment();
            ft.add(R.id.frame_content,mCarListFragment).show(mCarListFragment).commit();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(onTouchListener != null){
            onTouchListener.onTouchEvent(ev);
        }
        // The listener only observes; normal dispatch always runs and decides the result.
        return super.dispatchTouchEvent(ev);
    }
}
