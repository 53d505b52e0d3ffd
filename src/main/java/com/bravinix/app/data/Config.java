package com.bravinix.app.data;

/**
 * Fixed addresses of the app.
 */
public class Config {

	/** 校园主页：the campus page on the app server, shown in the first tab. */
	public static final String MAIN_PAGE = "http://api.campusapp.example:80/imu-server/webapp/index.html";
}
