package com.jalsaria.cartier.model;

import com.example.horaceking.datamodel.BaseModel;

/**
 * One entry of a car's metaData: the stored value and the label shown for it.
 */
public class CarMetaData extends BaseModel {

	private static final long serialVersionUID = 6413890167210985232L;
	public String label;
	public String value;

	public String getLabel() {
		return label;
	}
}
