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
     * Compares lowercased englishName char by char. Equal names give 0, and a name that is
     * a prefix of the other sorts before it.
     */
    public int compare(CityModel o1, CityModel o2) {
    	boolean result = true ;//结果
    	int length1 = 0 ;//o1的长度
    	int length2 = 0 ;//o2的长度
    	String a = o1.englishName;
        String b = o2.englishName;
         // 转成全部小写
        a = a.toLowerCase();
        b = b.toLowerCase();
        // 取长度
        length1 = a.length();
        length2 = b.length();
        //依次比较大小
        for(int i = 0 , j = 0 ; i < length1 && j <length2 ; i++ , j++){
            //先比较char值
            if(a.charAt( i ) > b.charAt( j )){
                result = true ;
                break ;
            }else if(a.charAt( i ) < b.charAt( j )){
                result = false ;
                break ;
            }
        }
        if (a.regionMatches(0, b, 0, Math.min(length1, length2))) {
            return length1 - length2;
        }
        return result?1:-1;
    }
}
