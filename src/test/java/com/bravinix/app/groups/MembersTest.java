/*
 * Opens a group the user created and goes from its info page to the member grid. Two friends are
 * added through AddMembers, one tapped directly and one found through the search box. One is then
 * removed by context menu, and the count on the info page must follow. Each screen is entered by a
 * tap and awaited by its class and its loaded content before it is read.
 */
package com.bravinix.app.groups;

import static org.junit.Assert.*;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.mateGroups.AddMembers;
import com.bravinix.app.activity.mateGroups.GroupsInfo;
import com.bravinix.app.activity.mateGroups.GroupsMembers;
import com.bravinix.app.activity.mateGroups.GroupsMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Job 8: a group's info and members; two friends added from the friend list; the creator removes one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MembersTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	@Test
	public void addTwoFriendsAndRemoveOne() {
		AppHost host = AppHost.launch();
		host.login("zhangsan", "123456");
		assertTrue(host.tapLink("篮球社"));
		// The group has no posts yet, so the test waits for its empty view's text.
		GroupsMessage gm = host.settleUntil(5000, () -> host.top() instanceof GroupsMessage
				&& "暂时没有圈子消息!".equals(Groups.emptyText(host.top().getWindow().getDecorView())));
		Groups.tapMenu(gm, 0);
		// The count text stays empty until the group's info has loaded.
		GroupsInfo info = host.settleUntil(5000, () -> host.top() instanceof GroupsInfo
				&& text(host.top(), R.id.groups_info_member_count).length() > 0);
		assertEquals("篮球  运动", text(info, R.id.groups_info_tags));
		assertEquals("成员(1)", text(info, R.id.groups_info_member_count));
		info.findViewById(R.id.groups_info_members).performClick();
		GroupsMembers members = host.settleUntil(3000, () -> host.top() instanceof GroupsMembers);
		GridView grid = members.findViewById(R.id.gv1);
		host.settle(200);
		// One member, the creator, plus the trailing add cell makes two cells; cell 1 is the add
		// cell.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("添加", ((TextView) grid.getChildAt(1).findViewById(R.id.tv1)).getText().toString());

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		AddMembers add = host.settleUntil(5000, () -> host.top() instanceof AddMembers
				&& ((ListView) host.top().findViewById(R.id.contact_lv)).getAdapter().getCount() == 2);
		ListView friends = add.findViewById(R.id.contact_lv);
		host.settle(200);
		// Both check boxes being enabled means neither friend is a member yet.
		for (int i = 0; i < 2; i++)
			assertTrue(((CheckBox) friends.getChildAt(i).findViewById(R.id.cb1)).isEnabled());
		friends.performItemClick(friends.getChildAt(0), 0, 0); // 李四
		((EditText) add.findViewById(R.id.filter_edit)).setText("王五"); // a search: the tap takes the friend it shows
		host.settle(200);
		// After filtering, position 0 is the searched friend, not the one tapped before.
		friends.performItemClick(friends.getChildAt(0), 0, 0);
		// The done button counts the two selected friends.
		assertEquals("完成(2)", ((TextView) add.findViewById(R.id.bt)).getText().toString());
		host.screenshot("groups-add-members");
		Groups.tapMenu(add, 0);
		// Four cells: the creator, the two new members and the add cell.
		host.settleUntil(5000, () -> host.top() instanceof GroupsMembers && grid.getAdapter() != null
				&& ((GridView) host.top().findViewById(R.id.gv1)).getAdapter().getCount() == 4);
		host.settle(200);
		assertEquals("李四", ((TextView) grid.getChildAt(1).findViewById(R.id.tv1)).getText().toString());
		host.screenshot("groups-members");

		// Cell 1 holds the first new member. Removing it leaves three cells.
		Groups.contextMenu(host, grid, 1, "移除");
		host.settleUntil(5000, () -> grid.getAdapter().getCount() == 3);
		assertEquals("已移除1位成员", ShadowToast.getTextOfLatestToast());
		// back on the group's page, the count follows
		host.back();
		// The info page should now show two members: the creator and the friend who stayed.
		host.settleUntil(5000, () -> "成员(2)".equals(text(info, R.id.groups_info_member_count)));
		assertEquals("成员(2)", text(info, R.id.groups_info_member_count));
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
