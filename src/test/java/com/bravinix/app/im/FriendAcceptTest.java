/*
 * Logs the app in as zhaoliu and has two peers post friend requests to user 1004 over HTTP. It
 * waits until both show as request rows in the conversations tab, then opens 老王's row and accepts
 * 王五 from the new-friends list. It checks the toast and the requester's server record, checks that
 * 李四's request row stays, and checks that 王五 then appears in contacts.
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
import com.bravinix.app.im.contact.ContactActivity;
import com.bravinix.app.im.contact.addFriend.AddFriendActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 6: requests from other users show in the conversations tab and are accepted from new friends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendAcceptTest {
	/**
	 * Resets the servers, so neither peer is already a friend or has a request pending.
	 */
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	/** The titles of the conversation rows that are friend requests. */
	static List<String> requests(ListView news) {
		List<String> out = new ArrayList<>();
		// Walks every adapter position, not only the visible children; a row counts as a request
		// when its content text is the friend-request label, and its title is collected.
		for (int i = 0; i < news.getAdapter().getCount(); i++) {
			View row = Ui.row(news, i);
			if ("好友请求".equals(((TextView) row.findViewById(R.id.im_common_content)).getText().toString()))
				out.add(((TextView) row.findViewById(R.id.im_common_title)).getText().toString());
		}
		return out;
	}

	@Test
	public void twoRequestsShowAndOneIsAcceptedFromNewFriends() throws Exception {
		AppHost host = AppHost.launch();
		ImuMainActivity main = host.login("zhaoliu", "123456");
		host.settleUntil(10000, XmppTool::isAuthenticated);
		// Each peer calls friend/Add.html with its own session, naming user 1004 as friendType 1
		// with a greeting; code 1 is the success answer.
		for (String from : new String[] { "lisi", "wangwu" })
			assertEquals(1, Peer.login(from).call(Peer.APP + "friend/Add.html", "friendId", "1004", "friendType", "1",
					"title", from, "text", "加个好友").get("code").getAsInt());

		main.findViewById(R.id.ll2).performClick();
		ListView news = main.findViewById(R.id.im_news_lv);
		// Request rows arrive asynchronously, so this polls requests() until both are there.
		host.settleUntil(8000, () -> requests(news).size() == 2);
		assertEquals("a row per request", 2, requests(news).size());
		assertTrue(Ui.tap(news, R.id.im_common_title, "老王"));
		AddFriendActivity add = host.settleUntil(3000, () -> host.top() instanceof AddFriendActivity);
		ListView list = add.findViewById(R.id.im_searchuser_lv);
		int p = Ui.position(list, R.id.im_common_title, "王五");
		// getChildAt takes an index among the visible children, so the adapter position is shifted
		// by the first visible one; for example, position 3 with first visible position 2 is child
		// 1.
		View accept = list.getChildAt(p - list.getFirstVisiblePosition()).findViewById(R.id.im_show_status);
		assertEquals(View.VISIBLE, accept.getVisibility());
		accept.performClick();
		host.settleUntil(5000, () -> "添加好友成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("添加好友成功", ShadowToast.getTextOfLatestToast());
		// Acceptance is checked from the requester's side: wangwu's record for friend 1004 must
		// now have friendStatus 1.
		assertEquals(1, FriendRequestTest.record(Peer.login("wangwu"), 1004).get("friendStatus").getAsInt());
		host.screenshot("im-new-friends");

		host.back();
		// Accepting removes only 王五's row; 李四's request, titled 小李, remains.
		assertEquals("李四's request is still there", List.of("小李"), requests(news));
		// Menu item 1 of the main screen opens contacts.
		Ui.menu(main, 1).performClick();
		ContactActivity contacts = host.settleUntil(3000, () -> host.top() instanceof ContactActivity);
		ListView friends = contacts.findViewById(R.id.contact_lv);
		// The friend list loads asynchronously, so this waits for 王五's name before asserting.
		host.settleUntil(3000, () -> Ui.position(friends, R.id.im_name_tv, "王五") >= 0);
		assertTrue(Ui.position(friends, R.id.im_name_tv, "王五") >= 0);
	}
}
