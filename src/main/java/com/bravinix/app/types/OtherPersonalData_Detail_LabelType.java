/*
 * Plain holder of two public strings with no logic.
 */
package com.bravinix.app.types;

/**
 * 一个兴趣标签：标签id与名称
 */
public class OtherPersonalData_Detail_LabelType {
	public String interestid;
	public String interestName;
}
