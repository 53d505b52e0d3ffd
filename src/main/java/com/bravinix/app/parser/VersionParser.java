/*
 * Holds version details sent by the server; the constructor sets must to 0 and starts banList
 * empty, so neither is left unset.
 */
package com.bravinix.app.parser;

import java.util.ArrayList;

/**
 * 存放版本信息的类
 * 
 * @包名: com.bravinix.app.parser
 */
public class VersionParser extends SuperParser {
	// 服务器端给出的最新版本号
	public int version;
	// 版本名称
	public String versionName;
	public ArrayList<Integer> banList;
	public String downloadUrl, introduce;
	public int must;

	public VersionParser() {
		must = 0;
		banList = new ArrayList<Integer>();
	}
}
