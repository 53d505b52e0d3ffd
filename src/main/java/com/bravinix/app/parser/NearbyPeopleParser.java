/*
 * Gson target for the nearby-users list; each Info formats its own distance.
 */
package com.bravinix.app.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近校友列表的解析类
 * {"code":1,"users":[{"userId":..,"userAvatar":..,"userNickname":..,"userSelfhood":..,"userSex":1|2,"distance":米}]}
 */
public class NearbyPeopleParser extends SuperParser {
	// 必须名字跟key相同才能解析出来数据
	public List<Info> users = new ArrayList<Info>();

	/**
	 * 单个附近校友
	 */
	public static class Info {
		public long userId;
		public String userAvatar, userNickname, userSelfhood;
		// 1为男，2为女
		public Integer userSex;
		// 与当前位置的距离，单位：米
		public Double distance;

		/**
		 * 距离的显示文字：一千米以内以米计，否则以千米计（保留一位小数）
		 */
		public String getDistance() {
			// distance is a boxed Double, so an absent value can be told apart from zero.
			if (distance == null) {
				return "";
			}
			// Examples: 356.4 gives "356米", 2560 gives "2.6千米", and a null distance gives an empty
			// string.
			if (distance < 1000) {
				return Math.round(distance) + "米";
			}
			return String.format("%.1f千米", distance / 1000);
		}
	}
}
