/*
 * Order linking a car listing to seller and buyer ids, with a state code, creation and update
 * times, and optional error details. Display helpers map the state to text through
 * IntranetConstant.STATUS_MAP and format the two dates with DateFormatUtil. Countdowns run either
 * from the creation time plus the listing's hold time, or from the update time plus 7.
 */
package com.jalsaria.cartier.model;

import android.text.Spanned;

import com.jalsaria.cartier.ui.activity.intranet.IntranetConstant;
import com.jalsaria.cartier.utils.DateFormatUtil;
import com.example.horaceking.datamodel.BaseModel;

import java.util.Date;

public class OrderModel extends BaseModel {

	private String orderId;


	private int orderState;



	private InnernetCarModel car;
	
	private String sellerId;
	
	private String buyerId;
	
	private Date orderCreatedAt;
	
	private Date updatedAt;
	
	private OrderErrorMsgModel errorOrderMsg;
	
	private String orderIdLabel = "";
	
	public InnernetCarModel getCar() {
		return car;
	}
	public void setCar(InnernetCarModel car) {
		this.car = car;
	}

	public String getOrderIdLabel() {
		return orderIdLabel;
	}	
	
	/**
	 * Stored as text, so 12 becomes "12"; the label stays "" until this is called.
	 */
	public void setOrderIdLabel(int orderIdLabel) {
		this.orderIdLabel = "" +  orderIdLabel;
	}
	public String getOrderId() {
		return orderId;
	}

	public int getOrderState() {
		return orderState;
	}

	public String getSellerId() {
		return sellerId;
	}
	public String getBuyerId() {
		return buyerId;
	}
	public OrderErrorMsgModel getErrorOrderMsg() {
		return errorOrderMsg;
	}
	public Date getOrderCreatedAt() {
		return orderCreatedAt;
	}
	
	public Date getUpdatedAt() {
		return updatedAt;
	}
	
	
	


	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}
	public void setBuyerId(String buyerId) {
		this.buyerId = buyerId;
	}
	public void setErrorOrderMsg(OrderErrorMsgModel errorOrderMsg) {
		this.errorOrderMsg = errorOrderMsg;
	}
	
	public void setOrderCreatedAt(Date createdAt) {
		this.orderCreatedAt = createdAt;
	}
	
	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}
	
	/**
	 * Needs car and its meta map to be set. The hold time is cast to String and parsed, so a
	 * missing, non-String or non-numeric value throws.
	 */
	public Spanned getLeftTime() {
		int keepCarTime = Integer.valueOf((String)car.getMeta().get("留车时间"));
		Spanned time = DateFormatUtil.computeCountDown(this.getOrderCreatedAt(), keepCarTime);
		return time;
	}
	
	public Spanned getConfirmLeftTime() {
		// A fixed hold time, counted from updatedAt rather than from the creation time.
		int keepCarTime = 7;
		Spanned time = DateFormatUtil.computeCountDown(this.updatedAt, keepCarTime);
		return time;
	}
	
	
	public String getOrderDesc() {
		return IntranetConstant.STATUS_MAP.get(orderState);
	}
	
	public String getOrderTime() {
		return DateFormatUtil.formart(this.getOrderCreatedAt(), "LLLL");
	}
	
	public String getOrderUpdateTime() {
		return DateFormatUtil.formart(this.updatedAt, "LLL");
	}
}
