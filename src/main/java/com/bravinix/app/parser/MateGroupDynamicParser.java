/*
 * Gson target for a page of circle posts, plus the display data worked out for each post. addAll
 * runs setImgList and setReportTimeString on each incoming Info before appending it to quanMsgs,
 * so pages must be merged through addAll for imgList and reportTimeString to be filled. Praise
 * users are compared by userId, which lets addPraiseUser and removePraiseUser work with User
 * objects built locally.
 */
package com.bravinix.app.parser;

import com.bravinix.app.utils.DateFormatUtils;
import com.bravinix.app.utils.imuuploadimage.NetImg;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 学友圈动态（Xueyouquan_dynamic）的返回：分页的主题列表。
 */
public class MateGroupDynamicParser extends SuperParser {

	public Integer pageCount = 0;
	public List<Info> quanMsgs = new ArrayList<Info>();

	public MateGroupDynamicParser() {
	}

	/**
	 * 追加一页主题，并算好每条的图片列表和发表时间文字。
	 */
	public void addAll(List<Info> infos) {
		// A null page leaves quanMsgs unchanged.
		if (infos == null)
			return;
		for (Info info : infos) {
			info.setImgList();
			info.setReportTimeString();
			quanMsgs.add(info);
		}
	}

	/**
	 * 一条主题。
	 */
	public static class Info implements Serializable {
		public long msgId;
		public long userId;
		public String userAvatar;
		public String userNickname;
		public String msgContent;
		/** 图片地址，以 ";" 分隔 */
		public String msgImgList;
		public Date msgTime;
		public int msgCommentCount;
		public List<User> praiseUsers = new ArrayList<User>();

		public String msgFromType;
		public String msgFromName;
		public String msgFromId;
		public String msgActionName;
		public String msgExtra;

		/** 由 msgImgList 拆出的图片地址（setImgList 计算） */
		public List<String> imgList = new ArrayList<String>();
		/** 发表时间的显示文字（setReportTimeString 计算） */
		public String reportTimeString = "";

		public Info() {
		}

		/**
		 * 拆分 msgImgList。服务器给的相对路径补上图片域名；本机上存在的文件路径（刚发表、尚未上传的图片）
		 * 原样保留，由本地加载。
		 */
		public void setImgList() {
			if (imgList == null)
				imgList = new ArrayList<String>();
			// The list is cleared first, so calling setImgList again rebuilds it instead of
			// appending duplicates.
			imgList.clear();
			if (msgImgList == null || msgImgList.trim().equals(""))
				return;
			// Example: " p/1.jpg;;" yields one entry, p/1.jpg passed through NetImg.addDomain;
			// blank pieces are skipped.
			for (String s : msgImgList.split(";")) {
				s = s.trim();
				if (s.equals(""))
					continue;
				// Entries starting with "http" are already absolute and existing files are local
				// images, so both are kept as they are.
				if (s.startsWith("http") || new File(s).exists()) {
					imgList.add(s);
				} else {
					imgList.add(NetImg.addDomain(s));
				}
			}
		}

		public void setReportTimeString() {
			reportTimeString = DateFormatUtils.getFormattedDate(msgTime);
		}

		/**
		 * 点赞者昵称，以 "，" 分隔。
		 */
		public String getReviewsString() {
			StringBuilder sb = new StringBuilder();
			if (praiseUsers != null) {
				for (User u : praiseUsers) {
					// The separator goes only between names. [A, null, B] gives "A，，B", because a
					// null nickname still takes a slot.
					if (sb.length() > 0)
						sb.append("，");
					sb.append(u.userNickname == null ? "" : u.userNickname);
				}
			}
			return sb.toString();
		}

		public void addPraiseUser(User user) {
			if (praiseUsers == null)
				praiseUsers = new ArrayList<User>();
			// contains uses User.equals, so a second user with the same id is not added.
			if (!praiseUsers.contains(user))
				praiseUsers.add(user);
		}

		public void removePraiseUser(User user) {
			if (praiseUsers != null)
				praiseUsers.remove(user);
		}

		/**
		 * 点赞的用户。两个 User 只要 id 相同即相等（昵称不参与比较）。
		 */
		public static class User implements Serializable {
			public Long userId;
			public String userNickname;

			public User() {
			}

			public User(Long userId, String userNickname) {
				this.userId = userId;
				this.userNickname = userNickname;
			}

			@Override
			public boolean equals(Object o) {
				if (this == o)
					return true;
				if (!(o instanceof User))
					return false;
				User other = (User) o;
				// Two users whose ids are both null count as equal.
				return userId == null ? other.userId == null : userId.equals(other.userId);
			}

			@Override
			public int hashCode() {
				return userId == null ? 0 : userId.hashCode();
			}
		}
	}
}
