package com.bravinix.app.backGroundService.androidpn.model;

import com.bravinix.app.data.Service;

import java.io.Serializable;
import java.util.Date;

/**
 * One IM message, as pushed in an XMPP body, listed by msg/List.html and stored in the
 * messages/news tables. content is the JSON text of a MsgJson. The fields after gmtCreated are
 * local state only.
 */
public class Msg implements Serializable {
	private static final long serialVersionUID = 5323707392580420934L;

	/**
	 * Server id; "" until the server has answered, so trimming never fails.
	 */
	private String id = "";
	private int messageType;
	private String fromName = "";
	private long fromId;
	private long toId;
	private long groupId;
	private String title = "";
	private int contentType;
	private String content = "";
	private Date gmtCreated;

	/**
	 * Row id in the local chat table.
	 */
	private long _id;
	/**
	 * true: sent or received; false: sending failed.
	 */
	private boolean status = true;
	private boolean readed;
	private boolean listened;
	/**
	 * 1 when the message is being sent again, so the duplicate check lets it through.
	 */
	private int reSend;
	private Notifier notifier;

	public Msg() {
	}

	public Msg(long _id, String id, int messageType, String fromName, long fromId, long toId, long groupId,
			String title, int contentType, String content, Date gmtCreated, boolean status, boolean listened) {
		this._id = _id;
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
		this.listened = listened;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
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

	public void setFromId(long fromId) {
		this.fromId = fromId;
	}

	public long getToId() {
		return toId;
	}

	public void setToId(long toId) {
		this.toId = toId;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getGmtCreated() {
		return gmtCreated;
	}

	public void setGmtCreated(Date gmtCreated) {
		this.gmtCreated = gmtCreated;
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public boolean isReaded() {
		return readed;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}

	public boolean isListened() {
		return listened;
	}

	public void setListened(boolean listened) {
		this.listened = listened;
	}

	public int getReSend() {
		return reSend;
	}

	public void setReSend(int reSend) {
		this.reSend = reSend;
	}

	public Notifier getNotifier() {
		return notifier;
	}

	public void setNotifier(Notifier notifier) {
		this.notifier = notifier;
	}

	/**
	 * The conversation this message belongs to: the group for type 7, otherwise the other user.
	 * Message settings are keyed by it.
	 */
	public long getUniId() {
		if (messageType == 7) {
			return groupId;
		}
		return fromId == Service.imId ? toId : fromId;
	}

	/**
	 * Two messages of a type are the same when they share a local row id; when one of them is not
	 * stored (row id 0), when they share a server id.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Msg)) {
			return false;
		}
		Msg other = (Msg) o;
		if (messageType != other.messageType) {
			return false;
		}
		if (_id != 0 && other._id != 0) {
			return _id == other._id;
		}
		// e.g. a message that came a second time (by push and by the pull) and was not stored again
		return id != null && !id.trim().equals("") && id.equals(other.id);
	}

	@Override
	public int hashCode() {
		return messageType;
	}

	@Override
	public String toString() {
		return "Msg{_id=" + _id + ", id=" + id + ", messageType=" + messageType + ", fromId=" + fromId
				+ ", toId=" + toId + ", groupId=" + groupId + ", contentType=" + contentType
				+ ", content=" + content + ", gmtCreated=" + gmtCreated + "}";
	}

	/**
	 * Sound and vibrate choice for the status-bar notification of this message.
	 */
	public class Notifier implements Serializable {
		private static final long serialVersionUID = -1383264402412278385L;
		private boolean sound;
		private boolean vibrate;

		public Notifier(boolean sound, boolean vibrate) {
			this.sound = sound;
			this.vibrate = vibrate;
		}

		public boolean isSound() {
			return sound;
		}

		public boolean isVibrate() {
			return vibrate;
		}
	}
}
