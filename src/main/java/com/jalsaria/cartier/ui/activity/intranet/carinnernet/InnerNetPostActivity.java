/*
 * Hosts the fragment used to post or edit an intranet car. The "car_edit" extra switches on edit
 * mode, and the "from" extra names an activity class to reopen once posting is done. When the
 * fragment reports that publishing is finished, the activity sets RESULT_OK in edit mode, closes,
 * and restarts the "from" class with FLAG_ACTIVITY_CLEAR_TOP. Brand picks returned from another
 * screen are passed into the fragment, and every touch event is handed to an optional listener
 * before normal dispatch.
 */
package com.jalsaria.cartier.ui.activity.intranet.carinnernet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;
import com.jalsaria.cartier.ui.widget.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 车辆内网-车辆发布页面
 */
public class InnerNetPostActivity extends BaseActivity {
    /**
     * Receives each touch seen by dispatchTouchEvent. It may be null, and then it is skipped.
     */
    public MyTouchListener onTouchListener;
    private List<String> imgVec = new ArrayList<String>();
    private boolean isEdit = false;
    private Class fromClass;
    /**
     * 发帖
     */
    private InnernetPostFragment mPostCarFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_layout);
        // Edit mode only checks that the extra is present. Its value is not read here.
        isEdit = getIntent().getSerializableExtra("car_edit") != null;
        fromClass = (Class) getIntent().getSerializableExtra("from");

        // After recreation the fragment manager may already hold the fragment, which is why it is
        // looked up before a new one is added.
        mPostCarFragment = (InnernetPostFragment) getSupportFragmentManager().findFragmentById(R.id.frame_content);

        ActionbarUtil.init(this, 3);
        ActionbarUtil.setTitle(InnerNetPostActivity.this, "内网车辆发布");

        DialogUtil.init(InnerNetPostActivity.this);

        if (mPostCarFragment == null) {
            mPostCarFragment = new InnernetPostFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.frame_content, mPostCarFragment).show(mPostCarFragment).commit();
        }

        // The listener is attached even to a restored fragment, because a recreated activity has a
        // new instance to call back into.
        mPostCarFragment.setOnFabuFinishListener(new InnernetPostFragment.OnFabuFinishListener() {
            @Override
            public void onFabu() {
                if (isEdit) {
                    setResult(RESULT_OK);
                }
                finish();

                if (fromClass != null) {
                    // This activity's own intent is reused, so the reopened activity receives the
                    // same extras, including "car_edit" and "from".
                    Intent intent = getIntent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(InnerNetPostActivity.this, fromClass);
                    startActivity(intent);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled, and for those data is read without a null check.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case InnernetPostFragment.car_brand_requestcode: {
                    HashMap<String, Object> categoryObject = (HashMap<String, Object>) data.getSerializableExtra("filter_object");
                    mPostCarFragment.setCarBrand(categoryObject);
                }
                break;

                case 9: {
                    data.getIntExtra("list_type", 0);
                    data.getStringExtra("data_list");
                }
                break;

                default:
                    break;
            }
        }
    }

    /**
     * Replaces any earlier listener. Only one is kept.
     */
    public void setOnTouchListener(MyTouchListener listener) {
        onTouchListener = listener;
    }

    /**
     * 监听touch事件
     */
    public interface MyTouchListener {
        public void onTouchEvent(MotionEvent event);
    }

    /**
     * The listener sees each event before the views do, but it cannot consume it, because super's
     * result is always returned.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (onTouchListener != null) {
            onTouchListener.onTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }
}
