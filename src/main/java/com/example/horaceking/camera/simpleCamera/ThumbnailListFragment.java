/*
 * Manages a fixed column of twelve photo slots inside a ScrollView and tracks which slots are free
 * and which one is selected. addPic fills the selected slot and advances the selection to the next
 * free slot. deletePic empties a slot and selects it again. Every selection change is reported to
 * the listener with the old and new slot index. availiablePos, currentPos, size and each slot's
 * view tags together form the shared state that these methods keep in step.
 */
package com.example.horaceking.camera.simpleCamera;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.horaceking.camera.R;
import com.example.horaceking.camera.simpleCamera.views.UploadImageLayout;
import com.example.horaceking.datamodel.LocalImageModel;

import java.util.ArrayList;
import java.util.Collections;

public class ThumbnailListFragment extends Fragment {

    ViewGroup container;

    private String[] maskDescText;
    private String[] thumbDescText;

    /**
     * 最多图片数量
     */
    private final int MAX_PIC_NUM = 12;

    boolean needPhotoUpload = true;

    /**
     * Indices of empty slots, kept in ascending order by the sort in deletePic. moveToNextPos
     * relies on that order to pick the next free slot.
     */
    private ArrayList<Integer> availiablePos = new ArrayList<>();

    /**
     * Slot root views, where list index equals slot position, as they are added in order 0 to 11.
     */
    private ArrayList<ViewGroup> imageRoots = new ArrayList<>();

    private int currentPos = 0;

    /**
     * 已添加的图片数量
     */
    private int size = 0;


    private OnSelectionChangedListener selectionChangedListener;

    /**
     * 选中某个图片的回调
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(int before, int next);
    }

    View root;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData must run before initializeViews, because the placeholders read thumbDescText
        // and the available positions.
        View root = inflater.inflate(R.layout.fragment_thumbnail_list, null);
        this.container = (ViewGroup) root.findViewById(R.id.container);
        initData();
        initializeViews();
        return root;
    }

    public void disablePhotoUpload() {
        this.needPhotoUpload = false;
    }

    /**
     * 获取全部图片信息列表
     */
    public ArrayList<LocalImageModel> getPictures() {
        ArrayList<LocalImageModel> list = new ArrayList<LocalImageModel>();
        for (int i = 0; i < imageRoots.size(); i++) {
            View v = imageRoots.get(i);
            // A slot counts as filled only while its root's tag holds the image view. addPic sets
            // that tag and deletePic clears it.
            if (v.getTag() != null && v.getTag() instanceof UploadImageLayout) {
                LocalImageModel imageModel = ((UploadImageLayout) v.getTag()).getImage();
                if (null != imageModel) {
                    list.add(imageModel);
                }
            }
        }
        return list;
    }

    /**
     * 获取已添加的图片数量
     */
    public int getPictureNum() {
        return size;
    }

    /**
     * 添加照片
     */
    public void addPic(MyThumbnail thumbnail) {
        // Ignored once every slot is filled or when the thumbnail is null, so size never exceeds
        // twelve.
        if (thumbnail == null || availiablePos.isEmpty()) {
            return;
        }
        LocalImageModel imageModel = new LocalImageModel();
        imageModel.setName(thumbnail.getLocalPath());
        ViewGroup imageRoot = imageRoots.get(currentPos);
        UploadImageLayout image = (UploadImageLayout) imageRoot.findViewById(R.id.result_image);
        imageRoot.setTag(image);
        image.setImageUploadUtil(imageModel);
        View deleteCmd = imageRoot.findViewById(R.id.delete_preview);
        deleteCmd.setVisibility(View.VISIBLE);
        // The slot index stored on the delete control is how deletePic later learns which position
        // to free.
        deleteCmd.setTag(currentPos);
        moveToNextPos();
        size++;
    }

    /**
     * 移动到下一个默认选中位置的规则
     */
    private void moveToNextPos() {
        // Example: with free slots [0..11] and currentPos 0, index 0 gives nextPos 1, and 0 is
        // then removed. If currentPos is the last free entry, the choice wraps to the first. If it
        // is the only one left, nextPos equals currentPos, so the selection stays there.
        int currentIndex = availiablePos.indexOf(new Integer(currentPos));
        if (currentIndex == -1) {
            currentIndex = 0;
        }
        int nextPos;
        if (availiablePos.size() > currentIndex + 1) {
            nextPos = availiablePos.get(currentIndex + 1);
        } else if (availiablePos.size() > 0) {
            nextPos = availiablePos.get(0);
        } else {
            nextPos = -1;
        }
        // Passing an Integer object removes the value. An int argument would remove by index
        // instead.
        availiablePos.remove(new Integer(currentPos));
        setSelection(nextPos, imageRoots.get(nextPos).findViewById(R.id.result_image), true);
    }

    /**
     * 设置选中
     */
    private void setSelection(int clickPos, View selectedView, boolean needScroll) {
        // The old slot's highlight is cleared before the new one is set, and the listener sees the
        // old index because currentPos changes only afterwards.
        ViewGroup imageRoot = imageRoots.get(currentPos);
        ((UploadImageLayout)imageRoot.findViewById(R.id.result_image)).setBackgroundColor(0x33FFFFFF);
        selectedView.setBackgroundResource(R.drawable.thumb_selected);
        if (selectionChangedListener != null) {
            selectionChangedListener.onSelectionChanged(currentPos, clickPos);
        }
        currentPos = clickPos;
        if (needScroll) {
            // Assumes the container's direct parent is a ScrollView and scrolls so the selected
            // slot's top is in view.
            ScrollView scrollContainer = (ScrollView) container.getParent();
            scrollContainer
                    .smoothScrollTo(0, (int) (imageRoots.get(currentPos).getY()));
        }
    }

    /**
     * 添加placeHolder
     */
    public void addPicPlaceHolder(final int posTag) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        final ViewGroup imageRoot = (ViewGroup) inflater.inflate(R.layout.single_image_layout, null);
        UploadImageLayout image = (UploadImageLayout) imageRoot.findViewById(R.id.result_image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps only move the selection onto empty slots, which keeps addPic from
                // overwriting a filled one.
                if (availiablePos.contains(new Integer(posTag))) {
                    setSelection(posTag, v, false);
                }
            }
        });
        TextView dexc = (TextView) (imageRoot.findViewById(R.id.img_desc));
        dexc.setText(thumbDescText[posTag]);
        final View deleteCmd = imageRoot.findViewById(R.id.delete_preview);
        deleteCmd.setVisibility(View.GONE);
        View deleteBtn = imageRoot.findViewById(R.id.delete_btn);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible delete button forwards to the delete overlay, so deletePic always
                // receives the overlay view and its parent slot root.
                deleteCmd.performClick();
            }
        });
        deleteCmd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePic(v);
            }
        });
        imageRoots.add(imageRoot);
        container.addView(imageRoot);
    }

    /**
     * 删除图片
     *
     * @param v 图片
     */
    public void deletePic(View v) {
        ViewGroup vp = (ViewGroup) v.getParent();
        // Clearing the tag removes this slot from getPictures.
        vp.setTag(null);
        UploadImageLayout img = (UploadImageLayout) vp.findViewById(R.id.result_image);
        img.cancelUpload();
        vp.findViewById(R.id.loading_status).setVisibility(View.GONE);
        img.setImageUploadUtil(null);
        v.setVisibility(View.INVISIBLE);
        View deleteCmd = vp.findViewById(R.id.delete_preview);
        deleteCmd.setVisibility(View.GONE);
        // The slot index set by addPic returns the position to the free list and makes it the
        // selection, so the next capture refills it.
        if (deleteCmd.getTag() != null) {
            availiablePos.add((int) deleteCmd.getTag());
            setSelection((int) deleteCmd.getTag(), img, false);
        } else {
            if (availiablePos.size() > 0) {
                currentPos = availiablePos.get(0);
            }
        }
        // Re-sorting restores the ascending order that moveToNextPos relies on.
        Collections.sort(availiablePos);
        size--;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        maskDescText = getResources().getStringArray(R.array.mask_desc);
        thumbDescText = getResources().getStringArray(R.array.thumb_img_desc);
        // Marks all twelve slots free, matching the twelve placeholders built in initializeViews.
        // thumb_img_desc needs at least that many entries.
        for (int i = 0; i < MAX_PIC_NUM; i++) {
            availiablePos.add(i);
        }
    }

    /**
     * 初始化控件操作
     */
    private void initializeViews() {
        for (int i = 0; i < 12; i++) {
            addPicPlaceHolder(i);
        }
        // currentPos is already 0 here, so the reset step clears slot 0 before highlighting it,
        // and the listener receives (0, 0).
        setSelection(0, imageRoots.get(0).findViewById(R.id.result_image), false);
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener selectionChangedListener) {
        this.selectionChangedListener = selectionChangedListener;
    }
}
