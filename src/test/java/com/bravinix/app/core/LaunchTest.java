/*
 * Tests the launch, both with and without a network. An uncaught exception on a worker thread
 * makes the crash handler write one log under Constants.CRASH_LOG_PATH_IN_SDCARD. A second launch
 * uploads that log, deletes it, and the file server then returns identical bytes at a path built
 * from today's date. With no active network, launching shows a dialog whose positive button starts
 * the Wi-Fi settings intent, which AppHost records in its others list.
 */
package com.bravinix.app.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.ImuMainActivity;
import com.bravinix.app.data.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;

/** Job 1: the launch (WelcomeActivity, then ImuMainActivity; crash logs; no network). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	@Test
	public void aCrashLogOfTheLastRunIsUploadedAtTheNextStartAndRemoved() throws Exception {
		AppHost first = AppHost.launch();
		assertTrue(first.top() instanceof ImuMainActivity);
		assertNull("no dialog while there is a network", ShadowAlertDialog.getLatestAlertDialog());
		// the run crashes on a worker thread: the crash handler writes the log
		Thread t = new Thread(() -> {
			throw new IllegalStateException("崩溃了");
		});
		t.start();
		t.join();
		File[] logs = new File(Constants.CRASH_LOG_PATH_IN_SDCARD).listFiles();
		// Exactly one file is expected, which assumes the directory held no earlier log.
		assertEquals(1, logs.length);
		byte[] log = Files.readAllBytes(logs[0].toPath());
		assertTrue(new String(log, "UTF-8").contains("崩溃了"));

		AppHost next = AppHost.launch();
		// The second launch runs in the same test and finds the log the first run left; deletion
		// marks a finished upload.
		next.settleUntil(5000, () -> !logs[0].exists());
		assertFalse("the uploaded log is removed", logs[0].exists());
		Calendar now = Calendar.getInstance();
		String url = "http://files.example/webapp/file/logs/" + now.get(Calendar.YEAR) + "-"
				+ (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH) + "/" + logs[0].getName();
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(log, in.readAllBytes());
		}
	}

	@Test
	public void withoutANetworkADialogOffersTheNetworkSettings() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no network at startup.
		shadowOf(cm).setActiveNetworkInfo(null);
		AppHost host = AppHost.launch();
		assertTrue(host.top() instanceof ImuMainActivity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("没有可用的网络", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle(200);
		// Only the most recent intent in the host's others list is checked.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, host.others.get(host.others.size() - 1).getAction());
	}
}
