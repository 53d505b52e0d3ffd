package com.bravinix.app.activity.other;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bravinix.app.activity.R;
import com.bravinix.app.parser.VersionParser;
import com.bravinix.app.utils.ApkInformation;
import com.bravinix.app.utils.Download;
import com.bravinix.app.utils.ExitAppUtils;
import com.bravinix.app.utils.Update;

/**
 * 版本更新. Opened by Update when the server has a newer version (extra "parser": the
 * VersionParser as JSON), and by a tap on the download notification (also extra "downloadId").
 * Shows the version name and what is new; "立即下载" hands the package to the system download
 * manager (Download.app), whose completion opens the installer; "install next time" closes the
 * screen. When the update is a must (must == 1, or this version is on banList) there is no "next
 * time" and leaving the screen closes the app. Opened for a finished download, the button installs.
 */
public class UpdateActivity extends ReturnActivity implements View.OnClickListener {

	private VersionParser parser;
	private long downloadId;
	private boolean forced;
	private Uri downloadedFile;

	private TextView versionTV;
	private TextView introduceTV;
	private Button downloadBtn;
	private Button nextTimeBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			parser = new Gson().fromJson(getIntent().getStringExtra("parser"), VersionParser.class);
		} catch (JsonSyntaxException e) {
			parser = null;
		}
		if (parser == null) {
			parser = Update.versionParser;
		}
		int currVersion = ApkInformation.getVerCode(this);
		forced = parser != null
				&& (parser.must == 1 || (parser.banList != null && parser.banList.contains(currVersion)));
		// a must-update cannot be swiped away
		setCanSwipe(!forced);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		setTitle("版本更新");
		if (parser == null) {
			finish();
			return;
		}
		downloadId = getIntent().getLongExtra("downloadId", -1);

		versionTV = (TextView) findViewById(R.id.update_version);
		introduceTV = (TextView) findViewById(R.id.update_introduce);
		downloadBtn = (Button) findViewById(R.id.update_download);
		nextTimeBtn = (Button) findViewById(R.id.update_next_time);

		versionTV.setText("最新版本：" + (parser.versionName == null ? String.valueOf(parser.version) : parser.versionName)
				+ "\n当前版本：" + ApkInformation.getVerName(this));
		introduceTV.setText(parser.introduce == null ? "" : parser.introduce);
		nextTimeBtn.setText(R.string.install_next_time);
		nextTimeBtn.setVisibility(forced ? View.GONE : View.VISIBLE);
		setReturnable(!forced);
		downloadBtn.setOnClickListener(this);
		nextTimeBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (parser != null) {
			showDownloadState();
		}
	}

	/**
	 * For a download already started: "立即安装" once it is done, "正在下载..." while it runs.
	 */
	private void showDownloadState() {
		if (downloadId == -1) {
			downloadBtn.setText("立即下载");
			downloadBtn.setEnabled(true);
			return;
		}
		DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		downloadedFile = Download.getUriForDownloadFile(manager, downloadId);
		if (downloadedFile != null) {
			downloadBtn.setText("立即安装");
			downloadBtn.setEnabled(true);
		} else {
			downloadBtn.setText("正在下载...");
			downloadBtn.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == nextTimeBtn) {
			finish();
			return;
		}
		if (downloadedFile != null) {
			try {
				startActivity(Download.applicationInstallIntent(downloadedFile));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.download_finish_notifaction, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		try {
			Download.app(getApplicationContext(), getString(R.string.app_name)
					+ (parser.versionName == null ? "" : parser.versionName), parser.downloadUrl);
		} catch (Throwable t) {
			Toast.makeText(this, t.getMessage() == null ? "下载失败" : t.getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		downloadId = Update.updateDownloadId;
		Toast.makeText(this, "正在后台下载，完成后将提示安装", Toast.LENGTH_SHORT).show();
		if (forced) {
			showDownloadState();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (forced && keyCode == KeyEvent.KEYCODE_BACK) {
			// a must-update: refusing it closes the app
			ExitAppUtils.getInstance().exit();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
