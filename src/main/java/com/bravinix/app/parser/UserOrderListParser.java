/*
 * Holds one page of orders, with the list and its paging numbers kept in a nested data object. The
 * paging numbers are stored as strings and turned into int each time a getter is called.
 */
package com.bravinix.app.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户订单列表的包装类
 * @包名: com.bravinix.app.parser
 */
public class UserOrderListParser extends SuperParser {
	// 必须名字跟key相同才能解析出来数据
	private UserOrderListDataParser orders;

	// 返回userorder列表的接口
	public List<UserOrderParser> getUserOrderList() {
		// Returns the inner list itself, not a copy, so a caller's changes show in this object.
		return orders.list;
	}

	// 下面的get方法就是获取相应信息的方法
	public int getTotalCount() {
		// Each call parses the stored string again: "25" gives 25, while a missing or non-numeric
		// value throws NumberFormatException.
		return Integer.valueOf(orders.totalCount);

	}

	public int getPageSize() {
		return Integer.valueOf(orders.pageSize);
	}

	public int getPageNo() {
		return Integer.valueOf(orders.pageNo);
	}
	/**
	 * 数据内部类
	 */
	@SuppressWarnings("unused")
	private class UserOrderListDataParser {
		String totalCount, pageSize, pageNo;
		List<UserOrderParser> list = new ArrayList<UserOrderParser>();

		@Override
		public String toString() {
			return "totalCount:" + totalCount + pageSize + pageNo + "List: "
					+ list.toString();
		}
	}
}
