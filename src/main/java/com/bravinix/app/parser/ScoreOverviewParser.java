package com.bravinix.app.parser;

import com.bravinix.app.types.CourseType;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 成绩总览（Theoverview）的返回。division 是未通过的课程；接口不带 code，调用方在 division 存在时
 * 把 code 置 1，所以 division 缺省为 null（不预先初始化）。
 */
public class ScoreOverviewParser extends SuperParser {

	public String avatar;
	public String number;
	public String name;
	/** 总绩点 */
	public float gpa_all;
	/** 本学期绩点 */
	public float gpa_this_semester;
	public ArrayList<CourseType> division;

	public ScoreOverviewParser() {
	}

	/**
	 * 总绩点，保留两位小数，如 3.456 显示 "3.46"。
	 */
	public String getShortAllGPA() {
		return shortGPA(gpa_all);
	}

	/**
	 * 本学期绩点，保留两位小数。
	 */
	public String getShortThisGPA() {
		return shortGPA(gpa_this_semester);
	}

	private static String shortGPA(float gpa) {
		return String.format(Locale.US, "%.2f", gpa);
	}
}
