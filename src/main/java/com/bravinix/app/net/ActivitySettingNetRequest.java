/*
 * Static helpers that send the settings screen's requests: order list, user detail, profile edit,
 * login password change, feedback, and pay password set or change. Each builds a HashMap of string
 * parameters and hands it to a new NetRequest through finishRequsetLocalTime or
 * finishRequsetServerTime. The callback's doRequest posts the map it receives to a fixed URL with
 * NetUtil.doPostRequest, parsing the reply into the given class. Every password is MD5-hashed and
 * lower-cased before it is put in a map. Results reach the caller only through the listener and
 * error listener passed in.
 */
package com.bravinix.app.net;

import com.android.volley.Response;
import com.bravinix.app.parser.SuperParser;
import com.bravinix.app.parser.UserDetailParser;
import com.bravinix.app.parser.UserOrderListParser;
import com.bravinix.app.utils.MD5;

import java.util.HashMap;

/**
 * 设置页面的网络请求接口
 */
public class ActivitySettingNetRequest extends NetRequest {

	// 用户订单
	private static final String OtherOrder = "http://api.campusapp.example:80/imu-server/webapp/trade/User_order_list.html";
	// 用户信息
	private static final String OtherInformation = "http://api.campusapp.example:80/imu-server/user/User_detail.html";
	// 个人资料修改
	private static final String OtherPersonalInformation = "http://api.campusapp.example:80/imu-server/user/User_detail_modify.html";
	// 个人资料-密码修改
	private static final String OtherPersonalPasswordModify = "http://api.campusapp.example:80/imu-server/user/User_password_modify.html";
	// 个人资料-支付密码修改
	private static final String OtherPersonalPayPasswordModify = "http://api.campusapp.example:80/imu-server/webapp/trade/Setpw.html";
	// 意见反馈
	private static final String OtherFeedback = "http://api.campusapp.example:80/imu-server/feedback/Feedback_add.html";

	/**
	 * 获取订单(Order)
	 */
	public static void getOtherOrder(int pageNo, int pageSize,
			final Response.Listener<UserOrderListParser> listener,
			final Response.ErrorListener erroeListener) {
		// Numbers are sent as decimal strings, e.g. pageNo 2 becomes "2".
		final HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("pageNo", pageNo + "");
		hashMap.put("pageSize", pageSize + "");
		// The order list and user detail use finishRequsetLocalTime; the edit, password and
		// feedback calls use finishRequsetServerTime.
		new NetRequest().finishRequsetLocalTime(hashMap,
				new NetRequest.RequestListener() {

					@Override
					public void doRequest(final HashMap t) {
						// Posts t, the map handed back by NetRequest, rather than the local
						// hashMap, so anything NetRequest puts in t is sent as well.
						NetUtil.doPostRequest(OtherOrder, t, listener,
								erroeListener, UserOrderListParser.class);
					}
				});
	}

	/**
	 * 获取用户信息(User)
	 */
	public static void getOhterInformation(final String userId,
			final Response.Listener<UserDetailParser> listener,
			final Response.ErrorListener erroeListener) {
		final HashMap<String, String> hashMap = new HashMap<String, String>();
		// HashMap accepts a null userId as a value, so no check happens here.
		hashMap.put("userId", userId);
		new NetRequest().finishRequsetLocalTime(hashMap,
				new NetRequest.RequestListener() {

					@Override
					public void doRequest(final HashMap t) {
						NetUtil.doPostRequest(OtherInformation, t, listener,
								erroeListener, UserDetailParser.class);
					}
				});
	}

	/**
	 * 个人信息修改(User)
	 */
	public static void postOtherPersonalInformation(final String avatar,
			final String nickName, final String label, final String selfhood,
			final Response.Listener<SuperParser> listener,
			final Response.ErrorListener erroeListener) {
		// All four keys are always present, even when a value is null.
		final HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("avatar", avatar);
		hashMap.put("nickName", nickName);
		hashMap.put("label", label);
		hashMap.put("selfhood", selfhood);
		new NetRequest().finishRequsetServerTime(hashMap,
				new NetRequest.RequestListener() {

					@Override
					public void doRequest(final HashMap t) {
						NetUtil.doPostRequest(OtherPersonalInformation, t,
								listener, erroeListener, SuperParser.class);
					}
				});
	}

	/**
	 * 密码修改(User)
	 */
	public static void postOtherPersonalPasswordModify(
			final String oldPassword, final String newPassword,
			final Response.Listener<SuperParser> listener,
			final Response.ErrorListener erroeListener) {
		final HashMap<String, String> hashMap = new HashMap<String, String>();
		// Both passwords go out as lower-case hex MD5 digests, so the plain text never enters the
		// map.
		hashMap.put("oldPassword", new MD5().getMD5ofStr(oldPassword)
				.toLowerCase());
		hashMap.put("newPassword", new MD5().getMD5ofStr(newPassword)
				.toLowerCase());
		new NetRequest().finishRequsetServerTime(hashMap,
				new NetRequest.RequestListener() {

					@Override
					public void doRequest(final HashMap t) {
						NetUtil.doPostRequest(OtherPersonalPasswordModify, t,
								listener, erroeListener, SuperParser.class);
					}
				});
	}

	/**
	 * 意见反馈(User)
	 */
	public static void postOtherFeedback(final String subject,
			final String content, final String contact,
			final Response.Listener<SuperParser> listener,
			final Response.ErrorListener erroeListener) {
		final HashMap<String, String> hashMap = new HashMap<String, String>();
		// The subject argument is sent under the key "title".
		hashMap.put("title", subject);
		hashMap.put("content", content);
		hashMap.put("contact", contact);
		new NetRequest().finishRequsetServerTime(hashMap,
				new NetRequest.RequestListener() {

					@Override
					public void doRequest(final HashMap t) {
						NetUtil.doPostRequest(OtherFeedback, t, listener,
								erroeListener, SuperParser.class);
					}
				});
	}

	/**
	 * 支付密码修改(User)
	 */
	public static void postOtherPersonalPayPasswordModify(
			final String oldPassword, final String newPassword,
			final Response.Listener<SuperParser> listener,
			final Response.ErrorListener erroeListener) {
		final HashMap<String, String> hashMap = new HashMap<String, String>();
		// The pay-password keys are oldPw/newPw, not the oldPassword/newPassword keys used for the
		// login password.
		hashMap.put("oldPw", new MD5().getMD5ofStr(oldPassword).toLowerCase());
		hashMap.put("newPw", new MD5().getMD5ofStr(newPassword).toLowerCase());
		new NetRequest().finishRequsetServerTime(hashMap,
				new NetRequest.RequestListener() {

					@Override
					public void doRequest(final HashMap t) {
						NetUtil.doPostRequest(OtherPersonalPayPasswordModify, t,
								listener, erroeListener, SuperParser.class);
					}
				});
	}

	/**
	 * 支付密码注册(User)，与支付密码修改共用接口
	 */
	public static void postOtherPersonalRegisterPayAccount(String newPassword,
			final Response.Listener<SuperParser> listener,
			final Response.ErrorListener erroeListener) {
		// Registering a pay password posts to the same URL as changing it, but with only newPw and
		// no oldPw key.
		final HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("newPw", new MD5().getMD5ofStr(newPassword).toLowerCase());
		new NetRequest().finishRequsetServerTime(hashMap,
				new NetRequest.RequestListener() {

					@Override
					public void doRequest(final HashMap t) {
						NetUtil.doPostRequest(OtherPersonalPayPasswordModify,
								t, listener, erroeListener, SuperParser.class);
					}
				});
	}
}
