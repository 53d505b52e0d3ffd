/*
 * Logs in as zhangsan and sets an unread badge. It then cancels and afterwards confirms the logout
 * dialog, and checks what the logout clears and what it keeps. It clears the session flag, the app
 * server cookie, every user_info entry and the sid, isSave and userPassWord keys of login_info. It
 * keeps loginName. The main screen returns to tab 0 with the badge hidden, and the me tab asks for
 * a login again.
 */
package com.bravinix.app.core;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.CookieManager;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.ImuMainActivity;
import com.bravinix.app.activity.LoginActivity;
import com.bravinix.app.activity.R;
import com.bravinix.app.data.Service;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 4: logging out from the me tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogoutTest {
	@Before
	public void servers() throws Exception {
		// Runs before every test, so each test starts from freshly reset servers.
		AppHost.resetServers();
	}

	@Test
	public void logoutClearsSessionCookiesAndPreferencesAndTheTabsAreLoggedOut() {
		Context app = RuntimeEnvironment.getApplication();
		AppHost host = AppHost.launch();
		ImuMainActivity main = host.login("zhangsan", "123456");
		// Gives the badge a count of 3, so the later check that tv5 is gone shows that the logout
		// hides it.
		main.showMsg(3);
		main.findViewById(R.id.img_login_off).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button only closes the dialog, so the session has to survive it.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue("cancelled: still logged in", Service.getInstance().isLanding());
		main.findViewById(R.id.img_login_off).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SharedPreferences user = app.getSharedPreferences("user_info", 0), login = app.getSharedPreferences("login_info", 0);
		// The preferences are cleared after the confirm click returns, so the test waits for
		// user_info to be empty and for all three session keys to be gone.
		host.settleUntil(3000, () -> user.getAll().isEmpty()
				&& !(login.contains("sid") || login.contains("isSave") || login.contains("userPassWord")));

		assertEquals("注销成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(Service.getInstance().isLanding());
		// CookieManager.getCookie returns null when no cookie is left for the host, so null here
		// means the sid cookie was removed along with every other cookie for that host.
		assertNull(CookieManager.getInstance().getCookie("http://app-server.example"));
		assertTrue(user.getAll().isEmpty());
		assertFalse(login.contains("sid") || login.contains("isSave") || login.contains("userPassWord"));
		// The login name is the one value in login_info that the logout leaves behind.
		assertEquals("zhangsan", login.getString("loginName", ""));
		assertEquals(0, main.getCurrIndex());
		assertEquals(View.GONE, main.findViewById(R.id.tv5).getVisibility());
		host.screenshot("logged-out");
		main.findViewById(R.id.ll4).performClick();
		// ll4 opens the login screen again because the session flag is now off.
		assertTrue("the me tab asks for a login again", host.settle(500) instanceof LoginActivity);
	}
}
