/*
 * Logs the app in as zhangsan, turns on the keep-silent switch in 篮球群's info, and puts the app in
 * the background. A group message from lisi must reach the local message store without a
 * notification. A direct message sent after it must still notify under the title 小李. Posted
 * notifications are read through Robolectric's NotificationManager shadow.
 */
package com.bravinix.app.im;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.ImuMainActivity;
import com.bravinix.app.activity.R;
import com.bravinix.app.backGroundService.androidpn.utils.XmppTool;
import com.bravinix.app.im.contact.myGroups.GroupInfoActivity;
import com.bravinix.app.im.db.MessagesDB;
import com.bravinix.app.view.SwitchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Job 10: per-chat alerts; a muted group's messages arrive without a notification, other chats still notify. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MuteTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	/**
	 * Collects the title extra of every posted notification; String.valueOf turns a missing title
	 * into "null" and not an exception.
	 */
	static List<String> notificationTitles() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> titles = new ArrayList<>();
		for (Notification n : shadowOf(nm).getAllNotifications())
			titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		return titles;
	}

	@Test
	public void aMutedGroupDoesNotNotify() throws Exception {
		AppHost host = AppHost.launch();
		host.login("zhangsan", "123456");
		host.settleUntil(10000, XmppTool::isAuthenticated);
		GroupInfoActivity info = GroupHolderTest.info(host, GroupChatTest.openGroup(host, "篮球群"));
		SwitchView silent = info.findViewById(R.id.im_groupInfo_keepSilent);
		// The switch starts off after a reset, so one click turns it on.
		assertFalse(silent.getChecked());
		silent.performClick();
		assertTrue(silent.getChecked());
		Peer lisi = Peer.login("lisi");
		// Backs out of the group screens to the main screen, then goes home, so the messages
		// arrive with the app in the background.
		while (!(host.top() instanceof ImuMainActivity))
			host.back();
		host.home();

		lisi.groupChat(501, "明天下雨，取消训练");
		// Arrival is checked in the local group store for user 1001 and group 501, not in the
		// notification list.
		host.settleUntil(5000, () -> MessagesDB.getInstanceGroupChat(info, 1001).getChatByID(501, 0, 0).size() == 1);
		assertEquals("it arrives", 1, MessagesDB.getInstanceGroupChat(info, 1001).getChatByID(501, 0, 0).size());
		// The direct message is sent after the group one, so waiting for its notification also
		// gives the group message time to have notified.
		lisi.chat(1001, "看到群消息了吗");
		host.settleUntil(5000, () -> notificationTitles().contains("小李"));
		assertTrue(notificationTitles().contains("小李"));
		// A group notification would carry the title [群] followed by the group name.
		assertFalse("the muted group does not notify", notificationTitles().contains("[群]篮球群"));
	}
}
