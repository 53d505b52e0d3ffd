/*
 * Gson target for a circle's detail reply: the circle data in Detail, the caller's relationship
 * code, and the members. The fields start non-null, so a reply that lacks them still gives empty
 * values.
 */
package com.bravinix.app.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 学友圈详情（Xueyouquan_detail）的返回：圈子资料、当前用户与圈子的关系和成员列表。
 * userRelationshiop：0 未加入，1 创建者，2 成员。
 */
public class GroupsInfoParser extends SuperParser {

	public static final short UNJOINED = 0;
	public static final short CREATOR = 1;
	public static final short MEMBER = 2;

	public Detail xuanyouquanDetail = new Detail();
	/**
	 * Defaults to 0 (UNJOINED) when the reply omits it.
	 */
	public short userRelationshiop;
	public List<Member> quanUsers = new ArrayList<Member>();

	public GroupsInfoParser() {
	}

	public boolean isUnJoined() {
		// Any value other than 1 or 2 counts as not joined, for example 0 or 3.
		return userRelationshiop != CREATOR && userRelationshiop != MEMBER;
	}

	public boolean isCreator() {
		return userRelationshiop == CREATOR;
	}

	public static class Detail implements Serializable {
		public Long quanId;
		public String quanName;
		public String quanImg;
		public String quanDesc;
		/** 标签，以 "/;" 结尾分隔，如 "a/;b/;" */
		public String categoryType;
		/** "1" 为隐藏圈子 */
		public String hide;
		/** 官方圈子不能添加或移除成员 */
		public boolean official;

		public Detail() {
		}
	}

	public static class Member implements Serializable {
		public Long userId;
		public String userNickname;
		public String userAvatar;

		public Member() {
		}
	}
}
