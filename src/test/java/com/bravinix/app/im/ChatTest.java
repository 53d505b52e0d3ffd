/*
 * Plays one chat from the logged-in user's side against a second account logged in through Peer.
 * The peer writes first, and the conversation is opened from the conversations tab. The user then
 * sends text with an emoji, a picture and a held-down voice clip. Each is awaited on the peer's
 * side, and the media are fetched back from their servers. Microphone is installed as a
 * Robolectric shadow for the whole class.
 */
package com.bravinix.app.im;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.ImuMainActivity;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.GetPhotoActivity;
import com.bravinix.app.backGroundService.androidpn.utils.XmppTool;
import com.bravinix.app.im.chat.ChatActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.net.URL;

/** Job 3: chat one to one, text with emoji, a picture and a voice clip reach the friend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Microphone.class)
public class ChatTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
		// ShadowMediaPlayer takes its media info from Microphone.playback for every player the app
		// creates in this test.
		ShadowMediaPlayer.setMediaInfoProvider(Microphone::playback);
	}

	/** Logs zhangsan in, has lisi write to him and opens the conversation from the conversations tab. */
	static ChatActivity openChatWithLisi(AppHost host, Peer lisi) throws Exception {
		ImuMainActivity main = host.login("zhangsan", "123456");
		// The peer's first message is sent only once the user's XMPP session is authenticated, so
		// it can arrive over that session.
		host.settleUntil(10000, XmppTool::isAuthenticated);
		lisi.chat(1001, "在吗？");
		main.findViewById(R.id.ll2).performClick();
		ListView list = main.findViewById(R.id.im_news_lv);
		// The peer's conversation row only appears after that message has come in.
		host.settleUntil(8000, () -> Ui.position(list, R.id.im_common_title, "小李") >= 0);
		assertTrue(Ui.tap(list, R.id.im_common_title, "小李"));
		return host.settleUntil(3000, () -> host.top() instanceof ChatActivity);
	}

	@Test
	public void textWithEmojiAPictureAndAVoiceClipReachTheFriend() throws Exception {
		Peer lisi = Peer.login("lisi");
		AppHost host = AppHost.launch();
		ChatActivity chat = openChatWithLisi(host, lisi);
		// a message that comes while its chat is open vibrates instead of posting a notice
		lisi.chat(1001, "收到请回复");
		// Two messages in the chat record show the second one arrived. The notification list must
		// be empty, and the vibrator pattern is checked value by value.
		host.settleUntil(5000, () -> StayConnectedTest.chatWith(1002).size() == 2);
		assertEquals(java.util.List.of(), MuteTest.notificationTitles());
		assertArrayEquals(new long[] { 800, 220, 400, 200 },
				shadowOf((Vibrator) chat.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());

		EditText input = chat.findViewById(R.id.im_chat_input_et);
		input.setText("好的");
		// The emoji goes in at the cursor, so with the cursor after both typed characters the text
		// must start with them and grow past length 2.
		input.setSelection(2); // the cursor after the typed text
		chat.findViewById(R.id.im_chat_select_mojicons_bt).performClick();
		host.settle(300);
		// Pages with no items are skipped, and the first page that has items is used.
		GridView emojis = null; // the first page with emoji (the recent ones come first, and there are none yet)
		for (GridView g : AppHost.views(chat.findViewById(R.id.im_chat_emojicons), GridView.class))
			if (emojis == null && g.getAdapter().getCount() > 0)
				emojis = g;
		emojis.performItemClick(Ui.row(emojis, 0), 0, 0);
		String typed = input.getText().toString();
		assertTrue(typed.startsWith("好的") && typed.length() > 2);
		chat.findViewById(R.id.im_chat_send_bt).performClick();
		// Waits through Ui.quietly for the peer to hold the message. The peer must have the exact
		// typed text, emoji included.
		host.settleUntil(5000, Ui.quietly(() -> Ui.waiting(lisi, 1) != null));
		assertEquals(typed, Ui.text(Ui.waiting(lisi, 1)));

		chat.findViewById(R.id.im_chat_more_btn).performClick();
		Activity photo = host.settleUntil(3000, () -> host.top() instanceof GetPhotoActivity);
		Ui.pickPicture(photo, 0xFF3A8FD8);
		host.settleUntil(8000, Ui.quietly(() -> Ui.waiting(lisi, 2) != null));
		JsonObject picture = Ui.waiting(lisi, 2);
		assertNotNull("the picture was sent", picture);
		// The picture's media path must be served by the static host with HTTP 200.
		assertEquals(200, ((java.net.HttpURLConnection) new URL("http://static.example" + Ui.media(picture))
				.openConnection()).getResponseCode());

		chat.findViewById(R.id.input_state_change_btn).performClick();
		android.view.View record = chat.findViewById(R.id.im_record_voice_bt);
		// Holds the record button down for 1200 ms and releases it at the same spot.
		long t = SystemClock.uptimeMillis();
		record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		host.settle(1200);
		record.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 10, 10, 0));
		host.settleUntil(8000, Ui.quietly(() -> Ui.waiting(lisi, 5) != null));
		JsonObject voice = Ui.waiting(lisi, 5);
		assertNotNull("the voice clip was sent", voice);
		try (InputStream in = new URL("http://files.example" + Ui.media(voice)).openStream()) {
			// The clip downloaded from the file host must equal Microphone.CLIP byte for byte.
			assertArrayEquals(Microphone.CLIP, in.readAllBytes());
		}
		host.screenshot("im-chat");
	}
}
