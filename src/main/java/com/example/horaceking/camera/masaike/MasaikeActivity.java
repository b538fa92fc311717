/*
 * Shows the image paths passed in the EXTRA_IMAGE_LIST extra in a CanStopViewPager, lets the user
 * edit the current page in a MasaikeImageView, and returns the list as the RESULT_OK result. The
 * edit button freezes paging and routes pager touches to currentImageView. The finish button
 * stores saveBitmap's return value in place of that page's path, while cancel and undo call reset.
 * pictureIndex, currentImageView and button visibility are the shared state the listeners keep in
 * step. setupActionBar must run before the adapter is set, because instantiateItem writes to title
 * and its listener reads actionBarCancelBtn.
 */
package com.example.horaceking.camera.masaike;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.horaceking.camera.R;
import com.example.horaceking.widgets.SampleLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class MasaikeActivity extends ActionBarActivity {
    private ArrayList<String> imageList;

    private TextView numTextView;
    /**
     * Paging is switched off with stop() while editing and back on with start().
     */
    private CanStopViewPager imageSwitcher;
    /**
     * Page being edited; it is null until a page is selected or the edit button looks it up, so
     * every handler checks it.
     */
    private MasaikeImageView currentImageView;

    //进入编辑模式的按钮
    private TextView editBtn;

    //撤销和完成的按钮
    private TextView undoBtn;
    private TextView finishBtn;

    private ImageAdapter adapter;

    private View actionBarCancelBtn;
    private View actionBarFinishBtn;

    private TextView title;

    private TextView tips;

    private float touchDownX;
    private  float touchUpX;

    private View btnPro;
    private View btnNext;
    /**
     * Zero-based position of the shown page, kept in step by onPageSelected and the arrow buttons;
     * showArrows reads it.
     */
    public int pictureIndex;

    public SampleLoadingDialog mLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_masaike);
        setupActionBar();

        imageList = getIntent().getStringArrayListExtra("EXTRA_IMAGE_LIST");
        // With no images there is nothing to page through, so the activity closes at once; past
        // this point imageList is neither null nor empty.
        if (imageList == null || imageList.size() == 0)
        {
           MasaikeActivity.this.finish();
           return;
        }

        // Defaults to the first image when the extra is absent.
        pictureIndex = getIntent().getIntExtra("pictureIndex",0);

        numTextView = (TextView) findViewById(R.id.vad_num);
        imageSwitcher = (CanStopViewPager) findViewById(R.id.vad_imageswicher);
        adapter = new ImageAdapter();
        imageSwitcher.setAdapter(adapter);
        // This is set before the page listener is attached, so this call does not fill
        // currentImageView.
        imageSwitcher.setCurrentItem(pictureIndex);
        imageSwitcher.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Views come from the adapter's cache, so a revisited page gets the same view
                // object. The path is set again because a finished edit may have replaced it in
                // imageList.
                currentImageView = adapter.getViewAt(i);
                pictureIndex=i;
                currentImageView.setSrcPath(imageList.get(pictureIndex));
                // The title is one-based: index 2 of 5 images reads 3 / 5.
                title.setText("编辑照片 " + (pictureIndex+1) + " / " + (imageList.size()));
                showArrows();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // While the pager is stopped, it passes every touch here. Forwarding the touch to the
        // current view lets the user draw on it instead of swiping, and returning true consumes
        // it.
        imageSwitcher.setOnEditTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (currentImageView != null) {
                    currentImageView.dispatchTouchEvent(event);
                }
                return true;
            }
        });
        imageSwitcher.setCurrentItem(pictureIndex);

        mLoadingDialog=SampleLoadingDialog.getInstance(this);

        editBtn = (TextView) findViewById(R.id.btn_start_mosaike);
        finishBtn = (TextView) findViewById(R.id.btn_finished);
        undoBtn = (TextView) findViewById(R.id.btn_backup);
        tips = (TextView) findViewById(R.id.tips);
        btnPro =  findViewById(R.id.btn_pro);
        btnNext = findViewById(R.id.btn_next);



        setOnClickListeners();

    }


    /**
     * Cancel is visible only in edit mode, and the canvas listener in the adapter uses its
     * visibility as the edit-mode flag.
     */
    public void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View view = LayoutInflater.from(this).inflate(R.layout.camera_actionbar_layout, null);

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT
                , ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        getSupportActionBar().setCustomView(view, params);
        actionBarCancelBtn = view.findViewById(R.id.left_btn);
        actionBarFinishBtn = view.findViewById(R.id.right_btn);

        title = (TextView) view.findViewById(R.id.title);

        actionBarCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves edit mode without saving: reset discards the page's unsaved edits, paging
                // is restored and the action bar finish button comes back.
                actionBarCancelBtn.setVisibility(View.GONE);
                tips.setVisibility(View.GONE);
                undoBtn.setVisibility(View.GONE);
                finishBtn.setVisibility(View.GONE);
                editBtn.setVisibility(View.VISIBLE);

                if (currentImageView != null) {
                    currentImageView.reset();
                    currentImageView.setEditMode(false);
                }

                imageSwitcher.start();
                actionBarFinishBtn.setVisibility(View.VISIBLE);
                showArrows();
            }
        });

        actionBarFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns imageList, in which each finished page's path has been replaced by
                // saveBitmap's value.
                Intent intent = new Intent();
                intent.putStringArrayListExtra("EXTRA_IMAGE_LIST", imageList);
                MasaikeActivity.this.setResult(RESULT_OK, intent);
                MasaikeActivity.this.finish();
            }
        });
    }

    private class ImageAdapter extends PagerAdapter {
        /**
         * Caches every page view by position.
         */
        private HashMap<Integer, MasaikeImageView> viewMap = new HashMap<Integer, MasaikeImageView>();;

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the view itself as the key, so identity comparison is
            // enough.
            return view == (View) obj;
        }

        public MasaikeImageView getViewAt(int pos) {
            return viewMap.get(pos);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {


            MasaikeImageView imageView;
            // A new view is built from the path at this position only on the first visit; later
            // visits reuse the cached one.
            if (!viewMap.containsKey(position)) {

                    imageView = new MasaikeImageView(MasaikeActivity.this,
                            imageList.get(position));

                    viewMap.put(position, imageView);

            } else {
                imageView = viewMap.get(position);
            }

            imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // This shows pictureIndex rather than position, because the pager also instantiates
            // neighbouring pages.
            title.setText("编辑照片 " + (pictureIndex+1) + " / " + (imageList.size()));
            imageView.setOnCanvasStateChangedListener(new MasaikeImageView.OnCanvasStateChangedListener() {
                @Override
                public void OnCanvasStateChanged(boolean isBlank) {
                    // Cancel being visible means edit mode, and a blank canvas then shows the tips
                    // instead of undo. Once something is drawn while the tips are shown, undo
                    // replaces them; if the tips are already hidden, nothing changes.
                    if (isBlank && actionBarCancelBtn.getVisibility() == View.VISIBLE) {
                        undoBtn.setVisibility(View.GONE);
                        tips.setVisibility(View.VISIBLE);
                    } else if (tips.getVisibility()==View.VISIBLE){
                        undoBtn.setVisibility(View.VISIBLE);
                        tips.setVisibility(View.GONE);
                    }
                }
            });
            container.addView(imageView, 0);

             return imageView;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This only detaches the view; viewMap keeps it for reuse.
            container.removeView((View)object);
        }
    }
    private void setOnClickListeners()
    {
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This lookup is needed when no page change has happened since launch, because
                // onPageSelected is what normally sets currentImageView.
                if (currentImageView == null) {
                    currentImageView = adapter.getViewAt(imageSwitcher.getCurrentItem());
                }
                if (currentImageView != null) {
                    imageSwitcher.stop();
                    // Clearing the plain touch listener leaves the edit listener set in onCreate
                    // as the only route for touches while stopped.
                    imageSwitcher.setOnTouchListener(null);
                    currentImageView.setEditMode(true);

                    editBtn.setVisibility(View.GONE);
                    undoBtn.setVisibility(View.GONE);
                    finishBtn.setVisibility(View.VISIBLE);
                    tips.setVisibility(View.VISIBLE);
                    actionBarCancelBtn.setVisibility(View.VISIBLE);
                    actionBarFinishBtn.setVisibility(View.GONE);
                    hideArrows();
                }
            }
        });

        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (currentImageView != null) {

                    tips.setVisibility(View.GONE);
                    undoBtn.setVisibility(View.GONE);
                    finishBtn.setVisibility(View.GONE);
                    editBtn.setVisibility(View.VISIBLE);

                    // saveBitmap's return value replaces the page's path, so later page selections
                    // and the activity result use the edited image.
                    imageList.set(imageSwitcher.getCurrentItem(),currentImageView.saveBitmap());
                    currentImageView.setEditMode(false);

                    actionBarCancelBtn.setVisibility(View.GONE);
                    actionBarFinishBtn.setVisibility(View.VISIBLE);
                    imageSwitcher.start();
                    showArrows();
                }
            }
        });

        undoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentImageView != null) {
                    // Undo calls the same reset as cancel but stays in edit mode.
                    currentImageView.reset();
                }
            }
        });

        /**
         * 向前按钮监听
         */
        btnPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the first image. When setCurrentItem changes the page, it fires
                // onPageSelected, which updates currentImageView and the arrows.
                if (pictureIndex != 0) {
                    pictureIndex = pictureIndex - 1;
                    imageSwitcher.setCurrentItem(pictureIndex);
                }
               showArrows();

            }
        });

        /**
         * 向后按钮监听
         */
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the last index, which is the size minus one.
                if (pictureIndex != imageList.size() - 1) {
                    pictureIndex = pictureIndex + 1;
                    imageSwitcher.setCurrentItem(pictureIndex);
                }
                showArrows();
            }
        });


    }

    /**
     * The arrows are hidden in edit mode so the page cannot change under the edits.
     */
    public void hideArrows() {
        btnPro.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
    }
    /**
     * Hides whichever arrow would leave the list: with 3 images, index 0 shows only next and index
     * 2 only previous, and with one image both are hidden.
     */
    public void showArrows() {

        if (pictureIndex == 0) {
            btnPro.setVisibility(View.GONE);
        } else {
            btnPro.setVisibility(View.VISIBLE);
        }
        if (pictureIndex ==  (imageList.size() - 1)) {
            btnNext.setVisibility(View.GONE);
        } else {
            btnNext.setVisibility(View.VISIBLE);
        }
    }

}
