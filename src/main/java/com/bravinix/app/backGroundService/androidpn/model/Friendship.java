/*
 * Serializable friend-relation record that also serves sorted contact lists (sort letters) and
 * selection lists (ISelect). friendId, not the row id, is the identity used by equals and
 * getSelectId, and getName prefers a non-empty nickName over friendName. Integer constants
 * classify the friend's role (friendType) and the relation state (friendStatus).
 */
package com.bravinix.app.backGroundService.androidpn.model;

import android.graphics.Bitmap;

import com.bravinix.app.im.common.ISelect;
import com.bravinix.app.im.contact.myClass.ComparatorInterface;

import java.io.Serializable;
import java.util.Date;

public class Friendship implements Serializable, ComparatorInterface , ISelect{
	private static final long serialVersionUID = -2991642993012331329L;

	/**
	 * Values for friendType; fields not set by a constructor keep the STUDENT default.
	 */
	public static final int STUDENT = 1;
	public static final int TEACHER = 2;
	public static final int SP = 3;
	
	public static final int FRIEND_CONFIRM = 1;//已确认
	public static final int FRIEND_REQUEST = 2;//请求中
	public static final int FRIEND_TOBE = 3;//待确认
	public static final int FRIEND_DEL = 4;//删除
	
	/**
	 * Row id of the relation, separate from friendId; equals ignores it.
	 */
	private long id;

	private long userId;

	private long friendId;

	// 默认空字符串,避免构建对象时判空
	private String friendName = "";

	private int friendStatus;

	/**
	 * 身份，学生身份/教师身份/sp
	 */
	private int friendType = STUDENT;

	private Date gmtCreated;

	private String nickName ="";
	
	private String avatar ="";
	
	//用来显示好友列表分组联系人列表中所使用的
	private String sortLetters = "";
	
	/**
	 * userName is stored as friendName; id and sortLetters keep their defaults.
	 */
	public Friendship(long userId, long friendId, String userName, String nickName, int friendStatus, int friendType,
		 String avatar, Date gmtCreated,Bitmap headBitmap) {						
		super();
		this.friendId = friendId;
		this.friendName = userName;
		this.friendStatus = friendStatus;
		this.friendType = friendType;
		this.avatar = avatar;
		this.gmtCreated = gmtCreated;
		this.userId = userId;
	}
	
	/**
	 * userId is a boxed Long, so passing null throws NullPointerException on unboxing.
	 */
	public Friendship(long id,Long userId, long friendId, String friendName,
			int friendStatus, int friendType, String nickName, String avatar, String sortLetters,
			Date gmtModified) {
		super();
		this.id = id;
		this.userId = userId;
		this.friendId = friendId;
		this.friendName = friendName;
		this.friendStatus = friendStatus;
		this.friendType = friendType;
		this.nickName = nickName;
		this.avatar = avatar;
		this.sortLetters = sortLetters;
		this.gmtCreated = gmtModified;
	}

	public Friendship(long id,Long userId, long friendId, String friendName,
			int friendStatus, int friendType, String nickName, String sortLetters,
			Date gmtModified) {
		super();
		this.id = id;
		this.userId = userId;
		this.friendId = friendId;
		this.friendName = friendName;
		this.friendStatus = friendStatus;
		this.friendType = friendType;
		this.nickName = nickName;
		this.sortLetters = sortLetters;
		this.gmtCreated = gmtModified;
	}
	
	/**
	 * The id argument becomes friendId, fromName becomes friendName and nameSelf becomes nickName;
	 * userId and friendStatus stay 0.
	 */
	public Friendship(long id, String fromName, String nameSelf,String sortLetters,  Date gmtCreated) {
		this.friendId = id;
		this.friendName = fromName;
		this.nickName = nameSelf;
		this.gmtCreated = gmtCreated;
		this.sortLetters = sortLetters;
	}

	public Friendship(long friendId, String userName, String nickName, String avatar, int friendType) {
		super();
		this.friendId = friendId;
		this.friendName = userName;
		this.nickName = nickName;
		this.avatar = avatar;
		this.friendType = friendType;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getFriendId() {
		return friendId;
	}

	public String getFriendName() {
		return friendName;
	}
	
	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public void setFriendId(long friend_id) {
		this.friendId = friend_id;
	}

	public int getFriendStatus() {
		return friendStatus;
	}

	public void setFriendStatus(int friendStatus) {
		this.friendStatus = friendStatus;
	}

	public int getFriendType() {
		return friendType;
	}

	public void setFriendType(int friendType) {
		this.friendType = friendType;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public Date getGmtCreated() {
		return gmtCreated;
	}

	public void setGmtCreated(Date gmtCreated) {
		this.gmtCreated = gmtCreated;
	}
	
	@Override
	public String getSortLetters() {
		return sortLetters;
	}

	@Override
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * Two records with the same friendId are equal whatever their other fields hold.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result;
		if (o instanceof Friendship) {
			Friendship other = (Friendship) o;
			result = (this.friendId == other.getFriendId());
		} else {
			result = super.equals(o);
		}
		return result;
	}

	@Override
	public int hashCode() {
		return Long.getLong("" + friendId, -1).hashCode();
	}

	/**
	 * A null or empty nickName falls back to friendName; for example nickName "" with friendName
	 * "friend2" gives "friend2".
	 */
	@Override
	public String getName() {
		return this.nickName!=null && !this.nickName.equals( "") ? this.nickName : this.friendName;
	}

	@Override
	public String getImage() {
		return avatar;
	}
	
	@Override
	public long getSelectId() {
		// friendId作为唯一指定的ID
		return this.getFriendId();
	}
	
	/**
	 * Selection state for list UIs; no constructor sets it, so it starts false.
	 */
	boolean selected;
	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	@Override
	public boolean isSelected() {
		return selected;
	}
}
