/*
 * Sends the nearby-people and townsman lookups as POST requests. Each method builds a string map,
 * passes it to NetRequest.finishRequsetLocalTime and, from the doRequest callback, calls
 * NetUtil.doPostRequest with the endpoint and parser class. No state is kept between calls.
 */
package com.bravinix.app.net;

import com.android.volley.Response;
import com.bravinix.app.parser.NearbyPeopleParser;
import com.bravinix.app.parser.TownmanParser;

import java.util.HashMap;

public class NearbyPeopleRequest {
	/** api */
	// 获取附近的人api
	public final static String NEARBY_PEOPLE = "http://api.example:80/app-server/"
			+ "discover/Nearby_person.html";
	// 同乡列表api
	public final static String TOWNMAN = "http://api.example:80/app-server/"
			+ "discover/Fellow_townsman.html";

	/**
	 * 获取附近的人
	 * 
	 * @param longtitude
	 * @param latitude
	 * @param type
	 * @param listener
	 * @param errorListener
	 */
	public static void getNearbyPeople(final double longtitude,
			final double latitude, final int type,
			final Response.Listener<NearbyPeopleParser> listener,
			final Response.ErrorListener errorListener) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The longtitude argument is posted under the key longitude. Doubles are formatted with
		// String.valueOf, so 116.4 becomes "116.4".
		map.put("longitude", String.valueOf(longtitude));
		map.put("latitude", String.valueOf(latitude));
		map.put("type", String.valueOf(type));
		new NetRequest().finishRequsetLocalTime(map, new NetRequest.RequestListener() {

			@Override
			public void doRequest(HashMap mapParams) {
				NetUtil.doPostRequest(NEARBY_PEOPLE, mapParams, listener,
						errorListener,NearbyPeopleParser.class);

			}
		});

	}

	/**
	 * * 获取同乡列表
	 * 
	 * @param type
	 * @param listener
	 * @param errorListener
	 */
	public static void getTownman(int type,
			final Response.Listener listener,
			final Response.ErrorListener errorListener) {
		HashMap<String, String> map = new HashMap();
		map.put("type", String.valueOf(type));
		new NetRequest().finishRequsetLocalTime(map, new NetRequest.RequestListener() {

			@Override
			public void doRequest(HashMap mapParams) {
				// The reply is parsed into TownmanParser; listener is raw, so it must accept that
				// type.
				NetUtil.doPostRequest(TOWNMAN, mapParams, listener,
						errorListener,TownmanParser.class);
			}
		});

	}
}
