/*
 * Logs the app in as zhangsan and, with three peers logged in, opens the group 篮球群 through
 * contacts. It sends a message from the chat screen, then polls the peers' waiting messages until
 * it reaches wangwu. It checks that both lisi and wangwu received it as a group message for group
 * 501, and that zhaoliu did not. A reply from lisi must then show as an incoming bubble in the
 * open chat.
 */
package com.bravinix.app.im;

import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.ListView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.ImuMainActivity;
import com.bravinix.app.activity.R;
import com.bravinix.app.backGroundService.androidpn.utils.XmppTool;
import com.bravinix.app.im.chat.ChatActivity;
import com.bravinix.app.im.contact.ContactActivity;
import com.bravinix.app.im.contact.myGroups.AddGroupActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 4: group chat; a message to a group reaches each member, and theirs reach the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupChatTest {
	/**
	 * Reset servers give the group its starting members and no waiting messages.
	 */
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	/** From the main screen: contacts, 群聊, the group named name. */
	static ChatActivity openGroup(AppHost host, String name) {
		// The caller must be on the main screen, since host.top() is taken as ImuMainActivity;
		// menu item 1 opens contacts.
		ImuMainActivity main = host.top();
		Ui.menu(main, 1).performClick();
		ContactActivity contacts = host.settleUntil(3000, () -> host.top() instanceof ContactActivity);
		assertTrue(Ui.click(contacts.findViewById(R.id.contact_lv), R.id.im_name_tv, "群聊"));
		AddGroupActivity groups = host.settleUntil(3000, () -> host.top() instanceof AddGroupActivity);
		ListView list = groups.findViewById(R.id.im_addgroup_lv);
		// The group list loads from the server, so this waits until a row has the wanted name
		// before tapping it.
		host.settleUntil(5000, () -> Ui.position(list, R.id.im_common_title, name) >= 0);
		assertTrue(Ui.tap(list, R.id.im_common_title, name));
		return host.settleUntil(3000, () -> host.top() instanceof ChatActivity);
	}

	@Test
	public void aMessageToTheGroupReachesEachMemberAndTheirsReachTheApp() throws Exception {
		Peer lisi = Peer.login("lisi"), wangwu = Peer.login("wangwu"), zhaoliu = Peer.login("zhaoliu");
		AppHost host = AppHost.launch();
		host.login("zhangsan", "123456");
		host.settleUntil(10000, XmppTool::isAuthenticated);
		ChatActivity chat = openGroup(host, "篮球群");

		((EditText) chat.findViewById(R.id.im_chat_input_et)).setText("今晚七点训练");
		chat.findViewById(R.id.im_chat_send_bt).performClick();
		// Ui.quietly wraps the check, which can throw, so it can serve as the wait condition; only
		// wangwu is polled, and lisi is checked right after.
		host.settleUntil(5000, Ui.quietly(() -> Ui.waiting(wangwu, 1) != null));
		for (Peer member : new Peer[] { lisi, wangwu }) {
			JsonObject got = Ui.waiting(member, 1);
			assertNotNull(got);
			assertEquals("今晚七点训练", Ui.text(got));
			// messageType 7 marks a group message, the same type Peer.groupChat sends.
			assertEquals(7, got.get("messageType").getAsInt());
			assertEquals(501, got.get("groupId").getAsLong());
		}
		// zhaoliu is not in the group, so nothing may be waiting for him.
		assertNull("not a member", Ui.waiting(zhaoliu, 1));

		lisi.groupChat(501, "收到，带球");
		ListView messages = chat.findViewById(R.id.im_chat_message_lv);
		// The reply must show in a left-hand content view, the side for messages from others.
		host.settleUntil(5000, () -> Ui.position(messages, R.id.im_chat_content_left, "收到，带球") >= 0);
		assertTrue(Ui.position(messages, R.id.im_chat_content_left, "收到，带球") >= 0);
		host.screenshot("im-group-chat");
	}
}
