/*
 * Gson target for a page of recommended circles, each with its latest post.
 */
package com.bravinix.app.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 推荐学友圈（Xueyouquan_recommend）的返回：圈子及其最新一条主题。
 */
public class RecommendedGroupsParser extends SuperParser {

	public int pageCount;
	public List<Info> quans = new ArrayList<Info>();

	public RecommendedGroupsParser() {
	}

	public static class Info implements Serializable {
		public long quanId;
		public String quanName;
		public String quanImg;
		public String msgContent;
		public Date msgTime;
		/** 1 为认证（VIP）圈子 */
		public int quanVip;

		public Info() {
		}

		public boolean isVip() {
			// Only 1 counts as VIP; 0, 2 or any other value gives false.
			return quanVip == 1;
		}
	}
}
