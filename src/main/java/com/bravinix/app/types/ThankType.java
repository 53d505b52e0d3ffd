/*
 * Immutable holder of a title, body text and picture URL, set once in the constructor and read
 * through getters.
 */
package com.bravinix.app.types;

/**
 * 栏目内容（致谢、关于本应用）中的一条
 */
public class ThankType {
	private String thanktitle;
	private String thankcontent;
	private String picUrl;

	public ThankType(String thanktitle, String thankcontent, String picUrl) {
		this.thanktitle = thanktitle;
		this.thankcontent = thankcontent;
		this.picUrl = picUrl;
	}

	public String getThanktitle() {
		return thanktitle;
	}

	public String getThankcontent() {
		return thankcontent;
	}

	public String getPicUrl() {
		return picUrl;
	}
}
