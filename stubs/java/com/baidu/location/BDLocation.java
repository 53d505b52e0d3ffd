/*
 * Stand-in for the Baidu location SDK's BDLocation (com.baidu.location), which is not published on
 * a public repository. See LocationClient for where the fix comes from.
 */
package com.baidu.location;

/**
 * A location fix: longitude, latitude and how it was obtained.
 */
public class BDLocation {
	/** The fix came from the network (cell / Wi-Fi) positioning. */
	public static final int TypeNetWorkLocation = 161;

	private final double latitude;
	private final double longitude;
	private final int locType;

	public BDLocation(double latitude, double longitude, int locType) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getLocType() {
		return locType;
	}
}
