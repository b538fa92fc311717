package com.jalsaria.cartier.ui.widget.sectionsortlistview;

import android.annotation.SuppressLint;

import com.jalsaria.cartier.model.CityModel;

import java.util.Comparator;

/**
 * 城市拼音排序
 */
@SuppressLint("DefaultLocale")
public class CityPinyinComparator implements Comparator<CityModel> {
    /**
     * Compares lowercased englishName.
     */
    public int compare(CityModel o1, CityModel o2) {
        return o1.englishName.toLowerCase().compareTo(o2.englishName.toLowerCase());
    }
}
