/*
 * Holds a user search reply as a list of its own nested User type, which is a separate class from
 * ClassmateList.User even though the simple name is the same. Code that uses both must qualify one
 * of them. Fields have no defaults and stay null, or 0 for the id, until set.
 */
package com.bravinix.app.backGroundService.androidpn.model;

import com.bravinix.app.parser.SuperParser;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of user/User_search.html. It travels between screens as a Serializable extra.
 */
public class UserSearchResult extends SuperParser {
	/**
	 * Keeping this value fixed lets a serialized reply, passed as an extra, read back under the
	 * same class version.
	 */
	private static final long serialVersionUID = 1766345935170390441L;

	/**
	 * Null until set, rather than empty, when no list has been stored.
	 */
	private List<User> users;

	public UserSearchResult() {
	}

	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}

	/**
	 * One user found: id, avatar path, nickname and student/staff number.
	 */
	public static class User implements Serializable {
		private static final long serialVersionUID = -2231993164012587406L;

		private long userId;
		private String userAvatar;
		private String userNickname;
		/**
		 * Kept as a String, so any leading zeros stay as they are.
		 */
		private String userNumber;

		public User() {
		}

		public long getUserId() {
			return userId;
		}

		public void setUserId(long userId) {
			this.userId = userId;
		}

		public String getUserAvatar() {
			return userAvatar;
		}

		public void setUserAvatar(String userAvatar) {
			this.userAvatar = userAvatar;
		}

		public String getUserNickname() {
			return userNickname;
		}

		public void setUserNickname(String userNickname) {
			this.userNickname = userNickname;
		}

		public String getUserNumber() {
			return userNumber;
		}

		public void setUserNumber(String userNumber) {
			this.userNumber = userNumber;
		}
	}
}
