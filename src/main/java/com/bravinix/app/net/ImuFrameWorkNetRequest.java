/*
 * Sends the login and app-version-check requests, each with a parameter map that includes the
 * fixed spId "1". Login goes through finishRequsetServerTime and parses into LoginParser. The
 * version check goes through finishRequsetLocalTime and parses into VersionParser. In both, the
 * doRequest callback posts the map NetRequest passes back to the matching URL.
 */
package com.bravinix.app.net;

import com.android.volley.Response;
import com.bravinix.app.parser.LoginParser;
import com.bravinix.app.parser.VersionParser;

import java.util.HashMap;

/**
 * 网络框架的请求类
 */
public class ImuFrameWorkNetRequest extends NetRequest {
	// 框架提供的新版本更新—AppName
	private static final String UPDATE_APPNAME = "imu_android";
	// 登陆
	public static final String LANDING = "http://api.campusapp.example:80/imu-server/webapp/Login.html";
	// 新版本更新提醒
	public static final String UPDATE = "http://api.campusapp.example:80/imu-server/webapp/app_version_check.html";
	// 设备的类型
	public static final String DEVICE_TYPE = "android";

	/**
	 * 登录
	 * 
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 * @param device
	 *            设备Id
	 * @param listener
	 *            返回的数据对象 LoginParser
	 * @param errorListener
	 *            错误回调
	 */
	public static void login(String userName, String password, String device,
			final Response.Listener<LoginParser> listener,
			final Response.ErrorListener errorListener) {
		final HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("loginName", userName);
		// The password is sent exactly as passed; no hashing happens in this method, so the caller
		// decides its form.
		hashMap.put("password", password);
		hashMap.put("spId", "1");
		hashMap.put("deviceType", DEVICE_TYPE);
		// The caller's device id goes with the fixed deviceType "android".
		hashMap.put("device", device);
		new NetRequest().finishRequsetServerTime(hashMap,
				new NetRequest.RequestListener() {

					@Override
					public void doRequest(final HashMap t) {
						NetUtil.doPostRequest(LANDING, t, listener,
								errorListener, LoginParser.class);
					}
				});
	}

	/**
	 * 软件版本升级检查
	 * 
	 * @param type
	 *            版本类
	 * @param listener
	 * @param errorListener
	 */
	public static void update(int type,
			final Response.Listener listener,
			final Response.ErrorListener errorListener) {
		final HashMap<String, String> hashMap = new HashMap<String, String>();
		// The int type is sent as a decimal string, e.g. 1 becomes "1".
		hashMap.put("type", "" + type);
		hashMap.put("appName", UPDATE_APPNAME);
		hashMap.put("spId", "1");
		new NetRequest().finishRequsetLocalTime(hashMap,
				new NetRequest.RequestListener() {

					@Override
					public void doRequest(final HashMap t) {
						NetUtil.doPostRequest(UPDATE, t, listener,
								errorListener, VersionParser.class);
					}
				});
	}
}
