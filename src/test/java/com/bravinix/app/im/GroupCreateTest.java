/*
 * Logs the app in as zhangsan, opens 新建群聊 through contacts and group chats, ticks two friends and
 * checks the member count. It then submits the group three times while wrong: first with no
 * avatar, then with an empty name, then with the server set to fail the .jpg upload. It checks
 * each toast, that the screen stays, and that no group exists on the server. After the server is
 * set again it submits for real, checks the new group in the list, and checks over HTTP that only
 * the picked friends have it, with its description and an avatar.
 */
package com.bravinix.app.im;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.GetPhotoActivity;
import com.bravinix.app.im.common.SelectContactActivity;
import com.bravinix.app.im.contact.ContactActivity;
import com.bravinix.app.im.contact.myGroups.AddGroupActivity;
import com.bravinix.app.im.contact.myGroups.CreateGroupActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Job 9: create an IM group with members; an avatar and a name are required. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupCreateTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	/** The group named name among the groups user is in (group/List), or null. */
	static JsonObject group(Peer user, String name) throws Exception {
		// group/List.html on the push server answers with a top-level "group" array; the first
		// entry whose groupName equals name is returned.
		for (JsonElement g : user.call(Peer.PUSH + "group/List.html").getAsJsonArray("group"))
			if (name.equals(g.getAsJsonObject().get("groupName").getAsString()))
				return g.getAsJsonObject();
		return null;
	}

	@Test
	public void createAGroupWithTwoFriends() throws Exception {
		AppHost host = AppHost.launch();
		host.login("zhangsan", "123456");
		Ui.menu(host.top(), 1).performClick();
		ContactActivity contacts = host.settleUntil(3000, () -> host.top() instanceof ContactActivity);
		Ui.click(contacts.findViewById(R.id.contact_lv), R.id.im_name_tv, "群聊");
		AddGroupActivity groups = host.settleUntil(3000, () -> host.top() instanceof AddGroupActivity);
		Ui.click(groups.findViewById(R.id.im_addgroup_lv), R.id.im_common_title, "新建群聊");

		SelectContactActivity pick = host.settleUntil(3000, () -> host.top() instanceof SelectContactActivity);
		ListView friends = pick.findViewById(R.id.im_select_lv);
		// Tapping a row in the picker ticks that friend; false means no row had the name.
		assertTrue(Ui.tap(friends, R.id.im_select_name, "小李"));
		assertTrue(Ui.tap(friends, R.id.im_select_name, "老王"));
		// Menu item 0 confirms the selection and opens the create screen.
		Ui.menu(pick, 0).performClick();
		CreateGroupActivity create = host.settleUntil(3000, () -> host.top() instanceof CreateGroupActivity);
		// Two picked friends plus the creator make 3.
		assertEquals("3人", ((TextView) create.findViewById(R.id.im_creategroup_count)).getText().toString());

		((EditText) create.findViewById(R.id.im_creategroup_name)).setText("羽毛球群");
		create.findViewById(R.id.im_creategroup_submit).performClick();
		// The name is already filled, so this toast shows the avatar is checked first.
		assertEquals("请选择群头像", ShadowToast.getTextOfLatestToast());
		create.findViewById(R.id.im_creategroup_avatar).performClick();
		Activity photo = host.settleUntil(3000, () -> host.top() instanceof GetPhotoActivity);
		// Ui.pickPicture completes the photo pick, after which the screen returns to create.
		Ui.pickPicture(photo, 0xFF2E7D32);
		host.settleUntil(3000, () -> host.top() == create);
		((EditText) create.findViewById(R.id.im_creategroup_name)).setText("");
		create.findViewById(R.id.im_creategroup_submit).performClick();
		assertEquals("群名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.im_creategroup_name)).setText("羽毛球群");
		((EditText) create.findViewById(R.id.im_creategroup_desc)).setText("每周三下午");
		// an avatar upload that breaks off makes no group, and the failure is shown
		AppHost.server("/__fail?path=.jpg");
		create.findViewById(R.id.im_creategroup_submit).performClick();
		host.settleUntil(8000, () -> "群组创建失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("群组创建失败，请检查网络", ShadowToast.getTextOfLatestToast());
		// The failed creation leaves the user on the create screen.
		assertSame(create, host.top());
		// lisi does not have the group, so no part of it was made on the server.
		assertNull(group(Peer.login("lisi"), "羽毛球群"));
		AppHost.server("/__fail?path=.jpg&status=200");
		host.screenshot("im-create-group");
		create.findViewById(R.id.im_creategroup_submit).performClick();
		// A successful creation returns to the group list captured earlier.
		host.settleUntil(8000, () -> host.top() == groups);
		assertEquals("群组创建成功", ShadowToast.getTextOfLatestToast());
		assertTrue(Ui.position(groups.findViewById(R.id.im_addgroup_lv), R.id.im_common_title, "羽毛球群") >= 0);

		for (String member : new String[] { "lisi", "wangwu" }) {
			JsonObject g = group(Peer.login(member), "羽毛球群");
			assertNotNull(member + " is in it", g);
			assertEquals("每周三下午", g.get("groupDesc").getAsString());
			// A non-empty groupPic shows the avatar reached the server.
			assertFalse("with the uploaded avatar", g.get("groupPic").getAsString().isEmpty());
		}
		// zhaoliu was not picked, so the group must not be among his.
		assertNull(group(Peer.login("zhaoliu"), "羽毛球群"));
	}
}
