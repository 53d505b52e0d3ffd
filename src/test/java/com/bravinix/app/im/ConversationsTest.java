/*
 * Logs the app in as zhangsan, has two peers send three direct messages, then opens the
 * conversations tab and checks each row's last message, each unread count and the tab badge. The
 * badge expects 4: the three chat messages plus one for the IMU welcome row. Opening 小李's chat and
 * backing out must then clear that row's count and drop the badge to the remaining 2.
 */
package com.bravinix.app.im;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.ImuMainActivity;
import com.bravinix.app.activity.R;
import com.bravinix.app.backGroundService.androidpn.utils.XmppTool;
import com.bravinix.app.im.chat.ChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 2: the conversations tab, a row per conversation with its last message and unread count, and the badge. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConversationsTest {
	/**
	 * Every test starts from freshly reset servers, so friendships, groups and waiting messages
	 * left by another test cannot change the counts asserted here.
	 */
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	/**
	 * Rows are matched by the display name in their title view, such as 小李, not by login name.
	 */
	static View row(ListView list, String title) {
		return Ui.row(list, Ui.position(list, R.id.im_common_title, title));
	}

	@Test
	public void rowsShowTheLastMessageAndUnreadCountsAndOpeningOneClearsItsCount() throws Exception {
		AppHost host = AppHost.launch();
		ImuMainActivity main = host.login("zhangsan", "123456");
		// The peers send only after the app's XMPP session is authenticated.
		host.settleUntil(10000, XmppTool::isAuthenticated);
		Peer lisi = Peer.login("lisi"), wangwu = Peer.login("wangwu");
		lisi.chat(1001, "下午打球吗？");
		lisi.chat(1001, "三点，体育馆 🏀");
		wangwu.chat(1001, "作业写完了吗");

		main.findViewById(R.id.ll2).performClick();
		ListView list = main.findViewById(R.id.im_news_lv);
		TextView badge = main.findViewById(R.id.tv5);
		// The messages arrive asynchronously, so this waits up to 8 s for the badge; if the wait
		// runs out, the next assertion fails with the reason text.
		host.settleUntil(8000, () -> "4".equals(badge.getText().toString()));
		assertEquals("two from 李四, one from 王五, the welcome notice", "4", badge.getText().toString());
		assertEquals("三点，体育馆 🏀", ((TextView) row(list, "小李").findViewById(R.id.im_common_content)).getText().toString());
		assertEquals("2", Ui.unread(row(list, "小李")));
		assertEquals("1", Ui.unread(row(list, "老王")));
		assertEquals("1", Ui.unread(row(list, "IMU")));
		host.screenshot("im-conversations");

		// Ui.tap reports whether a row with that title was found, so a missing row fails here and
		// not later.
		assertTrue(Ui.tap(list, R.id.im_common_title, "小李"));
		assertTrue(host.settleUntil(3000, () -> host.top() instanceof ChatActivity) instanceof ChatActivity);
		host.back();
		// Backing out marks 小李's two messages read, so the badge goes from 4 to 4 − 2 = 2, and the
		// row's unread label becomes empty rather than showing 0.
		host.settleUntil(3000, () -> "2".equals(badge.getText().toString()));
		assertEquals("2", badge.getText().toString());
		assertEquals("", Ui.unread(row(list, "小李")));
	}
}
