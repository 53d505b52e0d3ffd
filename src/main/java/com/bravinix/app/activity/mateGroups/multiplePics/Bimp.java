/*
 * Holds the selected image paths and a display counter as static state shared between screens;
 * getImgList joins the paths with ";" and clear resets both fields together.
 */
package com.bravinix.app.activity.mateGroups.multiplePics;

import java.util.ArrayList;

/**
 * 发表主题时已选中的图片（本地路径，最多 9 张），在发表页、相册页和图片查看之间共用。
 */
public class Bimp {

	/** 已选图片的路径 */
	public static ArrayList<String> drr = new ArrayList<String>();

	/** 发表页已显示到第几张（GridAdapter.loading 逐张推进到 drr.size()） */
	public static int max = 0;

	/**
	 * 已选图片路径以 ";" 连接，如 "a.jpg;b.jpg"；没有图片时为 ""。
	 */
	public static String getImgList() {
		StringBuilder sb = new StringBuilder();
		for (String path : drr) {
			if (sb.length() > 0)
				sb.append(";");
			sb.append(path);
		}
		return sb.toString();
	}

	/**
	 * 清空选择。
	 */
	public static void clear() {
		drr.clear();
		max = 0;
	}
}
