/*
 * Holds a fixed, shared list of price-range choices, filled once when the class loads; each entry
 * pairs a bound array with its display label, ordered from lowest to highest range.
 */
package com.jalsaria.cartier.model;

import java.util.ArrayList;
import java.util.List;

public class PriceMetaDataList {

	public static List<ArrayValueMetaData> mDataList = new ArrayList<ArrayValueMetaData>();
	static{
		// This bound array has one element, not a from/to pair like the entries after it.
		mDataList.add(new ArrayValueMetaData(new String[] {""}, "不限"));
		mDataList.add(new ArrayValueMetaData(new String[] {"0", "3"}, "3万以下"));
		mDataList.add(new ArrayValueMetaData(new String[] {"3", "5"}, "3-5万"));
		mDataList.add(new ArrayValueMetaData(new String[] {"5", "10"}, "5-10万"));
		mDataList.add(new ArrayValueMetaData(new String[] {"10", "20"}, "10-20万"));
		mDataList.add(new ArrayValueMetaData(new String[] {"20", "30"}, "20-30万"));
		mDataList.add(new ArrayValueMetaData(new String[] {"30", "50"}, "30-50万"));
		mDataList.add(new ArrayValueMetaData(new String[] {"50", "100"}, "50-100万"));
		mDataList.add(new ArrayValueMetaData(new String[] {"100", ""}, "100万以上"));
	}
}
