// Stand-in for the Baidu location SDK: a location fix — coordinates and the city they lie in.
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String city;

	public BDLocation(double latitude, double longitude, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
	}

	public String getCity() {
		return city;
	}

	@Override
	public String toString() {
		return latitude + "," + longitude;
	}
}
