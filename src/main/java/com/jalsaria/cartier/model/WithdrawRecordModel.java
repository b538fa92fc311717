package com.jalsaria.cartier.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * Stored as AVObject class WithdrawRecord: one withdrawal of a user's intranet balance to a bank
 * card. state is IntranetConstant's WITHDRAW_STATUS_* (4000 in progress, 4001 done, 4002 failed),
 * errorMsg the reason of a failure.
 */
@AVClassName("WithdrawRecord")
public class WithdrawRecordModel extends AVObject {

	public Double getAmount() {
		return getDouble("amount");
	}

	public void setAmount(Double amount) {
		this.put("amount", amount);
	}

	public void setUserId(String value) {
		this.put("userId", value);
	}

	public void setCardId(String value) {
		this.put("cardId", value);
	}

	public int getState() {
		return getInt("state");
	}

	public String getErrorMsg() {
		return getString("errorMsg");
	}
}
