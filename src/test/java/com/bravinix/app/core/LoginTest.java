/*
 * Drives the login screen through the app host against test servers that are reset before each
 * test. The first test clicks the login button with the fields empty, then with a wrong password,
 * then logs in with remember-me unchecked. The second test logs in through the host helper. It
 * then follows the one session id into the Service singleton, a server page fetch, the WebView
 * cookie store, the preferences and the push connection listener.
 */
package com.bravinix.app.core;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.ImuMainActivity;
import com.bravinix.app.activity.LoginActivity;
import com.bravinix.app.activity.R;
import com.bravinix.app.backGroundService.androidpn.client.ConnectionListenerImp;
import com.bravinix.app.data.Service;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;

/** Job 3: logging in (LoginActivity against the replacement app server). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {
	/**
	 * The application context, used to read the "login_info" and "user_info" preferences that a
	 * login writes.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void servers() throws Exception {
		// Runs before every test, so each test starts from freshly reset servers.
		AppHost.resetServers();
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefusedAndRememberMeCanBeLeftOff() {
		AppHost host = AppHost.launch();
		// While logged out, tapping ll4 brings up the login screen, which settle then hands back
		// as the activity in front.
		host.top().findViewById(R.id.ll4).performClick();
		LoginActivity login = host.settle(500);
		EditText name = login.findViewById(R.id.login_username), password = login.findViewById(R.id.login_password);
		// Both fields are empty here, and the toast asks for the user name, so the name is checked
		// before the password.
		login.findViewById(R.id.login_button).performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		name.setText("lisi");
		login.findViewById(R.id.login_button).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		password.setText("654321");
		login.findViewById(R.id.login_button).performClick();
		// The wrong-password answer comes back from the server after the click returns, so the
		// test waits for its toast rather than asserting at once.
		host.settleUntil(5000, () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		// A refused login leaves the login screen in front and the session not marked as logged
		// in.
		assertSame(login, host.top());
		assertFalse(Service.getInstance().isLanding());

		((CheckBox) login.findViewById(R.id.login_remember)).setChecked(false);
		password.setText("123456");
		login.findViewById(R.id.login_button).performClick();
		// The value settleUntil returns is the activity in front once the login screen is
		// destroyed, and it must be the main screen.
		assertTrue(host.settleUntil(5000, () -> login.isDestroyed()) instanceof ImuMainActivity);
		SharedPreferences info = app.getSharedPreferences("login_info", 0);
		// The default of true means a missing key would also fail this check, so isSave must
		// really be stored as false.
		assertFalse("not remembered: the next start is logged out", info.getBoolean("isSave", true));
		assertFalse(info.contains("userPassWord"));
		assertTrue(Service.getInstance().isLanding());
	}

	@Test
	public void loginSetsTheSessionTheSidCookieAndThePreferencesTheirReadersRead() throws Exception {
		AppHost host = AppHost.launch();
		// host.login does the whole sign-in and leaves the main screen in front.
		host.login("lisi", "123456");
		Service service = Service.getInstance();
		String sid = service.getSid();
		assertTrue(service.isLanding());
		// lisi's IM id is 1002, and the current login user id holds the same number as a string.
		assertEquals(1002, service.getImId());
		assertEquals("1002", service.getCurrentLoginUserId());
		assertEquals("李四", service.trueName);
		// This request carries no credentials beyond the sid cookie, so the personal greeting
		// shows that the server ties that sid to lisi's session.
		URLConnection page = new URL("http://api.campusapp.example/imu-server/webapp/index.html").openConnection();
		page.setRequestProperty("Cookie", "sid=" + sid);
		try (InputStream in = page.getInputStream()) {
			assertTrue("the server knows the session", new String(in.readAllBytes(), "UTF-8").contains("欢迎，李四"));
		}
		// The same sid is put into the WebView cookie store for the app server host, so pages the
		// web tabs load carry the session.
		assertTrue(CookieManager.getInstance().getCookie("http://app-server.example").contains("sid=" + sid));

		// user_info holds the profile fields, all as strings; for this account sex is stored as
		// "2".
		SharedPreferences user = app.getSharedPreferences("user_info", 0);
		assertEquals("1002", user.getString("id", ""));
		assertEquals("小李", user.getString("nickName", ""));
		assertEquals("2", user.getString("sex", ""));
		// Remember-me is not touched in this test, and isSave ends up true, unlike in the first
		// test.
		assertTrue(app.getSharedPreferences("login_info", 0).getBoolean("isSave", false));
		// the push connection logs in with the stored sid
		ConnectionListenerImp push = new ConnectionListenerImp(app, 1, null);
		// sId is private, so reflection reads it; it must equal the session's sid right after the
		// listener is constructed.
		Field stored = ConnectionListenerImp.class.getDeclaredField("sId");
		stored.setAccessible(true);
		assertEquals(sid, stored.get(push));
	}
}
