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
        str1 = str1.toLowerCase();
        str2 = str2.toLowerCase();
        boolean result = true;
        int i = 0, j = 0, len1 = str1.length(), len2 = str2.length();
        while (i < len1 && j < len2)
        {
            if (str1.charAt(i) > str2.charAt(j))
                break;
            else if (str1.charAt(i) != str2.charAt(j))
            {
                result = false;
                break;
            }
            i++;
            j++;
        }
        // Returns -1 when o1 has the smaller character at the first difference and 1 when it has the
        // larger one. When one string is a prefix of the other the shorter sorts first, and equal
        // strings give 0. Example: "audi" vs "bmw" gives -1.
        if (i < len1 && j < len2)
            return result ? 1 : -1;
        return len1 - len2;
    }
}
