/*
 * Uploads local images to cloud storage through one shared UpYun client and returns the remote
 * path, or null when the write fails. Each method builds a unique remote name under the given
 * directory, then locks the client while it sets per-upload state (content MD5, file secret) and
 * calls writeFile. The lock keeps one upload's settings from leaking into another's. The
 * uploadFile overloads append "!secret" to the returned path when a secret is given, matching the
 * "!" suffix that NetImg parses. gmkerl and crop send image-processing parameters with the write
 * instead.
 */
package com.bravinix.app.utils.imuuploadimage;

import com.bravinix.app.utils.ImuLog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ImuUploadImage {

	private static UpYun upyunInstance;

	/**
	 * 图片访问的加速域名
	 */
	private static final String URL = "http://cdn.example";

	/**
	 * 空间名
	 */
	private static final String BUCKET_NAME = "YOUR_BUCKET_NAME";

	/**
	 * 操作员
	 */
	private static final String USER_NAME = "YOUR_OPERATOR_NAME";
	private static final String USER_PWD = "YOUR_OPERATOR_PASSWORD";


	/**
	 * 密匙
	 */
	public static final String KEY = "YOUR_FILE_SECRET";

	/*
	 * apn dir
	 */
	public static final String APN_DIR_ROOT = "/webapp/images/apn/";
	public static final String XUEYOUQUAN_DIR_ROOT = "/webapp/images/xueyouquan/";
	public static final String USER_DIR_ROOT = "/webapp/images/user/";


	/**
	 * http://cdn.example/web/images/appico
	 */
	public static final String APPICO_DIR_ROOT = "/web/images/appico/";

	/**
	 * http://cdn.example/web/images/start
	 */
	public static final String START_DIR_ROOT = "/web/images/start/";

	public static final String SP_DIR_ROOT = "/web/images/sp/";


	/**
	 * Synchronized lazy creation, so concurrent first callers still share a single client
	 * instance.
	 */
	public static synchronized UpYun getUpYunInstance() {
		if (upyunInstance == null) {


			upyunInstance = new UpYun(BUCKET_NAME, USER_NAME,USER_PWD);

		}
		return upyunInstance;
	}

	/**
	 * 又拍云上传图片文件
	 *
	 * @param picUrl
	 *            图片的地址
	 * @param dir
	 *            路径  like webapp/images/user/
	 */
	public static String uploadFile(String picUrl,  String dir,String secret)
			throws IOException {
		UpYun upyun = getUpYunInstance();
		// Keeps the last dot and everything after it: "/sdcard/a.jpg" gives ".jpg", and a path
		// with no dot gives an empty suffix.
		String postfix = picUrl.lastIndexOf(".") >= 0 ? picUrl.substring(picUrl.lastIndexOf(".")) : "";
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		// Example: dir "/webapp/images/user/" and "/sdcard/a.jpg" give
		// "/webapp/images/user/<yyyyMMdd>/" plus a 13-digit millisecond time, a random 0 to 999
		// with no padding, and ".jpg". The file name's length therefore varies.
		String filename = dir + f.format(new Date()) + "/"
				+ System.currentTimeMillis() + new Random().nextInt(1000)
				 + postfix;
		File file = new File(picUrl);
		boolean result;
		// setContentMD5 and setFileSecret change fields on the shared client that writeFile then
		// reads. Both must happen inside the same lock as the write, or a concurrent upload could
		// send with another file's hash or secret.
		synchronized (upyun) {
			upyun.setContentMD5(UpYun.md5(file));
			if(secret!=null){
				upyun.setFileSecret(secret);
			}
			result = upyun.writeFile(filename, file, true);
		}
		String url = null;
		// A failed write returns null. On success the result is a path relative to the storage
		// host, not a full URL; with secret "abc" it ends in "!abc".
		if (result) {
			url = filename;
			if(secret!=null){
				url += "!"+secret;
			}
		}
		ImuLog.d("UploadURL", "url --> "
				+ url);
		return url;
	}


	/**
	 * 用又拍云上传图片文件
	 *
	 * @param picUrl
	 *            图片的地址
	 * @param dir
	 *            路径
	 * @param listener
	 *            进度回调
	 */
	public static String uploadFile(String picUrl,  String dir,String secret, UploadListener listener)
			throws IOException {
		UpYun upyun = getUpYunInstance();
		String temp = picUrl.substring(0, picUrl.lastIndexOf("."));
		String postfix = temp.substring(temp.lastIndexOf("."));
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		String filename = dir + f.format(new Date()) + "/"
				+ System.currentTimeMillis() + new Random().nextInt(1000) + postfix;
		File file = new File(picUrl);
		boolean result;
		synchronized (upyun) {
			upyun.setContentMD5(UpYun.md5(file));
			if(secret!=null){
				upyun.setFileSecret(secret);
			}
			// Same flow as the overload above, except that the listener is handed to writeFile for
			// progress reporting through UploadListener.updateProgress.
			result = upyun.writeFile(filename, file, true, null, listener);
		}
		String url = null;
		if (result) {
			url = filename;
			if(secret!=null){
				url += "!"+secret;
			}
		}
		ImuLog.d("UploadURL", "url --> "+url);
		return url;
	}


	/**
	 * 又拍云上传图片文件
	 *
	 * @param dir
	 *            路径  like webapp/images/user/
	 */
	public static String uploadFile(File file,  String dir,String secret)  {

		// Unlike the other overloads, this one declares no exception: any failure is printed and
		// turned into a null return, the same result as a failed write.
		try {
			UpYun upyun = getUpYunInstance();

			String picName = file.getName();
			String postfix = picName.lastIndexOf(".") >= 0 ? picName.substring(picName.lastIndexOf(".")) : "";
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
			String filename = dir + f.format(new Date()) + "/"
					+ System.currentTimeMillis() + new Random().nextInt(1000) + postfix;
			boolean result;
			synchronized (upyun) {
				if(secret!=null){
					upyun.setContentMD5(UpYun.md5(file));
				}
				upyun.setFileSecret(secret);
				result = upyun.writeFile(filename, file, true);
			}
			String url = null;
			if (result) {
				url = filename;
				if(secret!=null){
					url += "!"+secret;
				}
			}
			return url;

		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * 缩放又拍云图片
	 */
	public static String gmkerl(File file, String dir, Integer width,
                                Integer height) throws IOException {
		UpYun upyun = getUpYunInstance();
		String picName = file.getName();
		String postfix = picName.lastIndexOf(".") >= 0 ? picName.substring(picName.lastIndexOf(".")) : "";
		// Thumbnails skip the date folder and put "samll" between the random number and the
		// extension.
		String filename = dir + System.currentTimeMillis()
				+ new Random().nextInt(1000)+"samll" + postfix;
		Map<String, String> params = new HashMap<String, String>();
		// Asks the service for a fixed width-by-height resize: width 200 and height 100 give the
		// value "200x100", with quality 95, unsharp on, and the "small" thumbnail setting.
		params.put(UpYun.PARAMS.KEY_X_GMKERL_TYPE.getValue(),
				UpYun.PARAMS.VALUE_FIX_BOTH.getValue());
		params.put(UpYun.PARAMS.KEY_X_GMKERL_VALUE.getValue(), width + "x"
				+ height);
		params.put(UpYun.PARAMS.KEY_X_GMKERL_QUALITY.getValue(), "95");
		params.put(UpYun.PARAMS.KEY_X_GMKERL_UNSHARP.getValue(), "true");
		params.put(UpYun.PARAMS.KEY_X_GMKERL_THUMBNAIL.getValue(), "small");
		boolean result;
		synchronized (upyun) {
			result = upyun.writeFile(filename, file, true, params);
		}

		String url = null;
		if (result) {
			url = filename;
		}
		return url;
	}

	/**
	 * 裁剪又拍云图片
	 */
	public static String crop(File file, String dir, Integer x, Integer y,
                              Integer width, Integer heigth) throws IOException {
		UpYun upyun = getUpYunInstance();
		String picName = file.getName();
		String postfix = picName.lastIndexOf(".") >= 0 ? picName.substring(picName.lastIndexOf(".")) : "";
		String filename = dir + System.currentTimeMillis()
				+ new Random().nextInt(1000) + postfix;
		Map<String, String> params = new HashMap<String, String>();
		// The crop value is "x,y,width,height"; for example, 10, 20, 300, 300 gives
		// "10,20,300,300".
		params.put(UpYun.PARAMS.KEY_X_GMKERL_CROP.getValue(), x + "," + y + ","
				+ width + "," + heigth);
		boolean result;
		synchronized (upyun) {
			result = upyun.writeFile(filename, file, true, params);
		}

		String url = null;
		if (result) {
			url = filename;
		}
		return url;
	}

}
