/*
 * Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location, old SDK shape with
 * onReceivePoi), which is not published on a public repository.
 */
package com.baidu.location;

/**
 * Receives the fixes a LocationClient delivers, on the main thread.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
