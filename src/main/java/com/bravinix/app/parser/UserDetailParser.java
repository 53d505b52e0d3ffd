/*
 * Gson target for a user's detail reply, exposing the fields only through getters. user starts as
 * an empty UserDetail, so getUserDetail is non-null even when the reply has no "user" key.
 */
package com.bravinix.app.parser;

/**
 * 用户详细信息的解析类
 * {"code":1,"info":"..","user":{"truename":..,"nickname":..,"sex":"1|2",..}}
 */
public class UserDetailParser extends SuperParser {
	// 必须名字跟key相同才能解析出来数据
	private UserDetail user = new UserDetail();

	public UserDetail getUserDetail() {
		return user;
	}

	/**
	 * 用户信息
	 */
	public static class UserDetail {
		/**
		 * Gson fills these private fields through reflection; each getter returns null for a key
		 * the reply lacks.
		 */
		private String truename, nickname, sex, usernumber, label, phone,
				school, college, klass, avatar, selfhood;

		public String getTruename() {
			return truename;
		}

		public String getNickname() {
			return nickname;
		}

		public String getSex() {
			return sex;
		}

		public String getUsernumber() {
			return usernumber;
		}

		public String getLabel() {
			return label;
		}

		public String getPhone() {
			return phone;
		}

		public String getSchool() {
			return school;
		}

		public String getCollege() {
			return college;
		}

		public String getKlass() {
			return klass;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getSelfhood() {
			return selfhood;
		}
	}
}
