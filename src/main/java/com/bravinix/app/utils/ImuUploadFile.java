/*
 * Uploads local files to an UpYun storage bucket through one shared UpYun client and returns the
 * remote path on success. The two uploadFile overloads name the file from the directory root, the
 * current time in milliseconds, a random number below 1000 and the original extension;
 * uploadFileWithFileName keeps the local name. The String overload lets IOException escape, while
 * the File overloads catch any exception, print it and return null.
 */
package com.bravinix.app.utils;

import com.bravinix.app.utils.imuuploadimage.UpYun;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class ImuUploadFile{
	
	/**
	 * 用户图片根目录路径
	 */
	public static final String USER_DIR_ROOT = "/webapp/file/user/";
	/**
	 * 应用程序图标根目录路径
	 */
	public static final String APPICO_DIR_ROOT = "/web/file/appico/";
	/**
	 * 日志文件记录根目录
	 */
	public static final String LOG_DIR_ROOT = "/webapp/file/logs/";
	/**
	 * apn根目录
	 */
	public static final String APN_DIR_ROOT = "/webapp/file/apn/";
	/**
	 * 学友圈根目录
	 */
	public static final String XUEYOUQUAN_DIR_ROOT = "/webapp/file/xueyouquan/";
	
	/**
	 * 学院图库根目录
	 */
	public static final String START_DIR_ROOT = "/web/file/start/";
	
	/**
	 * 营销类ＳＰ根目录
	 */
	public static final String SP_DIR_ROOT = "/web/file/sp/";

	private static final String BUCKET_NAME = "fileonline";  
	
	private static final String USER_NAME = "YOUR_USER_NAME";  
	
	private static final String USER_PWD = "YOUR_PASSWORD";  
	
	private static UpYun upyunInstance;
	
	/**
	 * Creates the client on first call; the class-level lock keeps two threads from building
	 * separate instances.
	 */
	public synchronized static UpYun getUpYunInstance(){
		if(upyunInstance == null)
			upyunInstance = new UpYun(BUCKET_NAME, USER_NAME , USER_PWD);
		return upyunInstance;
	}
	
	/**
	 * 
	 * 功 能：上传文件
	 * 参 数：picUrl     图片本地路径
	 *        dirRoot    根目录
	 * 返回值：图片的URL路径       
	 * 
	 */
	public static String uploadFile(String picUrl, String dirRoot) throws IOException{
		
        	 UpYun upyun = getUpYunInstance();
             // The extension is taken from the last dot, e.g. "/sdcard/a.jpg" gives ".jpg"; with
             // no dot it is empty.
             String postfix = picUrl.lastIndexOf(".") >= 0 ? picUrl.substring(picUrl.lastIndexOf(".")) : "";
             // 图片路径
 			String filePath = dirRoot + System.currentTimeMillis() + new Random().nextInt(1000) + postfix;
 			File file = new File(picUrl);
 			boolean result;
 			// setContentMD5 and writeFile run under one lock on the shared client, so another
 			// thread cannot set its own checksum between the two calls.
 			synchronized (upyun) {
 				upyun.setContentMD5(UpYun.md5(file));
 				result = upyun.writeFile(filePath, file, true);
 			}
 			
 			String url=null;
 			// The remote path, e.g. dirRoot + "123456" + "789" + ".jpg", is returned only when
 			// writeFile reports true; otherwise the result is null.
 			if(result){
 				url=filePath;
 			}
 			
		return url;
	}
	
	/**
	 * 
	 * 功 能：上传文件（处理了出现异常的情况处理）
	 * 参 数：file       本地文件
	 *        dirRoot    根目录
	 * 返回值：图片的URL路径       
	 * 
	 */
	public static String uploadFile(File file, String dirRoot){
		
		String url=null;
        	try {
        		UpYun upyun = getUpYunInstance();

            	String picName=file.getName();

	             String postfix = picName.lastIndexOf(".") >= 0 ? picName.substring(picName.lastIndexOf(".")) : "";
	             
	             // 图片路径
	 			String filePath = dirRoot + System.currentTimeMillis() + new Random().nextInt(1000) + postfix;

	 			boolean result;
	 			synchronized (upyun) {
	 				upyun.setContentMD5(UpYun.md5(file));
	 				result = upyun.writeFile(filePath, file, true);
	 			}
	 			if(result){
	 				url=filePath;
	 			}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return url;
	}
	/**
	 * 功 能：上传文件(默认保留原来的文件名)
	 * 参 数：file       本地文件
	 *        dirRoot    根目录
	 * 返回值：图片的URL路径       
	 */
	public static String uploadFileWithFileName(File file, String dirRoot){
		
		String url=null;
        	try {
        		UpYun upyun = getUpYunInstance();

            	// Uploading a file with the same name to the same dirRoot yields the same remote
            	// path each time.
            	String picName=file.getName();


	             // 图片路径
	 			String filePath = dirRoot + picName;

	 			boolean result;
	 			synchronized (upyun) {
	 				upyun.setContentMD5(UpYun.md5(file));
	 				result = upyun.writeFile(filePath, file, true);
	 			}
	 			if(result){
	 				url=filePath;
	 			}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return url;
	}
}
