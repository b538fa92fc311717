package com.jalsaria.cartier.model;

import com.example.horaceking.datamodel.BaseModel;

/**
 * One row of local.db's cartype table: type 1 is a brand, 2 a series of the brand "parent", 3 a
 * model of the series "parent". attris is the JSON that CarAttriesModel reads.
 */
public class CarType extends BaseModel {

	private static final long serialVersionUID = -4373465400232557375L;
	public int id;
	public String name;
	public int parent;
	public int type;
	public String attris;
	/**
	 * Display prefix the brand lists show before the name; not in the database.
	 */
	public String tag;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setId(int id) {
		this.id = id;
	}
}
