package com.jalsaria.cartier.model;

import com.example.horaceking.datamodel.BaseModel;

/**
 * A certified dealer's store counters: refresh coupons left and refreshes used today.
 */
public class CarStore extends BaseModel {

	private static final long serialVersionUID = -1955203381839004717L;
	public int coupon;
	public int refresh;
}
