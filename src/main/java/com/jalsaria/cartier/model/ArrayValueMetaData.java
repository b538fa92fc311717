/*
 * Pairs a display label with an array of string values, as used by the car-age and displacement
 * option lists.
 */
package com.jalsaria.cartier.model;

import com.example.horaceking.datamodel.BaseModel;

public class ArrayValueMetaData extends BaseModel {
	private static final long serialVersionUID = 8542203663150711431L;
	public String[] value;
	public String label;
	public ArrayValueMetaData(String[] value, String label) {
		this.value = value;
		this.label = label;
	}
}
