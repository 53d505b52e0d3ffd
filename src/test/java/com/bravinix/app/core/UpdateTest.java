/*
 * Covers both ways the update check runs: silently when the app starts, and on demand through
 * Update.start(main, true). The first test makes the installed version look like 0.9, so the
 * server's 1.0 counts as newer. It then follows the update screen through the download manager
 * request, the downloaded file and the install intent that the host collects in host.others. The
 * second test keeps the installed version as it is, so the launch check opens nothing and the
 * manual check reports the latest version. A forced 500 from the server then makes the check show
 * the refresh_fail string.
 */
package com.bravinix.app.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.ImuMainActivity;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.UpdateActivity;
import com.bravinix.app.utils.Update;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Job 6: checking for an update (silently at the start, and from About). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateTest {
	/**
	 * The application context, used for the package manager, the download service and string
	 * resources.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void servers() throws Exception {
		// Runs before every test, so each test starts from freshly reset servers.
		AppHost.resetServers();
	}

	@Test
	public void aNewerReleaseOpensTheUpdateScreenWhichDownloadsAndOffersToInstall() throws Exception {
		// the installed app is the older release 0.9
		PackageManager pm = app.getPackageManager();
		// The update check reads the installed version from the package manager. Overwriting
		// versionCode and versionName and reinstalling the package through the shadow makes the
		// app look like 0.9, which the update screen then reports.
		PackageInfo installed = pm.getPackageInfo(app.getPackageName(), 0);
		installed.versionCode = 0;
		installed.versionName = "0.9";
		shadowOf(pm).installPackage(installed);
		AppHost host = AppHost.launch();
		// Nothing is tapped here: the check run at launch opens the update screen by itself.
		UpdateActivity update = host.settleUntil(3000, () -> host.top() instanceof UpdateActivity);
		assertTrue(update instanceof UpdateActivity);
		assertEquals("最新版本：1.0\n当前版本：0.9", ((TextView) update.findViewById(R.id.update_version)).getText().toString());
		assertEquals(View.VISIBLE, update.findViewById(R.id.update_next_time).getVisibility());
		host.screenshot("update");

		update.findViewById(R.id.update_download).performClick();
		assertTrue("not a must: the screen closes", host.settle(300) instanceof ImuMainActivity);
		// host.others gets its first entry only after the download has been written and the
		// install intent sent, so the test waits for it.
		host.settleUntil(5000, () -> !host.others.isEmpty());
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// Update.updateDownloadId is the id of the enqueued download, and it is used here to look
		// the request up in the shadow download manager.
		DownloadManager.Request request = shadowOf(dm).getRequest(Update.updateDownloadId);
		assertEquals("http://cdn.example/app/imu-1.0.apk", shadowOf(request).getUri().toString());
		File apk = new File(shadowOf(request).getDestination().getPath());
		assertEquals("imu_android 1.0 package", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		Intent install = host.others.get(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent opens exactly the file the download request wrote, with the Android
		// package MIME type.
		assertEquals(shadowOf(request).getDestination(), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void fromAboutTheSameVersionIsTheLatestAndAFailedCheckSaysSo() throws Exception {
		AppHost host = AppHost.launch();
		ImuMainActivity main = host.settle(1000);
		assertTrue("the silent check opened nothing", main instanceof ImuMainActivity);
		// No toast at all since launch, so the silent check does not announce a result when the
		// version is current.
		assertNull("and said nothing", ShadowToast.getTextOfLatestToast());
		// With true as the second argument, the check shows a checking toast at once and reports
		// its result in another toast.
		Update.start(main, true);
		assertEquals("正在检查更新...", ShadowToast.getTextOfLatestToast());
		host.settleUntil(3000, () -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());

		// AppHost.server with a /__fail path makes the test server answer the version-check page
		// with status 500 on the following requests.
		AppHost.server("/__fail?path=/webapp/app_version_check.html&status=500");
		Update.start(main, true);
		String failed = app.getString(R.string.refresh_fail);
		host.settleUntil(3000, () -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(failed, ShadowToast.getTextOfLatestToast());
	}
}
