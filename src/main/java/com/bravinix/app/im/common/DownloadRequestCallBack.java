/*
 * xUtils download callback for a voice file. On success or failure it removes the file's path from
 * DownloadManager. On success it also sends a data-change broadcast.
 */
package com.bravinix.app.im.common;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.bravinix.app.backGroundService.androidpn.utils.DownloadManager;
import com.bravinix.app.im.chat.VoiceViewHolder;

import java.io.File;

public class DownloadRequestCallBack extends RequestCallBack<File>{
	private VoiceViewHolder viewHolder;
	private Context mContext;
	private File voiceFile;

	public DownloadRequestCallBack(Context mContext, File voiceFile) {
		this.mContext = mContext;
		this.voiceFile = voiceFile;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
	}

	@Override
	public void onSuccess(ResponseInfo<File> responseInfo) {
		// Keyed by the path given to the constructor. onCancelled does not remove the entry, so it
		// stays.
		DownloadManager.getInstance().remove(voiceFile.getPath());
		MsgManager.getInstance().sendDateChangeBroadcast(mContext);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		DownloadManager.getInstance().remove(voiceFile.getPath());
	}

	@Override
	public void onCancelled() {
		
	}
}
