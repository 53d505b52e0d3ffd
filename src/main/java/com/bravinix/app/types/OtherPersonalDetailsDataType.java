/*
 * Immutable holder of seven profile strings, set once in the constructor.
 */
package com.bravinix.app.types;

/**
 * 用户详细资料：家乡、班级、学院、年级、标签、类型、QQ
 */
public class OtherPersonalDetailsDataType {
	private String hometown, klass, college, grade, label, type, qq;

	public OtherPersonalDetailsDataType(String hometown, String klass,
			String college, String grade, String label, String type, String qq) {
		this.hometown = hometown;
		this.klass = klass;
		this.college = college;
		this.grade = grade;
		this.label = label;
		this.type = type;
		this.qq = qq;
	}

	/**
	 * @return {家乡, 班级, 学院, 年级, 标签, 类型, QQ}
	 */
	public String[] getPersonalData() {
		// A new array on each call in a fixed order, so callers read fields by index.
		return new String[] { hometown, klass, college, grade, label, type, qq };
	}
}
