package com.bravinix.app.parser;

import com.bravinix.app.types.CourseType;

import java.util.ArrayList;

/**
 * 某学期成绩列表（UserCJ）的返回：{"list":[CourseType...]}。调用方以 list 为 null 判断失败，
 * 所以 list 不预先初始化。
 */
public class CourseParser extends SuperParser {

	public ArrayList<CourseType> list;

	public CourseParser() {
	}
}
