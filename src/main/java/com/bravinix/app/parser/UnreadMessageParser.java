/*
 * Gson target for circle notices. Each Notice points at its post and circle by id and carries
 * readStatus, 0 for unread and 1 for read.
 */
package com.bravinix.app.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 学友圈通知（Xueyouquan_notice）的返回：别人对我的主题或评论的回复、点赞等。
 */
public class UnreadMessageParser extends SuperParser {

	public List<Notice> notices = new ArrayList<Notice>();

	public UnreadMessageParser() {
	}

	public static class Notice implements Serializable {
		public Long noticeId;
		public Long msgId;
		public Long quanId;
		public String quanName;
		public Long userId;
		public String userNickname;
		public String userAvatar;
		public String content;
		public Date noticeTime;
		/** 0 未读，1 已读 */
		public int readStatus;

		public Notice() {
		}
	}
}
