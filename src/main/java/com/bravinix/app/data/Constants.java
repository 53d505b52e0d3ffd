package com.bravinix.app.data;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Save paths on the SD card and shared values.
 * <p>
 * Every directory lives under the app's folder {@link #APP_PATH_IN_SDCARD}. They are created when
 * this class is loaded, because some writers (the IM Logger) create only the last level.
 */
public class Constants {

	/** The app's folder on the SD card. */
	public static final String APP_PATH_IN_SDCARD = Environment.getExternalStorageDirectory().getPath() + "/scnu";

	/** 崩溃日志 (*.log, uploaded and deleted at the next start) */
	public static final String CRASH_LOG_PATH_IN_SDCARD = APP_PATH_IN_SDCARD + "/crash";
	/** 头像及拍照、裁剪的图片 */
	public static final String AVATAR_EXACTLY_SAVE_PATH_IN_SDCARD = APP_PATH_IN_SDCARD + "/photo/avatar";
	/** 好友头像缓存 */
	public static final String FRIEND_HEAD_EXACTLY_SAVE_PATH_IN_SDCARD = APP_PATH_IN_SDCARD + "/photo/friendHeadCache";
	/** 发表主题前压缩的图片 */
	public static final String COMMIT_CACHE_PATH_IN_SDCARD = APP_PATH_IN_SDCARD + "/cache/commit";
	/** 网络图片的文件缓存 */
	public static final String IMAGE_CACHE_PATH_IN_SDCARD = APP_PATH_IN_SDCARD + "/cache/images";
	/** 聊天图片 */
	public static final String IM_EXACTLY_SAVE_PHOTO_IN_SDCARD = APP_PATH_IN_SDCARD + "/im/photo";
	/** 聊天语音 */
	public static final String IM_EXACTLY_SAVE_VOICE_IN_SDCARD = APP_PATH_IN_SDCARD + "/im/voice";
	/** 调试日志 */
	public static final String LOG_EXACTLY_SAVE_PATH_IN_SDCARD = APP_PATH_IN_SDCARD + "/log";

	/** isDeleted value of a record that is not deleted. */
	public static final Short NOT_DELETE = 0;

	static {
		String[] dirs = { CRASH_LOG_PATH_IN_SDCARD, AVATAR_EXACTLY_SAVE_PATH_IN_SDCARD,
				FRIEND_HEAD_EXACTLY_SAVE_PATH_IN_SDCARD, COMMIT_CACHE_PATH_IN_SDCARD,
				IMAGE_CACHE_PATH_IN_SDCARD, IM_EXACTLY_SAVE_PHOTO_IN_SDCARD,
				IM_EXACTLY_SAVE_VOICE_IN_SDCARD, LOG_EXACTLY_SAVE_PATH_IN_SDCARD };
		for (String dir : dirs) {
			try {
				File f = new File(dir);
				if (!f.exists()) {
					f.mkdirs();
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A new photo file name from the current time, e.g. "IMG_20140723_193346.jpg".
	 */
	public static String getPhotoFileName() {
		SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.CHINA);
		return format.format(new Date()) + ".jpg";
	}
}
