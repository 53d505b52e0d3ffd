package com.bravinix.app.parser;

/**
 * Reply of the login request:
 * {"code":1,"info":"...","sid":"...","user":{"id":1001,"truename":"...","username":"...",...}}.
 * <p>
 * user.id is the user id, which is also the IM id. The user fields are stored as they come in the
 * "user_info" preferences under the same names, where the rest of the app reads them.
 */
public class LoginParser extends SuperParser {

	private static final long serialVersionUID = 1L;

	/** 会话id, sent back as the "sid" cookie */
	public String sid;
	/** 登录用户的资料 */
	public User user;

	public static class User implements java.io.Serializable {

		private static final long serialVersionUID = 1L;

		/** 用户id (也是IM的id) */
		public long id;
		/** 真实姓名 */
		public String truename;
		/** 登录名 */
		public String username;
		/** 昵称 */
		public String nickName;
		/** 学号对应的pid */
		public String pid;
		/** 学号 */
		public String usernumber;
		/** 头像地址 (path on the static host) */
		public String avatar;
		/** 性别 "1"男 "2"女 */
		public String sex;
		/** 标签 */
		public String label;
		/** 手机号 */
		public String phone;
		/** 学校 */
		public String school;
		/** 学院 */
		public String college;
		/** 班级 */
		public String klass;
		/** 个性签名 */
		public String selfhood;
		/** 年级 */
		public String grade;
	}
}
