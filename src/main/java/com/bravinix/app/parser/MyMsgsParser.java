/*
 * Gson target for a page of the user's own posts; each post formats its own time for display.
 */
package com.bravinix.app.parser;

import android.content.Context;

import com.bravinix.app.utils.DateFormatUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我发表的主题（Quan_msg_list）的返回：分页的主题列表。
 */
public class MyMsgsParser extends SuperParser {

	/**
	 * Stays 0 when the reply omits it.
	 */
	public int pageCount;
	public List<Info> quanMsgs = new ArrayList<Info>();

	public MyMsgsParser() {
	}

	public static class Info implements Serializable {
		public Long msgId;
		public Long quanId;
		public String quanName;
		public String msgContent;
		/** 图片地址，以 ";" 分隔 */
		public String msgImgList;
		public Date msgTime;

		public Info() {
		}

		/**
		 * 发表时间，如 "3分钟前"；没有时间时显示 "未知时间"。
		 */
		public String getPublishTime(Context context) {
			// A null time gets a fixed text here instead of going to the formatter.
			if (msgTime == null)
				return "未知时间";
			return DateFormatUtils.getFormattedDate(msgTime);
		}
	}
}
