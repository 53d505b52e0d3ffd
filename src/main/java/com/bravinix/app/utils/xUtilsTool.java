/*
 * Lazily builds one shared xUtils BitmapUtils and one default display config, held in public
 * static fields. The context passed on the first call of each getter is the one used.
 */
package com.bravinix.app.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.http.HttpHandler;
import com.bravinix.app.activity.R;

public class xUtilsTool {


	public static com.lidroid.xutils.BitmapUtils bitmapUtils;
	public static BitmapDisplayConfig bitmapDisplayConfig;
	
	public static com.lidroid.xutils.BitmapUtils getDefaultBitmapUtils(final Context context){
		if(bitmapUtils == null){
			bitmapUtils = new com.lidroid.xutils.BitmapUtils(context);
		}
		return bitmapUtils;
	}
	
	
	/**
	 * 默认的图片加载的配置（加载中和加载失败时候的图片）
	 */
	public static BitmapDisplayConfig getDefaultConfig(final Context context){
		if(bitmapDisplayConfig == null){
			bitmapDisplayConfig = new BitmapDisplayConfig();
			// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, halving bitmap memory but
			// dropping alpha.
			bitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
			// Caps decoded bitmaps at the screen size, and sets the drawables shown while an image
			// loads and after a load fails.
			bitmapDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(context));
			bitmapDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(R.drawable.im_chat_image_loading));
			bitmapDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.im_chat_image_error));
		}
		return bitmapDisplayConfig;
	}
	

	public static HttpUtils httpUtils;
	public static HttpHandler handler;

}
