package com.bravinix.app.settings;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;

import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Small steps the settings tests share: reading views, tapping rows, asking the replacement server. */
class Me {
	/** Launches the app and logs in from the "me" tab; the profile (tab 3) is then shown. */
	static AppHost login(String name) {
		AppHost host = AppHost.launch();
		host.login(name, "123456");
		return host;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** Clicks the view and lets the app work until cls is on top (or ms pass). */
	static <T extends Activity> T tap(AppHost host, View v, Class<T> cls, long ms) {
		v.performClick();
		return cls.cast(host.settleUntil(ms, () -> cls.isInstance(host.top())));
	}

	static <T extends Activity> T tap(AppHost host, int id, Class<T> cls) {
		return tap(host, host.top().findViewById(id), cls, 3000);
	}

	/** Clicks v and returns the text of the next toast the app shows (null if none within 5 s). */
	static String toastAfter(AppHost host, View v) {
		int before = ShadowToast.shownToastCount();
		v.performClick();
		host.settleUntil(5000, () -> ShadowToast.shownToastCount() > before);
		return ShadowToast.shownToastCount() > before ? ShadowToast.getTextOfLatestToast() : null;
	}

	static String toastAfter(AppHost host, int id) {
		return toastAfter(host, host.top().findViewById(id));
	}

	/** The i-th item of the top activity's action-bar menu (menuLL of ReturnActivity / ReturnFragmentActivity). */
	static View menu(AppHost host, int i) {
		return ((ViewGroup) host.top().findViewById(R.id.return_ll2)).getChildAt(i);
	}

	/**
	 * Another user's phone: logs name in on the app server and POSTs form to url with his session; returns the reply.
	 */
	static String asUser(String name, String url, String form) throws Exception {
		HttpURLConnection login = post("http://api.campusapp.example/imu-server/webapp/Login.html", "loginName=" + name
				+ "&password=" + new com.bravinix.app.utils.MD5().getMD5ofStr("123456").toLowerCase(), null);
		String sid = login.getHeaderField("Set-Cookie").replaceAll("^sid=([^;]*).*", "$1");
		login.disconnect();
		HttpURLConnection c = post(url, form, sid);
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		} finally {
			c.disconnect();
		}
	}

	static HttpURLConnection post(String url, String form, String sid) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		if (sid != null)
			c.setRequestProperty("Cookie", "sid=" + sid);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		c.getResponseCode();
		return c;
	}

	/** GET on the replacement server; returns the body ("" for a status other than 200). */
	static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (c.getResponseCode() != 200)
				return "";
			try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
				return s.useDelimiter("\\A").hasNext() ? s.next() : "";
			}
		} finally {
			c.disconnect();
		}
	}
}
