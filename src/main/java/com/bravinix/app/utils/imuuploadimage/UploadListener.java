package com.bravinix.app.utils.imuuploadimage;

/**
 * Receives upload progress during writeFile; percent is a percentage.
 */
public interface UploadListener {

	/**
	 * 更新进度
	 * @param percent 百分比
	 */
	void updateProgress(long percent);
	
}
