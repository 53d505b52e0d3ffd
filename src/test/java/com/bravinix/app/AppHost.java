package com.bravinix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

/**
 * The host's part under Robolectric: starts what the app starts (activities, services), runs the main looper while
 * background work finishes, and draws screens into PNG files. Used by the start program and the tests.
 */
public class AppHost {
	/** Waits until the replacement servers answer, then seeds their state again. */
	public static void resetServers() throws Exception {
		for (int i = 0; i < 300; i++) {
			try (Socket s = new Socket("127.0.0.1", 80)) {
				break;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/__reset").openConnection();
		c.setRequestMethod("POST");
		c.getResponseCode();
		c.disconnect();
	}

	/** Runs the main looper for ms milliseconds of real time, letting background threads post to it. */
	public static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until cond holds or ms pass; returns whether it held. */
	public static boolean idleUntil(long ms, java.util.function.BooleanSupplier cond) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return true;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return cond.getAsBoolean();
	}

	/** Builds and shows the activity that from started last, if any; also starts the services the app started. */
	public static Activity follow(Activity from) {
		startServices();
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : start(next);
	}

	/** Builds the activity that intent names and takes it to the resumed state. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			if (intent.getComponent() == null)
				intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
			idle(50);
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts each service the app asked for, as the system would. */
	@SuppressWarnings("unchecked")
	public static void startServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			try {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
				Robolectric.buildService(cls, i).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Draws the activity's window into target/screens/name.png. */
	public static void screenshot(Activity a, String name) {
		try {
			View root = a.getWindow().getDecorView();
			if (root.getWidth() == 0)
				return;
			Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bm));
			new File("target/screens").mkdirs();
			try (OutputStream o = new FileOutputStream("target/screens/" + name + ".png")) {
				bm.compress(Bitmap.CompressFormat.PNG, 100, o);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
