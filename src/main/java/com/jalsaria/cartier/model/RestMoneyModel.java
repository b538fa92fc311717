/*
 * Maps the AVOS cloud class Balance to getters and setters over its stored userId, orderId, result
 * and money fields. The order is converted to and from an OrderModel through AVOSUtils on each
 * access.
 */
package com.jalsaria.cartier.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.jalsaria.cartier.db.AVOSUtils;
import com.jalsaria.cartier.utils.DateFormatUtil;

@AVClassName("Balance")
public class RestMoneyModel extends AVObject {

	public String getUserId(){
		return getString("userId");
	}
	
	public void setUserId(String value){
		this.put("userId",value);
	}
	
	public Double getRestMoney() {
		return restMoney;
	}

	public void setRestMoney(Double restMoney) {
		this.restMoney = restMoney;
	}

	/**
	 * Held only in this object's memory and never written with put, unlike the other values, so it
	 * is not stored with the cloud record.
	 */
	private Double restMoney;
	
	public OrderModel getOrder(){
		
		AVObject value = this.getAVObject("orderId");
		
		return AVOSUtils.converOrderModel(value);
	}
	
	public void setOrder(OrderModel order){
		this.put("orderId", AVOSUtils.converToAVOrder(order));
	}
	
	public int getResult(){
		return this.getInt("result");
	}
	
	public void setResult(int result){
		this.put("result", result);
	}
	
	public Double getMoney(){
		return this.getDouble("money");
	}
	
	public void setMoney(Double money){
		this.put("money", money);
	}
	
	public String getOrderUpdateTime(){
		// Formats the record's last update time using the pattern string given here.
		return DateFormatUtil.formart(this.getUpdatedAt(), "LLLLL");
	}
}
