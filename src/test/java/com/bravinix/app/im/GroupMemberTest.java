/*
 * Logs the app in as zhangsan and joins 考研交流群 from its link on the discover page, checking his
 * server role as seen by wangwu. He then opens 篮球群's info, where a plain member sees quit but not
 * remove, and quits it. Backing out to the group list must show the joined group and not the quit
 * one. A search for 501 must then find 篮球群 and open its info with the join button shown again.
 */
package com.bravinix.app.im;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.ImuMainActivity;
import com.bravinix.app.activity.R;
import com.bravinix.app.im.contact.myGroups.AddGroupActivity;
import com.bravinix.app.im.contact.myGroups.GroupInfoActivity;
import com.bravinix.app.im.contact.myGroups.SearchResaultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 9: a user joins a group from its link on the discover page, and quits a group he is a member of. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupMemberTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	@Test
	public void joinOneAndQuitAnother() throws Exception {
		AppHost host = AppHost.launch();
		ImuMainActivity main = host.login("zhangsan", "123456");
		Peer wangwu = Peer.login("wangwu");
		// ll3 opens the discover tab, whose pages are searched for the group's link text.
		main.findViewById(R.id.ll3).performClick();
		host.settleUntil(5000, () -> host.pages().stream().anyMatch(p -> p.contains("考研交流群")));
		assertTrue(host.tapLink("考研交流群"));
		// A visible join button means the info has loaded and the user is not yet a member.
		GroupInfoActivity join = host.settleUntil(5000, () -> host.top() instanceof GroupInfoActivity
				&& host.top().findViewById(R.id.im_groupinfo_join).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, join.findViewById(R.id.im_groupinfo_quit).getVisibility());
		join.findViewById(R.id.im_groupinfo_join).performClick();
		host.settleUntil(3000, () -> host.top() == main);
		assertEquals("已加入'考研交流群'群", ShadowToast.getTextOfLatestToast());
		// Role 3 is a plain member of group 502, read with wangwu's session.
		assertEquals(3, GroupHolderTest.role(wangwu, 502, 1001));

		GroupInfoActivity info = GroupHolderTest.info(host, GroupChatTest.openGroup(host, "篮球群"));
		assertEquals(View.VISIBLE, info.findViewById(R.id.im_groupinfo_quit).getVisibility());
		assertEquals("a member can't remove others", View.GONE, info.findViewById(R.id.im_groupinfo_kick).getVisibility());
		info.findViewById(R.id.im_groupinfo_quit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
		host.settleUntil(3000, () -> host.top() != info);
		// the group's chat, still open below, may say first or last that the group is gone
		assertTrue(ShadowToast.showedToast("已退'篮球群'群"));
		// The quit shows on the server as role 0 in group 501.
		assertEquals(0, GroupHolderTest.role(wangwu, 501, 1001));

		// openGroup went through AddGroupActivity, so backing out reaches it.
		while (!(host.top() instanceof AddGroupActivity))
			host.back();
		ListView groups = host.top().findViewById(R.id.im_addgroup_lv);
		host.settleUntil(3000, () -> Ui.position(groups, R.id.im_common_title, "考研交流群") >= 0);
		assertTrue(Ui.position(groups, R.id.im_common_title, "考研交流群") >= 0);
		// Ui.position answers -1 when no row has the title.
		assertEquals(-1, Ui.position(groups, R.id.im_common_title, "篮球群"));

		// the search finds a group by its number, and its row opens the group to join
		((EditText) host.top().findViewById(R.id.im_group_search_edt)).setText("501");
		host.top().findViewById(R.id.im_group_search_btn).performClick();
		ListView found = host.settleUntil(3000, () -> host.top() instanceof SearchResaultActivity)
				.findViewById(R.id.im_search_result_lv);
		host.settleUntil(3000, () -> Ui.position(found, R.id.im_common_title, "篮球群") >= 0);
		assertTrue(Ui.tap(found, R.id.im_common_title, "篮球群"));
		// He quit 篮球群, so its info offers join again.
		GroupInfoActivity again = host.settleUntil(5000, () -> host.top() instanceof GroupInfoActivity
				&& host.top().findViewById(R.id.im_groupinfo_join).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, again.findViewById(R.id.im_groupinfo_join).getVisibility());
	}
}
