/*
 * Listing model holding mostly public fields with plain getters and setters. Beyond plain access,
 * it reads the labels stored under the mileage and year keys of metaData and takes the first area
 * name as the province. isPayValid decides whether each of three paid promotions is active by
 * comparing its expiry timestamp, stored as seconds in a string, against the current clock. A post
 * counts as made through the api channel when postMethod equals a fixed string.
 */
package com.jalsaria.cartier.model;

import com.example.horaceking.datamodel.BaseModel;
import com.example.horaceking.datamodel.ImageUrlModel;

import java.util.ArrayList;
import java.util.HashMap;

public class SecondCarModel extends BaseModel {

	private static final long serialVersionUID = -2983888471289480222L;
	public String contact;
	public String categoryId;
	public String id;// 二手车id
	public String title;
	public String 价格;
	/**
	 * Expiry time in seconds as a decimal string; hasBuyZhiding treats it as active while it lies
	 * in the future.
	 */
	public String dingEnd;
	public String voiceLength;
	public String lat;
	public String lng;
	public long createdTime;
	public CityModel area;
	public boolean allowChat;
	public int count;
	public int cpm_count;
	public String categoryNames;
	/**
	 * The first element is read as the province by getCarProvince.
	 */
	public ArrayList<String> areaNames;
	public String unReadResumeCount;
	public ArrayList<ImageUrlModel> images;
	public String content;
	/**
	 * Attribute entries keyed by Chinese names; getCarDistance and getCarYear read the label of
	 * two of them.
	 */
	public HashMap<String, CarMetaData> metaData;
	public String cityEnglishName;
	public String link;
	public Profile user;
	/**
	 * Same seconds-as-string expiry format as dingEnd, checked by hasBuyBiddingSuperUrgent.
	 */
	public String biddingSuperUrgent;
	/**
	 * Expiry in seconds as a string, checked by hasBuySuperUrgent.
	 */
	public String superUrgent;
	public String postMethod;
	public String mobile;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
    
    public String getSuperUrgent() {
        return superUrgent;
    }

    public void setSuperUrgent(String superUrgent) {
        this.superUrgent = superUrgent;
    }
    
    public String getPostMethod() {
        return postMethod;
    }

    public void setPostMethod(String postMethod) {
        this.postMethod = postMethod;
    }

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getDingEnd() {
		return dingEnd;
	}

	public void setDingEnd(String dingEnd) {
		this.dingEnd = dingEnd;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getUnReadResumeCount() {
		return unReadResumeCount;
	}

	public void setUnReadResumeCount(String unReadResumeCount) {
		this.unReadResumeCount = unReadResumeCount;
	}

	public String getCityEnglishName() {
		return cityEnglishName;
	}

	public void setCityEnglishName(String cityEnglishName) {
		this.cityEnglishName = cityEnglishName;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getCategoryNames() {
		return categoryNames;
	}

	public void setCategoryNames(String categoryNames) {
		this.categoryNames = categoryNames;
	}

	public boolean isAllowChat() {
		return allowChat;
	}

	public void setAllowChat(boolean allowChat) {
		this.allowChat = allowChat;
	}

	public String get价格() {
		return 价格;
	}

	public void set价格(String 价格) {
		this.价格 = 价格;
	}

	public ArrayList<String> getAreaNames() {
		return areaNames;
	}

	public void setAreaNames(ArrayList<String> areaNames) {
		this.areaNames = areaNames;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public CityModel getArea() {
		return area;
	}

	public void setArea(CityModel area) {
		this.area = area;
	}

	public HashMap<String, CarMetaData> getMetaData() {
		return metaData;
	}

	public void setMetaData(HashMap<String, CarMetaData> metaData) {
		this.metaData = metaData;
	}

	public int getCpm_count() {
		return cpm_count;
	}

	public void setCpm_count(int cpm_count) {
		this.cpm_count = cpm_count;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(String voiceLength) {
		this.voiceLength = voiceLength;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public ArrayList<ImageUrlModel> getImages() {
		return images;
	}

	public void setImages(ArrayList<ImageUrlModel> images) {
		this.images = images;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Profile getUser() {
		return user;
	}

	public void setUser(Profile user) {
		this.user = user;
	}

	public SecondCarModel() {
	}

	public String getBiddingSuperUrgent() {
		return biddingSuperUrgent;
	}

	public void setBiddingSuperUrgent(String biddingSuperUrgent) {
		this.biddingSuperUrgent = biddingSuperUrgent;
	}

	/**
	 * Returns the label under the mileage key, or an empty string when the key is absent. metaData
	 * must be non-null, and a key mapped to null also throws.
	 */
	public String getCarDistance() {
		if(metaData.containsKey("行驶里程")){
			return metaData.get("行驶里程").label;
		}
		return "";
	}

	/**
	 * Same lookup as getCarDistance for the year key, with the same null rules.
	 */
	public String getCarYear() {
		if(metaData.containsKey("年份")){
			return metaData.get("年份").label;
		}
		return "";
	}

	/**
	 * areaNames must be non-null. An empty list gives an empty string.
	 */
	public String getCarProvince() {
		return areaNames.isEmpty() ? "" : areaNames.get(0);
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public boolean hasBuySuperUrgent() {
		return isPayValid(superUrgent);
	}
	
	public boolean hasBuyZhiding() {
		return isPayValid(dingEnd);
	}
	
	public boolean hasBuyBiddingSuperUrgent() {
		return isPayValid(biddingSuperUrgent);
	}
	
	/**
	 * The null check comes first, so a missing postMethod simply yields false.
	 */
	public boolean isPostedByJucheshang() {
		return postMethod != null && postMethod.equals("api_cartier");
	}
	
	/**
	 * Parses the string as epoch seconds and compares it, scaled to milliseconds, with the clock.
	 * A null or non-numeric value is swallowed and leaves timestamp at 0, which is in the past, so
	 * the purchase counts as inactive. Example: with the clock at 5000 ms, "6" gives 6000 and is
	 * active, while "4" gives 4000 and is not.
	 */
	private boolean isPayValid(String timeStamp) {
		long timestamp = 0;
		try	{
			timestamp = Long.parseLong(timeStamp);
		} catch (Exception e) {
			
		}
		return timestamp *1000 > System.currentTimeMillis();
	}
}
