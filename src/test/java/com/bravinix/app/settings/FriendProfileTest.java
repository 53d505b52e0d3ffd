/*
 * Checks the friend button on another user's profile reached from the nearby-people list. nearest
 * sets the device position and opens that list. It taps the first data row and waits for the
 * profile of the expected user. shown checks that exactly one of the four friend buttons is
 * visible and returns its id. The test sees the send button for an existing friend and the add
 * button for a stranger. After a request is sent to the stranger, it sees the requested button.
 */
package com.bravinix.app.settings;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.schoolmate.NearbyPeopleActivity;
import com.bravinix.app.activity.setting.OtherPersonalData_OthersShow;
import com.bravinix.app.backGroundService.androidpn.utils.FriendsHelp;
import com.bravinix.app.im.chat.ChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 7: someone else's profile (from 附近校友), with the friend button by status: add, send, requested, confirm. The
 * IM seed makes lisi and wangwu friends of zhangsan and of each other; zhaoliu is a friend of zhangsan only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendProfileTest {
	/**
	 * The four buttons in the order add, send, requested, confirm; shown expects at most one to be
	 * visible.
	 */
	static final int[] BUTTONS = { R.id.other_personal_data_others_add_rel, R.id.other_personal_data_others_send_rel,
			R.id.other_personal_data_others_request_rel, R.id.other_personal_data_others_confirm_rel };

	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	/** Opens 附近校友 at the position and taps its first (nearest) row; returns that user's profile once loaded. */
	static Activity nearest(AppHost host, String latitude, String longitude, String truename) {
		// The position decides which user sorts first in the nearby list.
		SchoolmatesTest.position(latitude, longitude);
		assertTrue(host.tapLink("附近校友"));
		ListView lv = SchoolmatesTest.list(host.settleUntil(3000, () -> host.top() instanceof NearbyPeopleActivity));
		// Waits until there is at least one data row beyond the header and footer views.
		host.settleUntil(5000, () -> lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		// The first data row comes right after the header views.
		int p = lv.getHeaderViewsCount();
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, lv.getAdapter().getItemId(p));
		// Waits for the profile of the expected user; its nickname field shows nickname-truename,
		// so the check is on the ending.
		return host.settleUntil(5000, () -> host.top() instanceof OtherPersonalData_OthersShow
				&& Me.text(host.top(), R.id.other_personal_data_others_nickname_content_text).endsWith(truename));
	}

	/** Waits until the contacts (loaded after log in) hold friendId with the status. */
	static void contacts(AppHost host, long friendId, int status) {
		FriendsHelp friends = FriendsHelp.getInstance(RuntimeEnvironment.getApplication());
		// Polls the contacts until friendId has the given status, as FriendsHelp reports it.
		host.settleUntil(8000, () -> friends.getFriendStatus(friendId) == status);
		assertEquals(status, friends.getFriendStatus(friendId));
	}

	/** The one friend button shown. */
	static int shown(Activity a) {
		// Stays 0 if no button is visible; a second visible button fails the assertEquals.
		int id = 0;
		for (int b : BUTTONS)
			if (a.findViewById(b).getVisibility() == View.VISIBLE) {
				assertEquals(0, id);
				id = b;
			}
		return id;
	}

	@Test
	public void aFriendGetsSendAStrangerAddThenRequested() {
		AppHost host = SchoolmatesTest.discover("lisi");
		// Waits for the contacts to load before opening profiles.
		contacts(host, 1001, 1);
		Activity zhangsan = nearest(host, "23.1370", "113.3520", "张三");
		// The field shows nickname and true name joined by a dash.
		assertEquals("小张-张三", Me.text(zhangsan, R.id.other_personal_data_others_nickname_content_text));
		assertEquals("计算机1班", Me.text(zhangsan, R.id.other_personal_data_others_majorname_content));
		assertEquals(R.id.other_personal_data_others_send_rel, shown(zhangsan));
		// The send button opens a chat with that user.
		Me.tap(host, R.id.other_personal_data_others_send_rel, ChatActivity.class);
		// Three backs leave the chat, the profile and the nearby list, so the next nearest call
		// can tap the link again.
		host.back();
		host.back();
		host.back();

		Activity zhaoliu = nearest(host, "39.9800", "116.3000", "赵六");
		assertEquals(R.id.other_personal_data_others_add_rel, shown(zhaoliu));
		host.screenshot("settings-others");
		zhaoliu.findViewById(R.id.other_personal_data_others_add_rel).performClick();
		// The add button opens a verification dialog, which is the latest one.
		Dialog verify = ShadowDialog.getLatestDialog();
		assertEquals("请求已发送",
				Me.toastAfter(host, verify.findViewById(R.id.other_personal_data_add_verify_button_confirm)));
		// Sending the request returns to the nearby list.
		Activity list = host.settle(300);
		assertTrue(list instanceof NearbyPeopleActivity);
		ListView lv = SchoolmatesTest.list(list);
		// Position 1 is taken as the nearest row, which relies on the list having one header view.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, lv.getAdapter().getItemId(1));
		Activity again = host.settleUntil(3000, () -> host.top() instanceof OtherPersonalData_OthersShow);
		// After the request, the profile shows the requested button.
		assertEquals(R.id.other_personal_data_others_request_rel, shown(again));
	}
}
