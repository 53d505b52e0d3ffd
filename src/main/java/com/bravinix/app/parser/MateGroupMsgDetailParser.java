/*
 * Gson target for one post's detail, plus the clickable texts shown with it. setPraiseUsers turns
 * praiseUsers into a comma-separated nickname text, and getReviewString builds the commenter line.
 * Both go through appendUser, whose spans open the profile screen for that user id. The praise
 * text is cached, so addPraiseUser and removePraiseUser rebuild it after each change, and
 * getPraiseUserString returns "" until setPraiseUsers has run.
 */
package com.bravinix.app.parser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bravinix.app.activity.setting.OtherPersonalData_OthersShow;
import com.bravinix.app.utils.DateFormatUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 主题详情（Xueyouquan_msg_detail）的返回：主题本身、点赞者和评论列表。
 */
public class MateGroupMsgDetailParser extends SuperParser {

	public Long msgUserId;
	public String msgUserNickname;
	public String msgUserAvatar;
	public String msgContent;
	/** 图片地址，以 ";" 分隔 */
	public String msgImgList;
	public Date msgTime;
	public String msgFromType;
	public String msgFromName;
	public String msgFromId;
	public String msgActionName;
	public String msgExtra;
	public List<MateGroupDynamicParser.Info.User> praiseUsers = new ArrayList<MateGroupDynamicParser.Info.User>();
	public List<Reviews> userComments = new ArrayList<Reviews>();

	/**
	 * transient keeps these derived texts out of Gson and Java serialization. After Java
	 * deserialization they are null until the setters run again.
	 */
	private transient String reportTimeString = "";
	private transient CharSequence praiseUserString = "";

	public MateGroupMsgDetailParser() {
	}

	public void setReportTimeString() {
		reportTimeString = DateFormatUtils.getFormattedDate(msgTime);
	}

	public String getReportTimeString() {
		return reportTimeString;
	}

	/**
	 * 由 praiseUsers 生成点赞者文字：昵称以 "，" 分隔，每个昵称可点击打开其资料页。
	 */
	public void setPraiseUsers(Context context) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		if (praiseUsers != null) {
			for (MateGroupDynamicParser.Info.User u : praiseUsers) {
				// A null or empty nickname appends nothing, yet the separator before the next name
				// is still added.
				if (sb.length() > 0)
					sb.append("，");
				appendUser(sb, u.userNickname, u.userId, context);
			}
		}
		praiseUserString = sb;
	}

	public CharSequence getPraiseUserString() {
		return praiseUserString;
	}

	public void addPraiseUser(MateGroupDynamicParser.Info.User user, Context context) {
		// The same id means the same user, so a repeated praise by one user is not added twice.
		if (!praiseUsers.contains(user))
			praiseUsers.add(user);
		setPraiseUsers(context);
	}

	public void removePraiseUser(MateGroupDynamicParser.Info.User user, Context context) {
		praiseUsers.remove(user);
		setPraiseUsers(context);
	}

	/**
	 * 评论者一栏：评论主题时为 "A"，回复某条评论时为 "A回复B"；昵称可点击打开其资料页。
	 */
	public CharSequence getReviewString(Reviews reviews, Context context) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		appendUser(sb, reviews.commentUserNickname, reviews.commentUserId, context);
		// The reply part appears only when the commented user's nickname is non-empty. A replying
		// to B reads "A回复B"; a direct comment reads "A".
		if (reviews.commentedUserNickname != null && !reviews.commentedUserNickname.equals("")) {
			sb.append("回复");
			appendUser(sb, reviews.commentedUserNickname, reviews.commentedUserId, context);
		}
		return sb;
	}

	private static void appendUser(SpannableStringBuilder sb, String name, final Long userId, final Context context) {
		if (name == null || name.equals(""))
			return;
		// start records where this name begins, so the span covers only the name and not
		// separators or "回复".
		int start = sb.length();
		sb.append(name);
		// SPAN_EXCLUSIVE_EXCLUSIVE stops text appended later from growing the clickable range.
		sb.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(Color.parseColor("#24aafe"));
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(context, OtherPersonalData_OthersShow.class);
				intent.putExtra("userId", String.valueOf(userId));
				context.startActivity(intent);
			}
		}, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * 一条评论。commentedUser* 为被回复的评论者（直接评论主题时为空）。两条评论 commentId 相同即相等。
	 */
	public static class Reviews implements Serializable {
		public Long commentId;
		public Long commentUserId;
		public String commentUserNickname;
		public String commentUserAvatar;
		public String commentContent;
		public Date commentTime;
		public Long commentedUserId;
		public String commentedUserNickname;

		public Reviews() {
		}

		public Reviews(Long commentId) {
			this.commentId = commentId;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (!(o instanceof Reviews))
				return false;
			Long other = ((Reviews) o).commentId;
			// Equality is by commentId only, so a comment built with just an id matches the full
			// one in a list.
			return commentId == null ? other == null : commentId.equals(other);
		}

		@Override
		public int hashCode() {
			return commentId == null ? 0 : commentId.hashCode();
		}
	}
}
