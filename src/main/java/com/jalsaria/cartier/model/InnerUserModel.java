/*
 * Typed accessors over an AVOSCloud object of class "InnerUser". They store userId, mobile and
 * balance in the object's key-value data under those same key names.
 */
package com.jalsaria.cartier.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("InnerUser")
public class InnerUserModel extends AVObject {

	public String getUserId() {
		return getString("userId");
	}

	public void setUserId(String value) {
		this.put("userId", value);
	}

	public String getMobile() {
		return getString("mobile");
	}

	public void setMobile(String value) {
		this.put("mobile", value);
	}

	public Double getBalance() {
		return getDouble("balance");
	}

	public void setBalance(Double amount) {
		this.put("balance", amount);
	}
}
