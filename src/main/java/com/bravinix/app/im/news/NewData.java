package com.bravinix.app.im.news;

import java.io.Serializable;
import java.util.Date;

/**
 * One row of the news table: the latest message of a conversation or notice source. content is
 * the display text (for example "[图片]"), not the message JSON.
 */
public class NewData implements Serializable {
	private static final long serialVersionUID = -1794522738802718390L;

	private String id;
	private int messageType;
	private String fromName;
	private long fromId;
	private long toId;
	private long groupId;
	private String title;
	private int contentType;
	private String content;
	private Date gmtCreated;
	/**
	 * false when the last message failed to send.
	 */
	private boolean status;

	public NewData(String id, int messageType, String fromName, long fromId, long toId, long groupId,
			String title, int contentType, String content, Date gmtCreated, boolean status) {
		this.id = id;
		this.messageType = messageType;
		this.fromName = fromName;
		this.fromId = fromId;
		this.toId = toId;
		this.groupId = groupId;
		this.title = title;
		this.contentType = contentType;
		this.content = content;
		this.gmtCreated = gmtCreated;
		this.status = status;
	}

	public int getMessageType() {
		return messageType;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public long getFromId() {
		return fromId;
	}

	public long getToId() {
		return toId;
	}

	public long getGroupId() {
		return groupId;
	}

	public String getTitle() {
		return title;
	}

	public int getContentType() {
		return contentType;
	}

	public String getContent() {
		return content;
	}

	public Date getGmtCreated() {
		return gmtCreated;
	}

	public boolean isStatus() {
		return status;
	}
}
