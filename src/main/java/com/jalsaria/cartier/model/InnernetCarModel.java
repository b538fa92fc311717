/*
 * Car listing with an id, city, price, title, brand, series and type text, a free-form meta map, a
 * status code, the creator's user id, a creation time, and image models built from image names.
 * setImages turns names into ImageUrlModel entries through CarInfoUtil, and getImages turns them
 * back into paths. isDealing compares the status with IntranetConstant.AD_STATUS_INSELL.
 * OrderModel reads the meta map for its hold-time countdown.
 */
package com.jalsaria.cartier.model;

import android.text.TextUtils;
import android.util.Log;

import com.jalsaria.cartier.ui.activity.intranet.IntranetConstant;
import com.jalsaria.cartier.utils.CarInfoUtil;
import com.example.horaceking.datamodel.BaseModel;
import com.example.horaceking.datamodel.ImageUrlModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class InnernetCarModel extends BaseModel {

	private static final long serialVersionUID = -2983888471289480222L;

	private String id;

	private String city;
	
	private String price;

	/**
	 * OrderModel.getLeftTime expects the key "留车时间" to hold a String of digits.
	 */
	private HashMap<String, Object> meta;

	private String title;

	private String detail;

	private String carType;

	private String carSerie;

	private String carBrand;

	private String firstRegisterTime;

	private int stat;
	
	private Date createdAt;
	
	private String userId;
	
	private ArrayList<ImageUrlModel> imagesUrlModel;
	
	private String errorMsg;

	public String getId() {
		return id;
	}

	public String getCity() {
		return city;
	}

	public String getPrice() {
		return price;
	}

	public HashMap<String, Object> getMeta() {
		return meta;
	}

	public String getTitle() {
		return title;
	}

	public String getDetail() {
		return detail;
	}

	public String getCarType() {
		return carType;
	}

	public String getCarSerie() {
		return carSerie;
	}

	public String getCarBrand() {
		return carBrand;
	}

	public String getFirstRegisterTime() {
		return firstRegisterTime;
	}

	public int getStat() {
		return stat;
	}

	
	public boolean isDealing() {
		return stat == IntranetConstant.AD_STATUS_INSELL;
	}
	
	public Date getCreatedAt() {
		return createdAt;
	}
	
	
	public ArrayList<ImageUrlModel> getImagesUrlModel() {
		return imagesUrlModel;
	}
	/**
	 * Needs setImages to have run first, since imagesUrlModel starts null; the result has one path
	 * per kept image, in list order.
	 */
	public String[] getImages() {
		String[] imagePath = new String[imagesUrlModel.size()];
		for (int i = 0; i < imagesUrlModel.size(); i++) {
			imagePath[i] = imagesUrlModel.get(i).path;
		}
		
		return imagePath;
	}
	
	public String getUserId() {
		return userId;
	}
	
	
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	public void setId(String id) {
		this.id = id;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setMeta(HashMap<String, Object> meta) {
		this.meta = meta;
	}

	public void setStat(int stat) {
		this.stat = stat;
	}
	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}
	/**
	 * Replaces any earlier images. Null, empty and "#up" names are skipped, so {"a.jpg", "",
	 * "#up"} yields one model; a null array throws.
	 */
	public void setImages(String[] path) {

		imagesUrlModel = new ArrayList<ImageUrlModel>();
		
		for(String imageName : path) {
			Log.v("tinglog", "imageName:" + imageName);
			// "#up" marks a placeholder entry, not a real image
			if(!TextUtils.isEmpty(imageName) && !imageName.equals("#up")) {
				imagesUrlModel.add(CarInfoUtil.generateImageModelFromName(imageName));	
			}
		}
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public void setCarSerie(String carSerie) {
		this.carSerie = carSerie;
	}

	public void setCarBrand(String carBrand) {
		this.carBrand = carBrand;
	}

	public void setFirstRegisterTime(String firstRegisterTime) {
		this.firstRegisterTime = firstRegisterTime;
	}

}
