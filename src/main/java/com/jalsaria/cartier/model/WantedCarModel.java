/*
 * Listing model plus wanted areas, a price range and a notified-user count, bound to Chinese JSON
 * keys by Jackson.
 */
package com.jalsaria.cartier.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WantedCarModel extends SecondCarModel {
	
	@JsonProperty("收车区域")
	public CityModel wantedArea [];
	
	@JsonProperty("收车价格from")
	public String wantedPriceFrom;

	@JsonProperty("收车价格to")
	public String wantedPriceTo;
	
	public String cartierNotifiedUserCount;
}
