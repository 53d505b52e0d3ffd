/*
 * Gson target for the list of users who share a hometown or middle school with the current user;
 * userTheSame holds what they share.
 */
package com.bravinix.app.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * 老乡 / 中学校友列表的解析类
 * {"code":1,"users":[{"userId":..,"userAvatar":..,"userNickname":..,"userTheSame":..,"userSex":1|2}]}
 */
public class TownmanParser extends SuperParser {
	// 必须名字跟key相同才能解析出来数据
	public List<Info> users = new ArrayList<Info>();

	/**
	 * 单个老乡 / 中学校友
	 */
	public static class Info {
		public long userId;
		// userTheSame：相同之处，如同一个家乡、同一所中学
		public String userAvatar, userNickname, userTheSame;
		// 1为男，2为女
		public Integer userSex;
	}
}
