/*
 * Gson target for a page of comments related to the user. Each Review carries both the comment and
 * the content of the post it belongs to.
 */
package com.bravinix.app.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 与我相关的评论（Comment_correlation）的返回：分页的评论列表。
 */
public class MyReviewsParser extends SuperParser {

	/**
	 * Stays 0 when the reply omits it.
	 */
	public int pageCount;
	public List<Review> comments = new ArrayList<Review>();

	public MyReviewsParser() {
	}

	public static class Review implements Serializable {
		public Long commentId;
		public Long msgId;
		public Long commentUserId;
		public String commentUserNickname;
		public String commentUserAvatar;
		public String commentContent;
		public Date commentTime;
		/** 被评论主题的内容 */
		public String msgContent;

		public Review() {
		}
	}
}
