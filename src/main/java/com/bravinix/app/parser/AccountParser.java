package com.bravinix.app.parser;

/**
 * 支付账户余额的解析类
 * code 1: {"coin":{"coin":long}}; code 3 (还未开通支付账户): {"info":..,"initCoin":{"desc":..}}
 */
public class AccountParser extends SuperParser {
	// 必须名字跟key相同才能解析出来数据
	public Coin coin;
	public InitCoin initCoin;

	/**
	 * 账户余额（U币）
	 */
	public static class Coin {
		public long coin;
	}

	/**
	 * 未开通支付账户时的开通提示
	 */
	public static class InitCoin {
		public String desc;
	}
}
