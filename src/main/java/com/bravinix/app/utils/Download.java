/*
 * Queues an APK download through the system DownloadManager and reacts to download broadcasts. app
 * stores the queued request's id in Update.updateDownloadId. When the download completes, the
 * receiver set up by registerReceiver reads the file's local URI and opens the installer; when the
 * matching notification is tapped, it reopens UpdateActivity. registerReceiver must have been
 * called before those broadcasts arrive for either reaction to happen.
 */
package com.bravinix.app.utils;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.UpdateActivity;

/**
 * 下载并安装文件
 */
public class Download {

	/**
	 * 注册广播
	 */
	public static void registerReceiver(Context context) {
		// Every call registers a fresh AppStateReceiver, so each registration handles each
		// matching broadcast once.
		BroadcastReceiver mReceiver = new AppStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);// 应用安装
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);// 应用卸载
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);// 下载完成
		filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);//下载通知点击
		// 注册action
		context.registerReceiver(mReceiver, filter);
	}

	/**
	 * 下载 app
	 */
	public static void app(Context context, String title, String apkDownloadUrl) throws Throwable {
		// The file is written to external storage, so the download is refused with a Throwable
		// when that storage is not mounted.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			throw new Throwable("没有SD卡");
		}

		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri downloadUri = null;
		try {
			downloadUri = Uri.parse(apkDownloadUrl);
		} catch (Throwable e) {
			throw new Throwable("无效的下载地址");
		}
		DownloadManager.Request dm_request = new DownloadManager.Request(downloadUri);
		dm_request.setVisibleInDownloadsUi(true);
		dm_request.setTitle(title);
		// Saved in the app's external Downloads directory as the title plus ".apk", so the title
		// must be usable as a file name.
		dm_request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, title + ".apk");
		// setNotificationVisibility exists only from API 11; older releases use
		// setShowRunningNotification instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			dm_request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		} else {
			dm_request.setShowRunningNotification(true);
		}
		// The APK MIME type lets the installer be matched when the file is opened. The id returned
		// by enqueue is kept in Update.updateDownloadId for the notification-click check in
		// AppStateReceiver.
		dm_request.setMimeType("application/vnd.android.package-archive");
		// 加入下载队列
		Update.updateDownloadId = manager.enqueue(dm_request);
	}

	/**
	 * アプリケーションがインストールを開いた
	 */
	public static Intent applicationInstallIntent(Uri downloadedFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from a receiver's
		// context, which is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(downloadedFile, "application/vnd.android.package-archive");
		return intent;
	}

	/**
	 * ダウンロードされたファイルのuriの取得
	 *
	 * @return uri if it is exists, otherwise null
	 */
	public static Uri getUriForDownloadFile(DownloadManager downloadManager, long downloadId) {
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
		Cursor cursor = null;
		try {
			// Returns null when there is no cursor, no row for the id, or a status other than
			// STATUS_SUCCESSFUL; the finally block closes the cursor on each of these returns.
			cursor = downloadManager.query(query);
			if (cursor == null) {
				return null;
			}
			if (!cursor.moveToFirst()) {
				return null;
			}
			int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
			if (DownloadManager.STATUS_SUCCESSFUL != status) {
				return null;
			}
			String downloadFileLocalUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
			return Uri.parse(downloadFileLocalUri);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}


	static class AppStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			switch (intent.getAction()) {
				case Intent.ACTION_PACKAGE_REMOVED:// 某个app被卸载
					break;
				case Intent.ACTION_PACKAGE_ADDED:// 某个app被安装
					break;
				case DownloadManager.ACTION_DOWNLOAD_COMPLETE:// 下载完成
					// -1 is the fallback when the extra is absent, and it skips the install step.
					long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
					if (downloadId != -1) {
						DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
						Uri uri = getUriForDownloadFile(downloadManager, downloadId);
						if (context != null) {
							try {
								context.startActivity(applicationInstallIntent(uri));
							} catch (ActivityNotFoundException ex) {
								// If no activity accepts the install intent, only a toast is
								// shown.
								Toast.makeText(context, R.string.download_finish_notifaction, Toast.LENGTH_SHORT).show();
							}
						}
					}
					break;
				case DownloadManager.ACTION_NOTIFICATION_CLICKED://通知栏被点击
					long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
					// Only the first id in the clicked set is compared with the stored update id.
					// The version parser is sent as JSON so UpdateActivity can rebuild it.
					if(ids != null && ids[0] == Update.updateDownloadId){
						Intent i = new Intent(context, UpdateActivity.class);
						i.putExtra("parser", new Gson().toJson(Update.versionParser));
						i.putExtra("downloadId", Update.updateDownloadId);
						// SINGLE_TOP reuses an UpdateActivity already on top instead of stacking a
						// second one.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
						context.startActivity(i);
					}
					break;
			}
		}
	}



}
