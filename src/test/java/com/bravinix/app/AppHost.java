package com.bravinix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.app.DownloadManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravinix.app.activity.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part under Robolectric, as the system would do it: starts the activities and services the app starts,
 * keeps the activity stack (pauses the one below, resumes it and hands it the result when the top one finishes), runs
 * the main looper while background work finishes, plays the WebView's page loads and the download manager's downloads,
 * keeps the media store (FakeMediaStore) and the device's camera, crop and gallery apps, reports the app's task as
 * running while one of its activities is in front, and draws screens into PNG files under target/screens.
 */
public class AppHost {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Intent> requests = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();
	/** Intents the app started that no activity of its own answers (the system's settings, the installer ...). */
	public final List<Intent> others = new ArrayList<>();
	/** The URL and the data each WebView was last seen with. */
	private final Map<WebView, Object[]> webLoads = new WeakHashMap<>();
	private final Consumer<Activity> eachScreen;
	private Activity lastTop;
	/** True while the user has left the app with Home (the launcher is in front). */
	private boolean atHome;
	/** The top activity last reported as the running task's. */
	private ComponentName reportedTop;
	/** Real time (ns) of the last step: the device's clock moves on as real time passes. */
	private long lastStep = System.nanoTime();
	private Bitmap frame;
	private long lastFrame;

	private AppHost(Consumer<Activity> eachScreen) {
		this.eachScreen = eachScreen;
	}

	/** Waits until the replacement servers answer, then seeds their state again. */
	public static void resetServers() throws Exception {
		for (int i = 0; i < 300; i++) {
			try (Socket s = new Socket("127.0.0.1", 80)) {
				break;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		server("/__reset");
	}

	/** Posts to a test switch of the replacement servers, e.g. "/__fail?path=/webapp/index.html&status=500". */
	public static void server(String pathAndQuery) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example" + pathAndQuery).openConnection();
		c.setRequestMethod("POST");
		if (c.getResponseCode() != 200)
			throw new AssertionError(pathAndQuery + " -> " + c.getResponseCode());
		c.disconnect();
	}

	/** Starts the app from its launcher (WelcomeActivity) and settles. */
	public static AppHost launch() {
		return launch(null);
	}

	/** As launch(), calling eachScreen with each activity that comes on top, once it is laid out. */
	public static AppHost launch(Consumer<Activity> eachScreen) {
		// the device has its storage card mounted
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		initNativeFileDescriptors();
		FakeMediaStore.install();
		installDeviceApps();
		AppHost host = new AppHost(eachScreen);
		host.push(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class), -1);
		host.settle(1500);
		return host;
	}

	/**
	 * The system sets up the native side's java.io.FileDescriptor and java.nio classes when its process starts;
	 * Robolectric's native runtime does it on the first call that needs them, and aborts the JVM when two threads make
	 * that call at once (the gallery's two decoding threads do). One call on the main thread does it first.
	 */
	private static void initNativeFileDescriptors() {
		try {
			File empty = File.createTempFile("empty", null);
			try (FileInputStream in = new FileInputStream(empty)) {
				BitmapFactory.decodeFileDescriptor(in.getFD());
			}
			empty.delete();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The device's camera, crop and gallery apps (the stand-ins in stubs/java/com/android/camera), installed with the
	 * intent filters by which the app finds them.
	 */
	private static void installDeviceApps() {
		try {
			IntentFilter camera = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
			IntentFilter crop = new IntentFilter("com.android.camera.action.CROP", "image/*");
			IntentFilter gallery = new IntentFilter(Intent.ACTION_GET_CONTENT, "image/*");
			gallery.addAction(Intent.ACTION_PICK);
			gallery.addCategory(Intent.CATEGORY_OPENABLE);
			installDeviceApp(com.android.camera.Camera.class, camera);
			installDeviceApp(com.android.camera.CropImage.class, crop);
			installDeviceApp(com.android.camera.ImageGallery.class, gallery);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void installDeviceApp(Class<? extends Activity> cls, IntentFilter filter) throws Exception {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName c = new ComponentName("com.android.camera", cls.getName());
		pm.addActivityIfNotPresent(c);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(c, filter);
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
			long now = System.nanoTime();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(1000, (now - lastStep) / 1000000)));
			lastStep = now;
			drawFrame();
			if (top() != lastTop && (lastTop = top()) != null && eachScreen != null)
				eachScreen.accept(lastTop);
			changed = loadPages() | download();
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
				} else
					others.add(i);
			}
			for (int k = stack.size() - 1; k >= 0; k--) {
				Activity a = stack.get(k).get();
				if (a.isFinishing() && !a.isDestroyed()) {
					finishAt(k);
					changed = true;
					break;
				}
			}
			reportTask();
		} while (changed && ++guard < 20);
	}

	/** The system's list of running tasks: the app's task, with its top activity, while the app is in front. */
	private void reportTask() {
		ComponentName front = atHome || top() == null ? null : top().getComponentName();
		if (Objects.equals(front, reportedTop))
			return;
		reportedTop = front;
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
		if (front != null) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.baseActivity = stack.get(0).get().getComponentName();
			task.topActivity = front;
			tasks.add(task);
		}
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(tasks);
	}

	/** Presses Home: the top activity stops and the launcher comes in front, until the user comes back (reopen). */
	public void home() {
		atHome = true;
		reportTask();
		stack.get(stack.size() - 1).pause().stop();
		settle(200);
	}

	/** Comes back to the app from the recent apps: its top activity starts and resumes again. */
	public void reopen() {
		atHome = false;
		stack.get(stack.size() - 1).restart().resume();
		settle(200);
	}

	/**
	 * The display's part: draws the top window when it has changed, as the screen's next frame would (scrolls and
	 * animations move on while frames are drawn), at most one frame in 30 ms.
	 */
	private void drawFrame() {
		View root = top() == null ? null : top().getWindow().getDecorView();
		if (root == null || root.getWidth() == 0 || !root.isDirty() || System.nanoTime() - lastFrame < 30000000)
			return;
		lastFrame = System.nanoTime();
		if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight())
			frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(frame));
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
				// by request code: step() gave an implicit request its component, so it no longer matches the one recorded
				shadowOf(below.get()).callOnActivityResult(code, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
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

	/** Presses Back on the top activity, as the system would (key down, key up). */
	public void back() {
		long t = SystemClock.uptimeMillis();
		top().dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		top().dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
		settle(200);
	}

	/** Drags a finger from the middle of view by (dx, dy) pixels in ten steps, through the top activity's window. */
	public void drag(View view, float dx, float dy) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		top().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			top().dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		top().dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		settle(200);
	}

	/**
	 * The WebView's part of a page load: data is shown at once; a URL is fetched (with the cookies the app gave the
	 * CookieManager), and the page's client hears of the end of the load or of a failed connection.
	 */
	private boolean loadPages() {
		boolean any = false;
		List<Context> mine = new ArrayList<>();
		for (ActivityController<? extends Activity> c : stack)
			mine.add(c.get());
		for (WebView w : new ArrayList<>(HostWebView.made)) {
			ShadowWebView s = shadowOf(w);
			Context owner = w.getContext();
			while (!(owner instanceof Activity) && owner instanceof android.content.ContextWrapper)
				owner = ((android.content.ContextWrapper) owner).getBaseContext();
			if (!mine.contains(owner))
				continue;
			Object[] seen = webLoads.computeIfAbsent(w, k -> new Object[2]);
			Object data = s.getLastLoadDataWithBaseURL();
			String url = s.getLastLoadedUrl();
			boolean newUrl = url != null && url != seen[0], newData = data != null && data != seen[1];
			if (!(newUrl || newData) || s.getWebViewClient() == null)
				continue;
			seen[0] = url;
			seen[1] = data;
			any = true;
			String address = newData ? s.getLastLoadDataWithBaseURL().baseUrl : url;
			if (newUrl && url.startsWith("http"))
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					String cookie = CookieManager.getInstance().getCookie(url);
					if (cookie != null)
						con.setRequestProperty("Cookie", cookie);
					con.getResponseCode();
					con.disconnect();
				} catch (Exception e) {
					s.getWebViewClient().onReceivedError(w, WebViewClient.ERROR_CONNECT, e.toString(), url);
					continue;
				}
			s.getWebViewClient().onPageStarted(w, address, null);
			s.getWebViewClient().onPageFinished(w, address);
		}
		return any;
	}

	/**
	 * The download manager's part: fetches each queued download into its destination, marks it done (or failed) and
	 * announces it with ACTION_DOWNLOAD_COMPLETE.
	 */
	private boolean download() {
		Application app = RuntimeEnvironment.getApplication();
		org.robolectric.shadows.ShadowDownloadManager dm = shadowOf(
				(DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE));
		boolean any = false;
		for (long id = -1; id <= dm.getRequestCount() + 1; id++) {
			DownloadManager.Request r = dm.getRequest(id);
			if (r == null || shadowOf(r).getStatus() != 0)
				continue;
			org.robolectric.shadows.ShadowDownloadManager.ShadowRequest sr = shadowOf(r);
			try (InputStream in = new URL(sr.getUri().toString()).openStream()) {
				File to = new File(sr.getDestination().getPath());
				to.getParentFile().mkdirs();
				long n = java.nio.file.Files.copy(in, to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				sr.setTotalSize(n);
				sr.setBytesSoFar(n);
				sr.setStatus(DownloadManager.STATUS_SUCCESSFUL);
			} catch (Exception e) {
				sr.setStatus(DownloadManager.STATUS_FAILED);
			}
			app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
			any = true;
		}
		return any;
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
