/*
 * Cancellation and dispute details of an order, convertible to and from org.json objects that use
 * the same eight keys.
 */
package com.jalsaria.cartier.model;

import android.util.Log;

import com.example.horaceking.datamodel.BaseModel;

import org.json.JSONObject;

public class OrderErrorMsgModel extends BaseModel {
	/**
	 * False by default, which is also what the JSON constructor gives when the key is missing.
	 */
	private boolean askCancel = false;
	private boolean canceled = false;
	private String cancelReason;
	private String applicant;
	private String result;
	private String reason;
	private String desc;
	private String applyTime;

	public OrderErrorMsgModel() {

	}

	/**
	 * The opt getters turn missing keys into false or "" instead of throwing; a null json leaves
	 * every field at its default.
	 */
	public OrderErrorMsgModel(JSONObject json) {
		if (json != null) {
			askCancel = json.optBoolean("askCancel");
			cancelReason = json.optString("cancelReason");
			canceled = json.optBoolean("canceled");
			applicant = json.optString("applicant");
			result = json.optString("result");
			reason = json.optString("reason");
			desc = json.optString("desc");
			applyTime = json.optString("applyTime");
		}

	}

	/**
	 * Fields that are still null, as after the no-argument constructor, are left out, because put
	 * with a null value removes the key, and reading such output back gives "" for them. On an
	 * exception the error is logged and the partly filled object is returned.
	 */
	public JSONObject toJson() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("askCancel", askCancel);
			jObject.put("cancelReason", cancelReason);
			jObject.put("canceled", canceled);
			jObject.put("applicant", applicant);
			jObject.put("result", result);
			jObject.put("reason", reason);
			jObject.put("desc", desc);
			jObject.put("applyTime", applyTime);
		} catch (Exception e) {
			Log.i("log_ren", "OrderErrorMsgModel json error:" + e.toString());
		}
		return jObject;

	}

	public boolean isAskCancel() {
		return askCancel;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public String getCancelReason() {
		return cancelReason;
	}

	public String getApplicant() {
		return applicant;
	}

	public String getReason() {
		return reason;
	}

	public String getResult() {
		return result;
	}

	public String getDesc() {
		return desc;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public void setAskCancel(boolean askCancel) {
		this.askCancel = askCancel;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	public void setCancelReason(String cancelReason) {
		this.cancelReason = cancelReason;
	}

	public void setApplicant(String applicant) {
		this.applicant = applicant;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

}
