/*
 * Holds the alert choices for one conversation. The pair (id, type) is the key and is fixed at
 * construction, because neither field has a setter. The four flags can be changed through setters
 * that return this, so calls can be chained. equals and hashCode use only the key, so a collection
 * keeps at most one setting per conversation.
 */
package com.bravinix.app.backGroundService.androidpn.model;

import java.io.Serializable;

/**
 * Alert choices for one conversation, keyed by id (user or group) and message type.
 */
public class MsgSetting implements Serializable {
	private static final long serialVersionUID = -4460279290569327126L;

	/**
	 * id and type have no setters, so the key, and with it the hash, stays stable once the object
	 * is in a set or map.
	 */
	private long id;
	private int type;
	private boolean voice = true;
	private boolean vibrate = true;
	private boolean notification = true;
	private boolean inBlacklist = false;

	/**
	 * Default setting: every alert on, not blacklisted.
	 */
	public MsgSetting(long id, int type) {
		this.id = id;
		this.type = type;
	}

	public MsgSetting(long id, int type, boolean voice, boolean vibrate, boolean notification, boolean inBlacklist) {
		this.id = id;
		this.type = type;
		this.voice = voice;
		this.vibrate = vibrate;
		this.notification = notification;
		this.inBlacklist = inBlacklist;
	}

	public long getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public boolean isVoice() {
		return voice;
	}

	/**
	 * Returns this so calls chain; for example, new MsgSetting(3,
	 * 7).setVoice(false).setVibrate(false) gives one object with both alerts off.
	 */
	public MsgSetting setVoice(boolean voice) {
		this.voice = voice;
		return this;
	}

	public boolean isVibrate() {
		return vibrate;
	}

	public MsgSetting setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
		return this;
	}

	public boolean isNotification() {
		return notification;
	}

	public MsgSetting setNotification(boolean notification) {
		this.notification = notification;
		return this;
	}

	public boolean isInBlacklist() {
		return inBlacklist;
	}

	public MsgSetting setInBlacklist(boolean inBlacklist) {
		this.inBlacklist = inBlacklist;
		return this;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof MsgSetting)) {
			return false;
		}
		MsgSetting other = (MsgSetting) o;
		// Two settings with equal keys are equal even when their flags differ, so replacing one in
		// a set needs a remove first.
		return id == other.id && type == other.type;
	}

	@Override
	public int hashCode() {
		// Combines the folded id and the type; for example, id 3 and type 7 give 3*31+7 = 100.
		return (int) (id ^ (id >>> 32)) * 31 + type;
	}
}
