/*
 * Sends POST requests for the payment account balance and for creating an order. Each method fills
 * a parameter map and passes it to a NetRequest finish step. The step's callback posts the map
 * with NetUtil.doPostRequest, which hands the reply, parsed into the given parser class, to
 * listener or erroeListener.
 */
package com.bravinix.app.net;

import com.android.volley.Response;
import com.bravinix.app.parser.AccountParser;
import com.bravinix.app.parser.UserOrderParser;

import java.util.HashMap;

/**
 * 交易（支付账户、订单）的网络请求接口
 */
public class TradeNetRequest extends NetRequest {

	// 支付账户余额
	private static final String Account = "http://api.campusapp.example:80/imu-server/webapp/trade/Account.html";
	// 创建订单
	private static final String OrderAdd = "http://api.campusapp.example:80/imu-server/webapp/trade/Order_add.html";

	/**
	 * 获取支付账户余额(Account)：code 1 时返回coin；code 3 表示还未开通支付账户，返回initCoin
	 */
	public static void getAccount(final Response.Listener<AccountParser> listener,
			final Response.ErrorListener erroeListener) {
		// The map starts empty because the account request has no parameters of its own.
		final HashMap<String, String> hashMap = new HashMap<String, String>();
		new NetRequest().finishRequsetLocalTime(hashMap,
				new NetRequest.RequestListener() {

					@Override
					public void doRequest(final HashMap t) {
						NetUtil.doPostRequest(Account, t, listener,
								erroeListener, AccountParser.class);
					}
				});
	}

	/**
	 * 创建订单(Order)，返回新订单（未支付，orderStatus为"2"）
	 *
	 * @param spId  商品提供方的标识符
	 * @param title 订单标题
	 * @param note  订单备注
	 * @param count 数量
	 * @param price 单价，单位：分
	 * @param attr  订单属性（如套餐有效期）
	 */
	public static void addOrder(String spId, String title, String note,
			int count, long price, String attr,
			final Response.Listener<UserOrderParser> listener,
			final Response.ErrorListener erroeListener) {
		final HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("spId", spId);
		hashMap.put("title", title);
		hashMap.put("note", note);
		// Numbers are sent as decimal strings: count 2 and price 1500 (fen) become "2" and "1500".
		hashMap.put("count", count + "");
		hashMap.put("price", price + "");
		hashMap.put("attr", attr);
		// Unlike getAccount, the order request goes through the server-time finish step.
		new NetRequest().finishRequsetServerTime(hashMap,
				new NetRequest.RequestListener() {

					@Override
					public void doRequest(final HashMap t) {
						NetUtil.doPostRequest(OrderAdd, t, listener,
								erroeListener, UserOrderParser.class);
					}
				});
	}
}
