package com.bravinix.app.activity;

import android.support.v4.app.Fragment;

import java.io.File;

/**
 * Fragment that may hold a downloaded update package. needUpdate says an update is pending; when
 * the update fails (ImuAppFragmentErrorListener) the flag is cleared and the file deleted.
 */
public class ImuAppFragment extends Fragment {

	/** 是否有待安装的更新 */
	boolean needUpdate = false;
	/** 已下载的更新文件 */
	File downLoadFile;

	/**
	 * Deletes the downloaded update file, if any.
	 */
	void deleteDownLoadFile() {
		if (downLoadFile != null && downLoadFile.exists()) {
			downLoadFile.delete();
		}
		downLoadFile = null;
	}
}
