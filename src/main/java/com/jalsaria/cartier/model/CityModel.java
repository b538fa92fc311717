package com.jalsaria.cartier.model;

import com.example.horaceking.datamodel.BaseModel;

import java.util.List;

/**
 * A city or a province of the server's city list; a province holds its cities. englishName is
 * the lowercase pinyin, id the area id the car lists filter by (e.g. "m0" for the whole country).
 */
public class CityModel extends BaseModel {

	private static final long serialVersionUID = 3081772458437619921L;
	public String id;
	public String name;
	public String englishName;
	/**
	 * Display prefix the city lists show before the name (e.g. "不限"); never sent.
	 */
	public String tag;
	public List<CityModel> cities;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}

	/**
	 * A shallow copy: the children list is shared.
	 */
	public CityModel copy() {
		CityModel city = new CityModel();
		city.id = id;
		city.name = name;
		city.englishName = englishName;
		city.tag = tag;
		city.cities = cities;
		return city;
	}
}
