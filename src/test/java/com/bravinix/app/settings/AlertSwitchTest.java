/*
 * Checks that the notification switch only stops notices and not messages. With the switch on, a
 * message pushed while the app is in the background is stored and shown as a notification. The
 * test then clears the notifications and turns the switch off from the settings screen. It checks
 * both the switch and the stored setting, then sends another message. That message must be stored
 * while no notification appears.
 */
package com.bravinix.app.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.setting.OtherSetting;
import com.bravinix.app.backGroundService.androidpn.utils.MsgSettingHelp;
import com.bravinix.app.backGroundService.androidpn.utils.XmppTool;
import com.bravinix.app.im.db.MessagesDB;
import com.bravinix.app.view.SwitchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job 12: with 通知栏提醒 turned off in 设置, a pushed message still arrives but shows no notification. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlertSwitchTest {
	/**
	 * The push server's chat-send endpoint, posted to with the peer's session.
	 */
	static final String CHAT = "http://msg.example:8080/push/webapp/msg/Chat.html";

	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	/** lisi's phone sends zhangsan a text; returns once the app has stored it. */
	static void lisiSays(AppHost host, String text) throws Exception {
		// Counts the stored messages first, so the wait below can detect the new one.
		int before = chat().size();
		// The content is the JSON {"text": ...}, URL-encoded into the form.
		String r = Me.asUser("lisi", CHAT, "toId=1001&messageType=1&contentType=1&content="
				+ java.net.URLEncoder.encode("{\"text\":\"" + text + "\"}", "UTF-8"));
		assertTrue(r, r.contains("\"code\":1"));
		// Waits until the count grows, then asserts it grew by exactly one.
		host.settleUntil(8000, () -> chat().size() > before);
		assertEquals(before + 1, chat().size());
	}

	static java.util.List<?> chat() {
		// The chat between local user 1001 and user 1002, as stored by the app.
		return MessagesDB.getInstanceChat(RuntimeEnvironment.getApplication(), "1001").getChatByID(1002, 0, 0);
	}

	static boolean shown(NotificationManager nm, String text) {
		// True if any notification's text contains the given text; String.valueOf turns a missing
		// text into "null".
		for (Notification n : shadowOf(nm).getAllNotifications())
			if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text))
				return true;
		return false;
	}

	@Test
	public void noNotificationWhileTheSwitchIsOff() throws Exception {
		AppHost host = Me.login("zhangsan");
		host.settleUntil(10000, XmppTool::isAuthenticated);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// In the background, so the first message posts a notification.
		host.home();
		lisiSays(host, "在吗？");
		host.settleUntil(5000, () -> shown(nm, "在吗？"));
		assertTrue("the push shows a notification while the switch is on", shown(nm, "在吗？"));
		host.reopen();
		// Clears the first notice, so a count of 0 at the end shows the second message posted
		// none.
		nm.cancelAll();

		Activity settings = Me.tap(host, R.id.rel_settings, OtherSetting.class);
		SwitchView notification = settings.findViewById(R.id.other_setting_notification_switch);
		// The switch starts on.
		assertTrue(notification.getChecked());
		notification.performClick();
		assertFalse(notification.getChecked());
		// Clicking the switch also changes the stored global setting, not just the view.
		assertFalse(MsgSettingHelp.getInstance(settings).isGlobalNotification());
		host.screenshot("settings-settings");

		host.home();
		lisiSays(host, "明天见");
		// Nothing can be waited for when the check is that a notice is absent, so it settles for a
		// fixed 2 s.
		host.settle(2000);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}
}
