/*
 * Group member record used by selection lists. userId alone is the identity for equals, hashCode
 * and getSelectId, and getName returns groupNick. One constructor builds a member from a
 * Friendship, taking the friend's remark name as the group nickname when there is one.
 */
package com.bravinix.app.backGroundService.androidpn.model;

import com.bravinix.app.data.Constants;
import com.bravinix.app.im.common.ISelect;

import java.io.Serializable;

/*
 * 群内活动人员的记录
 */
public class GroupMember implements ISelect, Serializable {
	public static final int HOLDER = 1;		// 持有者
	public static final int ADMINS = 2;		// 管理员
	public static final int MEMBERS = 3;	// 成员
		
	long id;
	long userId;
	String groupNick;
	int groupRole; 		// 群内角色,1-群主，2群管理员，3群成员
	long groupId;
	String avatar;
	/**
	 * Defaults to Constants.NOT_DELETE, narrowed through shortValue() to an int.
	 */
	int isDeleted = Constants.NOT_DELETE.shortValue();

	/**
	 * Sets id to -1 rather than a stored row id, and uses the friend's friendId as userId.
	 */
	public GroupMember(Friendship friendship, long groupId, int groupRole) {
		super();
		this.id = -1;
		this.userId = friendship.getFriendId();
		//如果有备注则用备注作为群昵称
		if (friendship.getNickName()==null || friendship.getNickName().equals("")) {
			this.groupNick = friendship.getFriendName();
		} else {
			this.groupNick = friendship.getNickName();
		}
		this.groupRole = groupRole;
		this.groupId = groupId;
		this.avatar = friendship.getAvatar();
	}


	public GroupMember() {
		super();
	}

	public GroupMember(long id, long userId, String groupNick, int groupRole, long groupId,
			String avatar) {
		super();
		this.id = id;
		this.userId = userId;
		this.groupNick = groupNick;
		this.groupRole = groupRole;
		this.groupId = groupId;
		this.avatar = avatar;
	}

	/**
	 * groupRole and groupId stay 0, which matches none of HOLDER, ADMINS or MEMBERS.
	 */
	public GroupMember(long id, long userId, String groupNick, String avatar) {
		super();
		this.id = id;
		this.userId = userId;
		this.groupNick = groupNick;
		this.avatar = avatar;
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

	public String getGroupNick() {
		return groupNick;
	}

	public void setGroupNick(String groupNick) {
		this.groupNick = groupNick;
	}

	public int getGroupRole() {
		return groupRole;
	}

	public void setGroupRole(int groupRole) {
		this.groupRole = groupRole;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
	public int getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}

	@Override
	public boolean equals(Object o) {
		boolean result;
		if (o instanceof GroupMember) {
			GroupMember oChannelPeople = (GroupMember) o;
			result = (this.userId == oChannelPeople.getUserId());
		} else {
			result = super.equals(o);
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit userId the way Long.hashCode does, consistent with equals on userId.
		return (int) (userId ^ (userId >>> 32));
	}

	@Override
	public String getName() {
		return groupNick;
	}

	@Override
	public String getImage() {
		return avatar;
	}

	@Override
	public long getSelectId() {
		// userId作为唯一指定的ID
		return userId;
	}
	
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
