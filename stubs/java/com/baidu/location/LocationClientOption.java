/*
 * Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location), which is not
 * published on a public repository. See LocationClient.
 */
package com.baidu.location;

/**
 * Options of a location request: whether GPS may be used, the coordinate system of the returned
 * fix ("bd09ll", "gcj02", ...) and the priority (1 GPS first, 2 network first).
 */
public class LocationClientOption {
	boolean openGps;
	String coorType = "gcj02";
	int priority = 2;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
