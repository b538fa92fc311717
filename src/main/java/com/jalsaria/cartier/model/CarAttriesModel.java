/*
 * Car attributes parsed from the JSON in a cartype row's attris column: objectId, price as
 * evalPrice, year, standard and an array of equipment ids. emmissionStandard and equipments are
 * not read from JSON. CarInforDatabase.getCarAttris fills them from standard and from equipmentIds
 * looked up in the equipment table.
 */
package com.jalsaria.cartier.model;

import com.example.horaceking.datamodel.BaseModel;
import com.fasterxml.jackson.annotation.JsonProperty;

public class CarAttriesModel extends BaseModel {
	
	@JsonProperty("objectId")
	private String objectId;
	@JsonProperty("price")
	private String evalPrice;
	private String emmissionStandard;
	@JsonProperty("year")
	private String year;
	@JsonProperty("equipment")
	public int[] equipmentIds;
	@JsonProperty("standard")
	public String standard;
	private String[] equipments;
	
	public String getEvalPrice() {
		return evalPrice;
	}
	
	public void setEvalPrice(String evalPrice) {
		this.evalPrice = evalPrice;
	}
	
	public String getEmmissionStandard() {
		return emmissionStandard;
	}
	
	public void setEmmissionStandard(String emmissionStandard) {
		this.emmissionStandard = emmissionStandard;
	}
	
	public String getObjectId() {
		return objectId;
	}
	
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String[] getEquipments() {
		return equipments;
	}

	public void setEquipments(String[] equipments) {
		this.equipments = equipments;
	}
}
