package com.bravinix.app.settings;

import static org.junit.Assert.*;

import android.app.Activity;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 7, the last status: a friend request to me shows 确认 on the asker's profile; confirming makes us friends. (A class
 * of its own: the contacts' tables are static and follow the first user logged in.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendRequestTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	@Test
	public void aRequestToMeIsConfirmed() throws Exception {
		String r = Me.asUser("zhaoliu", "http://app.example/server/webapp/friend/Add.html", "friendId=1003&friendType=1");
		assertTrue(r, r.contains("\"code\":1"));
		AppHost host = SchoolmatesTest.discover("wangwu");
		FriendProfileTest.contacts(host, 1004, 3);
		Activity zhaoliu = FriendProfileTest.nearest(host, "39.9800", "116.3000", "赵六");
		assertEquals(R.id.other_personal_data_others_confirm_rel, FriendProfileTest.shown(zhaoliu));
		zhaoliu.findViewById(R.id.other_personal_data_others_confirm_rel).performClick();
		host.settleUntil(5000, () -> FriendProfileTest.shown(zhaoliu) == R.id.other_personal_data_others_send_rel);
		assertEquals(R.id.other_personal_data_others_send_rel, FriendProfileTest.shown(zhaoliu));
	}
}
