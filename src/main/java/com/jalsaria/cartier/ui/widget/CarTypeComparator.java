package com.jalsaria.cartier.ui.widget;

import android.annotation.SuppressLint;

import com.jalsaria.cartier.model.CarType;
import com.jalsaria.cartier.utils.PinYinUtil;

import java.util.Comparator;

/**
 * Orders car types by the pinyin spelling of their names, compared case-insensitively, so Chinese
 * names sort alphabetically.
 */
public class CarTypeComparator implements Comparator<CarType>
{

    @Override
    @SuppressLint("DefaultLocale")
    public int compare(CarType o1, CarType o2)
    {
        String str1 = PinYinUtil.hanziToPinyin(o1.name); 
        String str2 = PinYinUtil.hanziToPinyin(o2.name); 
        return str1.toLowerCase().compareTo(str2.toLowerCase());
    }
}
