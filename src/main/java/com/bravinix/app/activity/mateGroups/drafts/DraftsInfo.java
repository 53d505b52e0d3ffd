/*
 * Pairs a stored Msg with its preference key and turns it into the values a draft row displays: a
 * type label and colour, the body text, and a clickable group line. Being Serializable lets it
 * ride in an Intent extra to the editor. The key lets a failed send rewrite the original entry.
 */
package com.bravinix.app.activity.mateGroups.drafts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.bravinix.app.activity.mateGroups.GroupsInfo;
import com.bravinix.app.activity.setting.OtherPersonalData_OthersShow;

import java.io.Serializable;

public class DraftsInfo implements Serializable {
	public String key;
	public Msg msg;

	public DraftsInfo(String key, Msg msg) {
		this.key = key;
		this.msg = msg;
	}

	public boolean isReview() {
		// msg.type is an Integer that is unboxed for the comparison, so a null type throws
		// NullPointerException.
		return msg.type == DraftsUtils.REVIEW;
	}

	public boolean isTheme() {
		return msg.type == DraftsUtils.THEME;
	}

	public String getType() {
		// Any type other than 1 or 2 shows "NA" and, in getColor, white.
		return msg.type == DraftsUtils.REVIEW ? "评论" : msg.type == DraftsUtils.THEME ? "主题" : "NA";
	}

	public int getColor() {
		return msg.type == DraftsUtils.REVIEW ? Color.parseColor("#ef495c") : msg.type == DraftsUtils.THEME ? Color.parseColor("#f39800") : Color.WHITE;
	}

	/**
	 * A theme shows its content as-is. A review with no reply target becomes "我：" plus content.
	 * Otherwise it becomes "我回复", then the target name, then ":" and the content. The name span
	 * starts at 3 because the prefix is three characters, so a name "Lee" spans 3 to 6.
	 */
	public SpannableStringBuilder getText(final Context context) {
		if (isTheme())
			return new SpannableStringBuilder(msg.content);
		else {
			SpannableStringBuilder sb = new SpannableStringBuilder();
			if (msg.commentUsr == null || msg.commentUsr.equals("")) {
				sb.append("我：").append(msg.content);
			} else {
				sb.append("我回复").append(msg.commentUsr);
				sb.setSpan(new ForegroundColorSpan(Color.BLUE), 3, 3 + msg.commentUsr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				sb.setSpan(new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						// Uses the link colour but without an underline.
						ds.setColor(ds.linkColor);
						ds.setUnderlineText(false);
					}

					@Override
					public void onClick(View widget) {
						Intent intent = new Intent(context, OtherPersonalData_OthersShow.class);
						// String.valueOf on a null commentUsrId yields the text "null".
						intent.putExtra("userId", String.valueOf(msg.commentUsrId));
						context.startActivity(intent);
					}
				}, 3, 3 + msg.commentUsr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				sb.append(":").append(msg.content);
			}
			return sb;
		}
	}

	public SpannableStringBuilder getGroup(final Context context) {
		// "来自" fills positions 0 to 2 in grey, and the group name follows from 2 in blue. Taps on
		// it open the group only because the adapter sets LinkMovementMethod on this TextView.
		SpannableStringBuilder sb = new SpannableStringBuilder("来自");
		sb.setSpan(new ForegroundColorSpan(Color.parseColor("#9c9c9c")), 0, 2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.append(msg.quanName == null ? "" : msg.quanName);
		sb.setSpan(new ForegroundColorSpan(Color.parseColor("#24aafe")), 2, 2
				+ (msg.quanName == null ? 0 : msg.quanName.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(Color.parseColor("#24aafe"));
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(context, GroupsInfo.class);
				intent.putExtra("groupId", msg.quanId);
				context.startActivity(intent);
			}
		}, 2, 2
				+ (msg.quanName == null ? 0 : msg.quanName.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}
}
