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
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bravinix.app.activity.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part under Robolectric, as the system would do it: starts the activities and services the app starts,
 * keeps the activity stack (pauses the one below, resumes it and hands it the result when the top one finishes), runs
 * the main looper while background work finishes, and draws screens into PNG files under target/screens.
 */
public class AppHost {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Intent> requests = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();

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

	/** Starts the app from its launcher (WelcomeActivity) and settles. */
	public static AppHost launch() {
		AppHost host = new AppHost();
		host.push(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class), -1);
		host.settle(1500);
		return host;
	}

	/** The activity on top of the stack. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T top() {
		return stack.isEmpty() ? null : (T) stack.get(stack.size() - 1).get();
	}

	/**
	 * Runs the main looper for about ms milliseconds of real time, starting what the app asks for and finishing what it
	 * finishes, and returns the top activity.
	 */
	public <T extends Activity> T settle(long ms) {
		return settleUntil(ms, () -> false);
	}

	/** As settle, but returns as soon as cond holds. */
	public <T extends Activity> T settleUntil(long ms, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + ms;
		do {
			step();
			if (cond.getAsBoolean())
				break;
			sleep(10);
		} while (System.currentTimeMillis() < end);
		step();
		return top();
	}

	private void step() {
		boolean changed;
		int guard = 0;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			changed = false;
			startServices();
			// the started-activity list is the system's (shared by every activity and the application)
			ShadowActivity.IntentForResult next = stack.isEmpty() ? null
					: shadowOf(stack.get(0).get()).getNextStartedActivityForResult();
			if (next != null) {
				Intent i = next.intent;
				if (i.getComponent() == null)
					i.setComponent(i.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
				if (i.getComponent() != null) {
					if (!stack.isEmpty())
						stack.get(stack.size() - 1).pause();
					push(i, next.requestCode);
					changed = true;
				}
			}
			for (int k = stack.size() - 1; k >= 0; k--) {
				Activity a = stack.get(k).get();
				if (a.isFinishing() && !a.isDestroyed()) {
					finishAt(k);
					changed = true;
					break;
				}
			}
		} while (changed && ++guard < 20);
	}

	@SuppressWarnings("unchecked")
	private void push(Intent intent, int requestCode) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
			stack.add(c);
			requests.add(intent);
			requestCodes.add(requestCode);
			c.setup();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	private void finishAt(int k) {
		ActivityController<? extends Activity> c = stack.remove(k);
		Intent request = requests.remove(k);
		int code = requestCodes.remove(k);
		Activity done = c.get();
		boolean wasTop = k == stack.size();
		c.pause().stop().destroy();
		if (wasTop && !stack.isEmpty()) {
			ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
			if (code >= 0) {
				Intent r = new Intent(request);
				shadowOf(below.get()).receiveResult(r, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
			}
			below.resume();
		}
	}

	/**
	 * Logs in as a user would from the main screen: taps the "me" tab, which opens LoginActivity while logged out, types
	 * the name and password and taps the button; returns the top activity once the login screen has closed.
	 */
	public <T extends Activity> T login(String name, String password) {
		top().findViewById(com.bravinix.app.activity.R.id.ll4).performClick();
		Activity login = settleUntil(3000, () -> top() instanceof com.bravinix.app.activity.LoginActivity);
		if (!(login instanceof com.bravinix.app.activity.LoginActivity))
			throw new AssertionError("the login screen did not open: " + login);
		((android.widget.EditText) login.findViewById(com.bravinix.app.activity.R.id.login_username)).setText(name);
		((android.widget.EditText) login.findViewById(com.bravinix.app.activity.R.id.login_password)).setText(password);
		login.findViewById(com.bravinix.app.activity.R.id.login_button).performClick();
		return settleUntil(8000, () -> !(top() instanceof com.bravinix.app.activity.LoginActivity));
	}

	/** Presses Back on the top activity, as the system would. */
	public void back() {
		top().onBackPressed();
		settle(200);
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

	/** The last HTML each WebView of the top activity was given (or the URL it was told to load). */
	public List<String> pages() {
		List<String> out = new ArrayList<>();
		for (WebView w : views(top().getWindow().getDecorView(), WebView.class)) {
			ShadowWebView s = shadowOf(w);
			if (s.getLastLoadDataWithBaseURL() != null)
				out.add(s.getLastLoadDataWithBaseURL().data);
			else if (s.getLastLoadedUrl() != null)
				out.add(s.getLastLoadedUrl());
		}
		return out;
	}

	/** Taps the link whose text is text on a web page of the top activity; returns false if none shows it. */
	public boolean tapLink(String text) {
		Pattern p = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>");
		for (WebView w : views(top().getWindow().getDecorView(), WebView.class)) {
			ShadowWebView s = shadowOf(w);
			if (s.getLastLoadDataWithBaseURL() == null)
				continue;
			Matcher m = p.matcher(s.getLastLoadDataWithBaseURL().data);
			if (m.find()) {
				s.getWebViewClient().shouldOverrideUrlLoading(w, m.group(1).replace("&amp;", "&"));
				settle(300);
				return true;
			}
		}
		return false;
	}

	/** Every view of type cls below root. */
	public static <V extends View> List<V> views(View root, Class<V> cls) {
		List<V> out = new ArrayList<>();
		if (cls.isInstance(root))
			out.add(cls.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				out.addAll(views(((ViewGroup) root).getChildAt(i), cls));
		return out;
	}

	/** Draws the top activity's window into target/screens/name.png. */
	public void screenshot(String name) {
		screenshot(top(), name);
	}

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

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
