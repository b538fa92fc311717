/*
 * Holds the fixed guidance data for the car-photo camera screen. It keeps three static lists
 * filled once when the class loads: Chinese shooting prompts, side-bar captions, and outline
 * drawables. SampleCameraActivity picks entries from these lists by thumbnail slot index.
 */
package com.example.horaceking.camera.simpleCamera;

import com.example.horaceking.camera.R;

import java.util.ArrayList;
import java.util.List;

public class CameraListString {
    /**
     * Five prompts for slots 0 to 4. The activity shows an empty prompt for any later slot.
     */
    public static List<String> mListCameraViewString = new ArrayList<>();
    public static List<String> mListImageViewSideBarString;
    public static List<Integer> mListImageResource;


    static {
        mListCameraViewString.add("请尽量按照虚线位置，拍摄前方45°");
        mListCameraViewString.add("请尽量按照虚线位置，拍摄正前方");
        mListCameraViewString.add("请尽量按照虚线位置，拍摄正侧面");
        mListCameraViewString.add("拍摄中控，包含方向盘");
        mListCameraViewString.add("拍摄后排座椅，包含中控扶手");

        mListImageViewSideBarString = new ArrayList<>();
        mListImageViewSideBarString.add("前方左侧45°");
        mListImageViewSideBarString.add("正前方");
        mListImageViewSideBarString.add("正侧面");
        mListImageViewSideBarString.add("中控");
        mListImageViewSideBarString.add("后排座椅");
        mListImageViewSideBarString.add("引擎细节");


        // Only four outline images. The activity uses index 3 for every slot from 3 upward.
        mListImageResource = new ArrayList<>();
        mListImageResource.add(R.drawable.right_front_45);
        mListImageResource.add(R.drawable.right_front);
        mListImageResource.add(R.drawable.right_side);
        mListImageResource.add(R.drawable.all_other);
    }

}
