/*
 * Holds a user's basic profile as public strings with no logic.
 */
package com.bravinix.app.types;

/**
 * 用户基本资料，字段与"user_info"中保存的键对应
 */
public class OtherPersonalDataType {
	public String truename, nickName, sex, usernumber, label, phone, school,
			college, klass, selfhood, avatar;
}
