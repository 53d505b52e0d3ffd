/*
 * Holds one order's values as public fields: most are strings, while the amount is a long and its
 * type an int.
 */
package com.bravinix.app.parser;

/**
 * 单个订单的解析类
 * @包名: com.bravinix.app.parser
 */
public class UserOrderParser extends SuperParser {
	// 必须名字跟key相同才能解析出来数据
	public String id, destId, userId, orderTitle, orderNote, isDeleted,
			gmtCreated, gmtModified, price, itemCount, orderStatus, attributes;

	public long money;

	public int moneyType;

	@Override
	public String toString() {
		return id + userId + destId + orderTitle + orderNote + money
				+ gmtCreated + gmtModified + isDeleted;
	}
}
