package com.jalsaria.cartier.model;

import com.example.horaceking.datamodel.BaseModel;
import com.example.horaceking.datamodel.ImageUrlModel;

import java.util.List;

/**
 * A user as the server sends it (a login's result.user, a car's user, the uid path). portType
 * "302" is a certified dealer until portEnd; portEnd and createdTime are in seconds.
 */
public class Profile extends BaseModel {

	private static final long serialVersionUID = 2302496203945164478L;
	public String id;
	public String name;
	public String mobile;
	public String companyName;
	public List<ImageUrlModel> image;
	public boolean bindBusinessLicence;
	public String portType;
	public String portEnd;
	public long createdTime;
	public ProfilePortInfor portInfo;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}
}
