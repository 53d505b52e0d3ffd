/*
 * Holds three shared Universal Image Loader display settings, built once when the class loads: all
 * cache in memory and on disc, the first shows a loading background and the second a default
 * avatar while loading, for an empty URI and on failure, and the third sets no placeholder images.
 */
package com.bravinix.app.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.bravinix.app.activity.R;

public class ImageUtil {

	// 1：通用图片
	public final static DisplayImageOptions optionCommonLoadImage = new DisplayImageOptions.Builder()
			.cacheOnDisc(true).cacheInMemory(true)
			.showStubImage(R.drawable.photo_loading_bg).showImageForEmptyUri(R.drawable.photo_loading_bg)
			.showImageOnFail(R.drawable.photo_loading_bg).build();

	// 2：用户头像
	public final static DisplayImageOptions optionCommonLoadHeadImage = new DisplayImageOptions.Builder().cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
			.showStubImage(R.drawable.xiaomu)
			// 设置图片在下载期间显示的图片
			.showImageForEmptyUri(R.drawable.xiaomu)
			// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.xiaomu)
			// 设置图片加载/解码过程中错误时候显示的图片
			.build();

	// 3:基础配置，仅缓存
	public static final DisplayImageOptions optionBase = new DisplayImageOptions.Builder().cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
			.build();

}
