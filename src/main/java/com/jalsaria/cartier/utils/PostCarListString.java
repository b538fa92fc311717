/*
 * Static tables of default choices for posting a used car: transmission, car-level and colour
 * label lists, one map from every label to the value stored for it, and a map from colour label to
 * a display colour. Static initializers fill them once, in textual order, when the class is first
 * used, so callers need no setup call. All of them are public, mutable and shared by every caller.
 */
package com.jalsaria.cartier.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发布二手车默认配置文件
 */
public class PostCarListString {


    /**
     * Created at its declaration, so it is non-null before the first static block below appends to
     * it; the other two lists are created inside their own blocks.
     */
    public static List<String> mBianSuXiangListString = new ArrayList<String>();
    public static List<String> mJiBieListString;
    public static List<String> mYanSeListString;
    /**
     * One map serves all three lists, so a label must not appear in two of them, or the later put
     * overwrites the earlier value; the colour catch-all and the level catch-all are different
     * strings, so both entries survive.
     */
    public static HashMap<String,Object> mPostCarHashMap;

    public static HashMap<String, Integer> mPostCarColorHashMap;
    /**
     * 默认变速箱
     */
    static {

        mBianSuXiangListString.add("自动");
        mBianSuXiangListString.add("手动");
        mBianSuXiangListString.add("手自一体");
    }
    /**
     * 默认汽车级别
     */
    static {

        mJiBieListString = new ArrayList<String>();
        mJiBieListString.add("小型车");
        mJiBieListString.add("中型车");
        mJiBieListString.add("豪华车");
        mJiBieListString.add("跑车");
        mJiBieListString.add("SUV/越野车");
        mJiBieListString.add("MPV/商务车");
        mJiBieListString.add("其他车型");
    }
    /**
     * 默认汽车颜色
     */
    static {
        mYanSeListString = new ArrayList<String>();
        mYanSeListString.add("红");
        mYanSeListString.add("黄");
        mYanSeListString.add("黑");
        mYanSeListString.add("白");
        mYanSeListString.add("蓝");
        mYanSeListString.add("绿");
        mYanSeListString.add("灰");
        mYanSeListString.add("紫");
        mYanSeListString.add("金");
        mYanSeListString.add("橙");
        mYanSeListString.add("棕");
        mYanSeListString.add("青");
        mYanSeListString.add("栗");
        mYanSeListString.add("米");
        mYanSeListString.add("银");
        mYanSeListString.add("褐");
        mYanSeListString.add("其他");
    }

    /**
     * hashmap，用来存储(key = 手自一体，value=手自一体)
     * key 用来 选项 之后文字状况  value：用来确定id是多少
     */
    static{
        // Transmission and colour labels map to themselves, while each level label maps to its own
        // code string; a label added to a list but not here makes get return null.
        mPostCarHashMap = new HashMap<String,Object>();
        mPostCarHashMap.put("自动","自动");
        mPostCarHashMap.put("手动","手动");
        mPostCarHashMap.put("手自一体","手自一体");

        mPostCarHashMap.put("小型车","m177925");
        mPostCarHashMap.put("中型车","m177926");
        mPostCarHashMap.put("豪华车","m177927");
        mPostCarHashMap.put("跑车","m177928");
        mPostCarHashMap.put("SUV/越野车","m177929");
        mPostCarHashMap.put("MPV/商务车","m177930");
        mPostCarHashMap.put("其他车型","m177931");

        mPostCarHashMap.put("白","白");
        mPostCarHashMap.put("黑","黑");
        mPostCarHashMap.put("红","红");
        mPostCarHashMap.put("黄","黄");
        mPostCarHashMap.put("蓝","蓝");
        mPostCarHashMap.put("绿","绿");
        mPostCarHashMap.put("灰","灰");
        mPostCarHashMap.put("紫","紫");
        mPostCarHashMap.put("金","金");
        mPostCarHashMap.put("橙","橙");
        mPostCarHashMap.put("棕","棕");
        mPostCarHashMap.put("青","青");
        mPostCarHashMap.put("栗","栗");
        mPostCarHashMap.put("米","米");
        mPostCarHashMap.put("银","银");
        mPostCarHashMap.put("褐","褐");
        mPostCarHashMap.put("其他","其他");
    }

    /**
     * 颜色的选择,已经固定颜色值
     */
    static {
        mPostCarColorHashMap = new HashMap<String,Integer>();
        // The values are 0xAARRGGBB ints with the alpha byte set to FF. Hex literals above
        // 0x7FFFFFFF still fit an int as negative values, so they box to Integer without a cast.
        mPostCarColorHashMap.put("红", 0xFFFF2526);
        mPostCarColorHashMap.put("黄", 0xFFFFDD02);
        mPostCarColorHashMap.put("黑", 0xFF020202);
        mPostCarColorHashMap.put("白", 0xFFFEFEFE);
        mPostCarColorHashMap.put("蓝", 0xFF1F8AFC);
        mPostCarColorHashMap.put("绿", 0xFF0CCE6E);
        mPostCarColorHashMap.put("灰", 0xFFB5B5B5);
        mPostCarColorHashMap.put("紫", 0xFFD63C9C);
        mPostCarColorHashMap.put("金", 0xFFD7BF5D);
        mPostCarColorHashMap.put("橙", 0xFFFF6300);
        mPostCarColorHashMap.put("棕", 0xFF986700);
        mPostCarColorHashMap.put("青", 0xFF66CDC9);
        mPostCarColorHashMap.put("栗", 0xFF672F00);
        mPostCarColorHashMap.put("米", 0xFFFFF7AF);
        mPostCarColorHashMap.put("银", 0xFFEAEAEA);
        mPostCarColorHashMap.put("褐", 0xFFCF662F);
        mPostCarColorHashMap.put("其他", 0xFFFFFFFF);
        // This key is not in the colour list, so it covers a label outside the posting choices; it
        // shares its value with the catch-all entry above.
        mPostCarColorHashMap.put("不限", 0xFFFFFFFF);
    }
}
