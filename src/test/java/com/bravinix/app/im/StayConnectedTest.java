/*
 * Checks both ways a chat message reaches the logged-in user. The peer sends one message before
 * the app logs in, and it must be pulled once the user is online. A packet listener then records
 * chat bodies arriving over XMPP, and a second message must come that way. Both messages are
 * checked in the local chat database. The notification must be titled with the sender's nickname
 * and count both messages.
 */
package com.bravinix.app.im;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.bravinix.app.AppHost;
import com.bravinix.app.backGroundService.androidpn.model.Msg;
import com.bravinix.app.backGroundService.androidpn.utils.XmppTool;
import com.bravinix.app.im.db.MessagesDB;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 1: after log in the app stays connected; messages come by push, or by the offline pull, and show a notification. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StayConnectedTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	static List<Msg> chatWith(long friendId) {
		// Reads the stored chat between local user 1001 and friendId; the asserts below rely on
		// index 0 being the newest message.
		return MessagesDB.getInstanceChat(RuntimeEnvironment.getApplication(), "1001").getChatByID(friendId, 0, 0);
	}

	@Test
	public void aMessageSentWhileOfflineIsPulledAndOneSentWhileOnlineIsPushed() throws Exception {
		Peer lisi = Peer.login("lisi");
		// The server's reply code must be 1 before the app is even launched.
		assertEquals(1, lisi.chat(1001, "还在图书馆吗？").get("code").getAsInt());

		AppHost host = AppHost.launch();
		host.login("zhangsan", "123456");
		host.settleUntil(10000, XmppTool::isAuthenticated);
		assertTrue("the app logs in to the XMPP server", XmppTool.isAuthenticated());
		List<String> pushed = new CopyOnWriteArrayList<>();
		// Added after log-in, the listener records every chat-type packet's body, so the later
		// check can tell the second message came by push.
		XmppTool.getConnection().addPacketListener(p -> pushed.add(((Message) p).getBody()),
				new MessageTypeFilter(Message.Type.chat));
		// The offline message is in the database without the listener having seen it.
		host.settleUntil(8000, () -> chatWith(1002).size() == 1);
		assertEquals("还在图书馆吗？", text(chatWith(1002).get(0)));
		// Sends the app to the background so the next message posts a notification.
		host.home();

		lisi.chat(1001, "我在三楼");
		host.settleUntil(8000, () -> chatWith(1002).size() == 2);
		// Index 0 is the newest, so with two stored messages it holds the second one.
		assertEquals("我在三楼", text(chatWith(1002).get(0)));
		assertTrue("it came over XMPP", pushed.size() == 1 && pushed.get(0).contains("我在三楼"));

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// the notice is posted after the message is stored
		host.settleUntil(8000, () -> shadowOf(nm).getAllNotifications().stream()
				.anyMatch(n -> "小李".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))));
		// Keeps the last notification titled with the sender's nickname, if several match.
		Notification chat = null;
		for (Notification n : shadowOf(nm).getAllNotifications())
			if ("小李".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))))
				chat = n;
		assertNotNull("a notification shows the chat", chat);
		// The text is prefixed with the count of unread messages from this sender, here 2.
		assertEquals("[2条消息]我在三楼", chat.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	static String text(Msg m) {
		// The stored content is JSON; it is parsed as MsgJson and its text field is returned.
		return com.bravinix.app.utils.ImuJson.fromJson(m.getContent(),
				com.bravinix.app.backGroundService.androidpn.model.MsgJson.class).getText();
	}
}
