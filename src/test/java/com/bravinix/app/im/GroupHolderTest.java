/*
 * Logs the app in as lisi, the holder of 篮球群, and opens the group's info screen. It checks that
 * the holder sees dismiss but not quit, renames the group and checks the new name in zhangsan's
 * group list over HTTP. It makes 张三 an admin and removes 王五, checking each server role through
 * group/Query.html. A pick with nobody ticked must leave no dialog showing. Finally it dismisses
 * the group and checks that it is gone.
 */
package com.bravinix.app.im;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;
import com.bravinix.app.im.chat.ChatActivity;
import com.bravinix.app.im.common.SelectMembersActivity;
import com.bravinix.app.im.contact.myGroups.GroupInfoActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 9: the group's holder edits it, makes a member admin, removes a member and dismisses the group. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupHolderTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	/** From a group's chat, its info screen once the server's answer shows. */
	static GroupInfoActivity info(AppHost host, ChatActivity chat) {
		// Menu item 0 of a group chat opens the group's info.
		Ui.menu(chat, 0).performClick();
		// A non-empty member count is taken as the sign that the server's answer has been filled
		// in.
		return host.settleUntil(5000, () -> host.top() instanceof GroupInfoActivity
				&& !((android.widget.TextView) host.top().findViewById(R.id.im_groupInfo_memberCount)).getText().toString().isEmpty());
	}

	/** The role of userId in group groupId as the server has it (0: not a member). */
	static int role(Peer asker, long groupId, long userId) throws Exception {
		// A code other than 1, as for a dismissed group, counts as not a member; otherwise the
		// relations array is scanned for userId.
		JsonObject q = asker.call(Peer.PUSH + "group/Query.html", "id", "" + groupId);
		if (q.get("code").getAsInt() != 1)
			return 0;
		for (JsonElement m : q.getAsJsonArray("relations"))
			if (m.getAsJsonObject().get("userId").getAsLong() == userId)
				return m.getAsJsonObject().get("groupRole").getAsInt();
		return 0;
	}

	/** Ticks the members named in the member picker the button opens, and confirms. */
	static void pick(AppHost host, View button, String... names) {
		button.performClick();
		SelectMembersActivity select = host.settleUntil(3000, () -> host.top() instanceof SelectMembersActivity);
		for (String n : names)
			assertTrue(Ui.tap(select.findViewById(R.id.im_select_lv), R.id.im_select_name, n));
		// Menu item 0 confirms the picker, even when no name was ticked.
		Ui.menu(select, 0).performClick();
		host.settleUntil(3000, () -> !(host.top() instanceof SelectMembersActivity));
	}

	@Test
	public void editMakeAnAdminRemoveAMemberDismiss() throws Exception {
		AppHost host = AppHost.launch();
		host.login("lisi", "123456");
		GroupInfoActivity info = info(host, GroupChatTest.openGroup(host, "篮球群"));
		assertEquals(View.VISIBLE, info.findViewById(R.id.im_groupinfo_dismiss).getVisibility());
		assertEquals("the holder can't quit", View.GONE, info.findViewById(R.id.im_groupinfo_quit).getVisibility());
		host.screenshot("im-group-info-holder");

		// Menu item 0 toggles edit mode, so the same item first starts editing and then saves.
		Ui.menu(info, 0).performClick(); // 修改
		((EditText) info.findViewById(R.id.im_groupinfo_name)).setText("篮球队");
		Ui.menu(info, 0).performClick(); // 完成
		Peer zhangsan = Peer.login("zhangsan");
		// The rename is checked through another member's group list; the wait covers the save
		// request.
		host.settleUntil(3000, Ui.quietly(() -> GroupCreateTest.group(zhangsan, "篮球队") != null));
		assertNotNull(GroupCreateTest.group(zhangsan, "篮球队"));

		pick(host, info.findViewById(R.id.im_groupinfo_setAdmin), "张三");
		host.settleUntil(3000, () -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		// Role 2 is what the server gives the member just made admin.
		assertEquals(2, role(zhangsan, 501, 1001));

		pick(host, info.findViewById(R.id.im_groupinfo_kick), "王五");
		host.settleUntil(3000, () -> "你踢了:王五 ".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, role(zhangsan, 501, 1003));
		// Removing 王五 leaves 2 members.
		assertEquals("2人", ((android.widget.TextView) info.findViewById(R.id.im_groupInfo_memberCount)).getText().toString());
		pick(host, info.findViewById(R.id.im_groupinfo_kick)); // nobody ticked: nothing to send, and no busy dialog left
		// With nobody ticked, the busy dialog must not be left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		info.findViewById(R.id.im_groupinfo_dismiss).performClick();
		// btn2 is the confirm button of the dismiss dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
		host.settleUntil(3000, () -> host.top() != info);
		assertEquals("已解散'篮球队'群", ShadowToast.getTextOfLatestToast());
		assertNull(GroupCreateTest.group(zhangsan, "篮球队"));
	}
}
