/*
 * Fixed list of car-age filter options, filled once when the class loads. Each label is paired
 * with two year strings, the lower one first; the first option holds a single element instead of a
 * pair.
 */
package com.jalsaria.cartier.model;

import java.util.ArrayList;
import java.util.List;

public class CarAgeMetaDataList {

	public static List<ArrayValueMetaData> mDataList = new ArrayList<ArrayValueMetaData>();
	
	static {
		mDataList.add(new ArrayValueMetaData(new String[]{""}, "不限"));
		mDataList.add(new ArrayValueMetaData(new String[]{"2014", "2014"}, "1年以下"));
		mDataList.add(new ArrayValueMetaData(new String[]{"2011", "2014"}, "1-3年"));
		mDataList.add(new ArrayValueMetaData(new String[]{"2009", "2011"}, "3-5年"));
		mDataList.add(new ArrayValueMetaData(new String[]{"2004", "2009"}, "5-10年"));
		mDataList.add(new ArrayValueMetaData(new String[]{"0", "2004"}, "10年以上"));
	}
}
