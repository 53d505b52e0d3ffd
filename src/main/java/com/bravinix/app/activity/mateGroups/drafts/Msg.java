/*
 * Data for one draft, stored as JSON by DraftsUtils and rebuilt from it. The two short
 * constructors fix the type: six arguments make a review, four make a theme. The review
 * constructor stores its title in quanName, which getGroup then shows.
 */
package com.bravinix.app.activity.mateGroups.drafts;

import java.io.Serializable;

public class Msg implements Serializable {
	// 1表示主题、2表示评论
	public Integer type;
	public Long msgId;
	public Long commentUsrId;
	public Long commentId;
	public String content;
	public String commentUsr;
	public String quanId;
	public String quanName;
	public String imgList;

	/**
	 * These fields are filled only by the fourteen-argument constructor; the other constructors
	 * leave them null.
	 */
	public String fromName;
	public String fromId;
	public String fromType;
	public String actionName;
	public String extra;

	public Msg(Integer type, Long msgId, Long commentUsrId, Long commentId, String content, String commentUsr, String quanId, String quanName, String imgList) {
		this.type = type;
		this.msgId = msgId;
		this.commentUsrId = commentUsrId;
		this.commentId = commentId;
		this.content = content;
		this.commentUsr = commentUsr;
		this.quanId = quanId;
		this.quanName = quanName;
		this.imgList = imgList;
	}

	public Msg(Integer type, Long msgId, Long commentUsrId, Long commentId, String content, String commentUsr, String quanId, String quanName, String imgList, String fromId, String fromType, String actionName, String extra, String fromName) {
		this.type = type;
		this.msgId = msgId;
		this.commentUsrId = commentUsrId;
		this.commentId = commentId;
		this.content = content;
		this.commentUsr = commentUsr;
		this.quanId = quanId;
		this.quanName = quanName;
		this.imgList = imgList;
		this.fromId = fromId;
		this.fromType = fromType;
		this.actionName = actionName;
		this.extra = extra;
		this.fromName = fromName;
	}

	/**
	 * quanId stays null, and the title goes into quanName. The reply target's id is passed last
	 * here but stored as the third field.
	 */
	public Msg(Long msgId, Long commentId, String content, String comment_usr, Long comment_usr_id, String title) {
		this(DraftsUtils.REVIEW, msgId, comment_usr_id,
				commentId, content, comment_usr, null, title, null);
	}

	/**
	 * Argument order (quanId, imgList, content, quanName) differs from the field order, so call
	 * sites must follow this signature.
	 */
	public Msg(String quanId, String imgList, String content, String quanName) {
		this(DraftsUtils.THEME, null, null, null, content, null,
				quanId, quanName, imgList);
	}

}
