package com.bravinix.app.parser;

/**
 * 课程详细信息（Courseinfo）的返回。字段为接口的拼音缩写：xkkh 选课课号，kcxz 课程性质，pscj 平时成绩，
 * qmcj 期末成绩，bkcj 补考成绩，xf 学分，jd 绩点。接口不带 code，调用方在 xkkh 存在时置 1。
 * 没有绩点时 jd 保持 Float.MIN_NORMAL（界面据此隐藏绩点）。
 */
public class CourseDetailParser extends SuperParser {

	public String xkkh;
	public String kcxz;
	public String pscj;
	public String qmcj;
	/** 缺省为 ""：界面直接调用 bkcj.equals("") */
	public String bkcj = "";
	public String xf;
	public float jd = Float.MIN_NORMAL;

	public CourseDetailParser() {
	}
}
