/*
 * Checks that a chat message the push server refuses can be sent again. The test makes the
 * chat-send path answer 503, sends a text, and waits for that row's resend button to appear. It
 * then lets the path answer 200, clicks resend, and waits until the peer's inbox holds the
 * message. The `resend` helper finds the button by drawing the adapter row whose right-hand
 * content shows the text.
 */
package com.bravinix.app.im;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;
import com.bravinix.app.im.chat.ChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 3: a message the push server does not take shows the resend button, and resending it works. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResendTest {
	@Before
	public void servers() throws Exception {
		// Runs before each test, so every test starts against freshly reset servers.
		AppHost.resetServers();
	}

	@Test
	public void aFailedSendShowsTheResendButtonAndResendingDeliversIt() throws Exception {
		Peer lisi = Peer.login("lisi");
		AppHost host = AppHost.launch();
		ChatActivity chat = ChatTest.openChatWithLisi(host, lisi);
		ListView list = chat.findViewById(R.id.im_chat_message_lv);

		// The query asks the server to answer the chat-send path with status 503, so the send
		// below fails.
		AppHost.server("/__fail?path=/push/webapp/msg/Chat.html&status=503");
		((EditText) chat.findViewById(R.id.im_chat_input_et)).setText("收到请回复");
		chat.findViewById(R.id.im_chat_send_bt).performClick();
		// settleUntil polls for up to 5000 ms; the assert after it fails if the wait ran out
		// first.
		host.settleUntil(5000, () -> resend(list, "收到请回复").getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, resend(list, "收到请回复").getVisibility());
		host.screenshot("im-chat-failed");

		// Lets the same path succeed again before the resend.
		AppHost.server("/__fail?path=/push/webapp/msg/Chat.html&status=200");
		resend(list, "收到请回复").performClick();
		// quietly turns an exception from reading the peer's inbox into false, so polling keeps
		// going.
		host.settleUntil(5000, Ui.quietly(() -> Ui.waiting(lisi, 1) != null));
		assertEquals("收到请回复", Ui.text(Ui.waiting(lisi, 1)));
		// After a successful resend the button is made INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, resend(list, "收到请回复").getVisibility());
	}

	/** The resend button of the chat row showing text. */
	static View resend(ListView list, String text) {
		// The row is drawn fresh from the adapter, so its button shows the adapter's current
		// state.
		return Ui.row(list, Ui.position(list, R.id.im_chat_content_right, text)).findViewById(R.id.im_chat_resend);
	}
}
