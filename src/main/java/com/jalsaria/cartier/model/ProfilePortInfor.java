/*
 * Data model that carries one CarStore, with a fixed serialVersionUID for its serialized form.
 */
package com.jalsaria.cartier.model;

import com.example.horaceking.datamodel.BaseModel;

public class ProfilePortInfor extends BaseModel {

	private static final long serialVersionUID = 8787316623933266553L;
	public CarStore carstore;
}
