/*
 * Bank card record read from JSON. Bank name, card number, holder and branch arrive AES-ciphered
 * under "ciphered_*" keys, and the id arrives as "gid". decrypt replaces the four ciphered fields
 * in place, so the getters return plain text only after it has run.
 */
package com.jalsaria.cartier.model;

import com.jalsaria.cartier.utils.AES;
import com.example.horaceking.datamodel.BaseModel;
import com.fasterxml.jackson.annotation.JsonProperty;

public class BankCardModel extends BaseModel {

	private static final long serialVersionUID = -2983888471289480222L;
	@JsonProperty("gid")
	private String id;
	@JsonProperty("ciphered_bank_name")
	private String bankName;
	@JsonProperty("ciphered_card_number")
	private String cardNum;
	@JsonProperty("ciphered_card_holder")
	private String ownerName;
	@JsonProperty("ciphered_bank_branch")
	private String branchName;

	public String getId() {
		return id;
	}

	/**
	 * Each call decrypts the current values again, so run it once per deserialized instance; the
	 * id is left unchanged.
	 */
	public void decrypt() {
		this.bankName = AES.decrypt(bankName);
		this.cardNum = AES.decrypt(cardNum);
		this.branchName = AES.decrypt(branchName);
		this.ownerName = AES.decrypt(ownerName);
	}

	public String getBankName() {
		return bankName;
	}

	public String getBranchName() {
		return branchName;
	}

	public String getCardNum() {
		return cardNum;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

}
