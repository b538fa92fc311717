/*
 * Hosts one car-posting fragment in the frame_content container and relays picker results and
 * touch events to it. The "intent_from" extra sets isFromInner: an InnernetPostFragment is created
 * when the caller is InnerCarDetailActivity, and a PostCarFragment otherwise. onActivityResult
 * handles only RESULT_OK results and passes the image list or brand selection to that fragment. It
 * casts the fragment to the type that the same isFromInner flag chose in onCreate. An optional
 * MyTouchListener sees every touch event before normal dispatch.
 */
package com.jalsaria.cartier.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.jalsaria.cartier.R;
import com.jalsaria.cartier.ui.BaseActivity;
import com.jalsaria.cartier.ui.activity.intranet.carinnernet.InnerCarDetailActivity;
import com.jalsaria.cartier.ui.activity.intranet.carinnernet.InnernetPostFragment;
import com.jalsaria.cartier.ui.fragment.PostCarFragment;
import com.jalsaria.cartier.ui.widget.ActionbarUtil;
import com.jalsaria.cartier.ui.widget.DialogUtil;
import com.example.horaceking.datamodel.LocalImageModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description: 通用Activity，fragment添加到activity
 *
 */
public class CommonActivity extends BaseActivity {
    public static final String CAR_EDIT = "car_edit";

    public interface MyTouchListener {
        public void onTouchEvent(MotionEvent event);
    }

    /**
     * Public and nullable; when it is set, dispatchTouchEvent passes each event to it first.
     */
    public MyTouchListener onTouchListener;

    private Fragment mPostCarFragment;
    private List<String> imgVec = new ArrayList<String>();
    private boolean isFromInner = false ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_layout);
        // The isEmpty check keeps a missing extra from reaching equals and throwing a
        // NullPointerException, in which case isFromInner stays false.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("intent_from"))){
            isFromInner = getIntent().getStringExtra("intent_from").equals(InnerCarDetailActivity.class.getName());
        }


        // After the activity is recreated, the fragment manager has already restored the fragment
        // into frame_content, so it is reused rather than replaced.
        mPostCarFragment = getSupportFragmentManager().findFragmentById(R.id.frame_content);
        if(mPostCarFragment == null && isFromInner){
            mPostCarFragment = new InnernetPostFragment();
        }else if(mPostCarFragment == null){
            mPostCarFragment= new PostCarFragment();
        }
        ActionbarUtil.init(this, 3);
        ActionbarUtil.setTitle(this,"编辑发布");


        DialogUtil.init(this);
        // 显示发布Fragment
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A restored fragment is already added, so this guard keeps it from being added a second
        // time on recreation.
        if (!mPostCarFragment.isAdded()) {
            ft.add(R.id.frame_content, mPostCarFragment).show(mPostCarFragment).commit();
        }

    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Cancelled or failed results are ignored, so the intent is only read when the caller
        // reported success.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 9: {
                    int listType = intent.getIntExtra("list_type", 0);
                    String list = intent.getStringExtra("data_list");
                }
                break;
                case 7: {
                    // The image picker returns its selection as a serialized ArrayList, so the
                    // cast is unchecked.
                    ArrayList<LocalImageModel> imgList = (ArrayList<LocalImageModel>) intent.getSerializableExtra("car_image_list");
                    if (imgList != null) {
                        // The name list is replaced rather than appended to, and null entries are
                        // skipped.
                        imgVec.clear();
                        for (LocalImageModel file : imgList) {
                            if (file != null)
                                imgVec.add(file.getName());
                        }
                    }

                    if (imgList != null) {
                        // The cast target must match the class chosen in onCreate, because both
                        // depend on isFromInner; any other fragment type would throw
                        // ClassCastException.
                        if(isFromInner){
                            ((InnernetPostFragment)mPostCarFragment).setLocalBitmapModelList(imgList, 1);
                        }else{
                            ((PostCarFragment)mPostCarFragment).setLocalBitmapModelList(imgList, 1);
                        }
                    }
                }
                break;

                case PostCarFragment.car_brand_requestcode:
                    // The selected brand arrives as a serialized map under "filter_object" and is
                    // handed to the fragment unchanged.
                    HashMap<String, Object> selectData = (HashMap<String, Object>) intent.getSerializableExtra("filter_object");

                    if(isFromInner){
                        ((InnernetPostFragment)mPostCarFragment).setCarBrand(selectData);
                    }else{
                        ((PostCarFragment)mPostCarFragment).setCarBrand(selectData);
                    }



                    break;
            }
        }
    }




    public void setOnTouchListener(MyTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (onTouchListener != null)
            onTouchListener.onTouchEvent(ev);

        // The listener's work cannot consume the event, because the return value always comes from
        // the normal dispatch.
        return super.dispatchTouchEvent(ev);
    }

}
