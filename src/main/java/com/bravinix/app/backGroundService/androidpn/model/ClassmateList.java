/*
 * Holds the classmate reply as a two-level tree: the outer object keeps a list of Classmate
 * entries, one per unit, and each Classmate keeps its list of User entries. Every member is a
 * plain getter or setter, and each setter stores the reference it is given, not a copy. All fields
 * start null until the parser or a caller sets them. User adds a sort key that ComparatorInterface
 * reads and writes through its two overrides.
 */
package com.bravinix.app.backGroundService.androidpn.model;

import com.bravinix.app.im.contact.myClass.ComparatorInterface;
import com.bravinix.app.parser.SuperParser;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of user/User_classmate.html: the user's classes with their members. It travels between
 * screens as a Serializable extra.
 */
public class ClassmateList extends SuperParser {
	/**
	 * Keeping this value fixed lets a serialized copy read back as the same class version;
	 * changing it makes copies serialized earlier unreadable.
	 */
	private static final long serialVersionUID = -8011567417683337213L;

	/**
	 * Null until set, so check it before iterating; the list handed to setClassmate is kept as it
	 * is, so later changes to it show here.
	 */
	private List<Classmate> classmate;

	public ClassmateList() {
	}

	public List<Classmate> getClassmate() {
		return classmate;
	}

	public void setClassmate(List<Classmate> classmate) {
		this.classmate = classmate;
	}

	/**
	 * One class (unit) and its members.
	 */
	public static class Classmate implements Serializable {
		private static final long serialVersionUID = 4016981101233924795L;

		private String unitName;
		/**
		 * Null until set, so a unit can come back with no member list at all, not just an empty
		 * one.
		 */
		private List<User> users;

		public Classmate() {
		}

		public String getUnitName() {
			return unitName;
		}

		public void setUnitName(String unitName) {
			this.unitName = unitName;
		}

		public List<User> getUsers() {
			return users;
		}

		public void setUsers(List<User> users) {
			this.users = users;
		}
	}

	/**
	 * One classmate. sortLetters stays null until the list screen fills it from the pinyin of the
	 * nickname.
	 */
	public static class User implements ComparatorInterface, Serializable {
		private static final long serialVersionUID = 6903937745025581062L;

		/**
		 * Defaults to 0 when the reply has no id.
		 */
		private long userId;
		private String userNickname;
		private String userAvatar;
		private String sortLetters;

		public User() {
		}

		public long getUserId() {
			return userId;
		}

		public void setUserId(long userId) {
			this.userId = userId;
		}

		public String getUserNickname() {
			return userNickname;
		}

		public void setUserNickname(String userNickname) {
			this.userNickname = userNickname;
		}

		public String getUserAvatar() {
			return userAvatar;
		}

		public void setUserAvatar(String userAvatar) {
			this.userAvatar = userAvatar;
		}

		/**
		 * Returns exactly what setSortLetters stored, with no change to case or length.
		 */
		@Override
		public String getSortLetters() {
			return sortLetters;
		}

		@Override
		public void setSortLetters(String sortLetters) {
			this.sortLetters = sortLetters;
		}
	}
}
