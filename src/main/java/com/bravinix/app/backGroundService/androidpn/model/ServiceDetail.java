/*
 * Wraps the detail reply for a service account in a single nested UserDetail. The outer object
 * only holds the reference, and the inner class is a bare bag of eight strings with getters and
 * setters. No field has a default, so every value, including userDetail itself, stays null until
 * the parser or a caller sets it.
 */
package com.bravinix.app.backGroundService.androidpn.model;

import com.bravinix.app.parser.SuperParser;

import java.io.Serializable;

/**
 * Reply of user/User_detail.html for a service account.
 */
public class ServiceDetail extends SuperParser {
	/**
	 * Null when the reply carries no detail, so check it before reading any field.
	 */
	private UserDetail userDetail;

	public ServiceDetail() {
	}

	public UserDetail getUserDetail() {
		return userDetail;
	}

	public void setUserDetail(UserDetail userDetail) {
		this.userDetail = userDetail;
	}

	/**
	 * The account's names, contacts, address, web site, description and avatar path.
	 */
	public static class UserDetail implements Serializable {
		/**
		 * A fixed version number, so a serialized UserDetail reads back under the same class
		 * version.
		 */
		private static final long serialVersionUID = -6017311873000283566L;

		/**
		 * Unlike the "" defaults in ServiceList.Sp, these strings start null, so display code must
		 * check each one before using it.
		 */
		private String nickName;
		private String truename;
		private String phone;
		private String spAddress;
		private String email;
		private String spUrl;
		private String spDesc;
		/**
		 * This holds a path, not an image; loading the image is left to the caller.
		 */
		private String avatar;

		public UserDetail() {
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getTruename() {
			return truename;
		}

		public void setTruename(String truename) {
			this.truename = truename;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getSpAddress() {
			return spAddress;
		}

		public void setSpAddress(String spAddress) {
			this.spAddress = spAddress;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getSpUrl() {
			return spUrl;
		}

		public void setSpUrl(String spUrl) {
			this.spUrl = spUrl;
		}

		public String getSpDesc() {
			return spDesc;
		}

		public void setSpDesc(String spDesc) {
			this.spDesc = spDesc;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
	}
}
