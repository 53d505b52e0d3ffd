/*
 * Walks the create-group screen in the order the code checks the fields. It needs a name, then at
 * least one tag, then a picture, and each missing one gives a refusal toast. Tags are added
 * through a dialog, and one is removed by a long press. The picture comes from a prepared 200 by
 * 120 camera image. After submission the new, empty group's message screen opens, and its info
 * screen shows the name, the single tag, the description and one member.
 */
package com.bravinix.app.groups;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.mateGroups.CreateGroups;
import com.bravinix.app.activity.mateGroups.GroupsInfo;
import com.bravinix.app.activity.mateGroups.GroupsMessage;
import com.bravinix.app.activity.other.GetPhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 7: create a group with a name, tags and a picture; it then shows its empty posts; what is missing is refused. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateGroupTest {
	@Before
	public void servers() throws Exception {
		// Runs before every test, so each test starts from freshly reset servers.
		AppHost.resetServers();
	}

	@Test
	public void createGroup() throws Exception {
		AppHost host = AppHost.launch();
		host.login("zhangsan", "123456");
		assertTrue(host.tapLink("创建圈子"));
		CreateGroups create = host.settleUntil(3000, () -> host.top() instanceof CreateGroups);
		// btn1 submits. With nothing filled in, the name is the first thing refused.
		create.findViewById(R.id.btn1).performClick();
		assertEquals("圈名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.et1)).setText("篮球社");
		create.findViewById(R.id.btn1).performClick();
		assertEquals("标签不能为空", ShadowToast.getTextOfLatestToast());
		// Each tag goes through the dialog opened by rl2: it is typed into the dialog's et1 and
		// confirmed with btn2. The luminance check below 0.5 requires a dark text colour in that
		// field.
		for (String tag : new String[] { "篮球", "足球" }) {
			create.findViewById(R.id.rl2).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			EditText typed = d.findViewById(R.id.et1);
			assertTrue("typed text readable", Color.luminance(typed.getCurrentTextColor()) < 0.5f);
			typed.setText(tag);
			d.findViewById(R.id.btn2).performClick();
		}
		ViewGroup tags = create.findViewById(R.id.tag);
		// A long press on the second tag opens a dialog whose btn2 removes it, leaving only the
		// first tag, as the info screen later confirms.
		tags.getChildAt(1).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
		assertEquals(1, tags.getChildCount());
		create.findViewById(R.id.btn1).performClick();
		assertEquals("头像不能为空", ShadowToast.getTextOfLatestToast());

		// Prepares a 200 by 120 red picture as the camera's next shot. The bitmap shown in iv1
		// afterwards is 120 wide, not the source's 200.
		Groups.cameraPicture(200, 120, Color.RED);
		create.findViewById(R.id.iv1).performClick();
		GetPhotoActivity photo = host.settleUntil(3000, () -> host.top() instanceof GetPhotoActivity);
		photo.findViewById(R.id.btn1).performClick();
		host.settleUntil(5000, () -> host.top() instanceof CreateGroups);
		assertEquals(120, Groups.shown(create.findViewById(R.id.iv1)).getWidth());
		((EditText) create.findViewById(R.id.et2)).setText("周末一起打球");
		create.findViewById(R.id.btn1).performClick();
		// Creating the group uploads the picture and waits up to 10 seconds. A new group has no
		// posts, so its message screen shows the empty text.
		GroupsMessage gm = host.settleUntil(10000, () -> host.top() instanceof GroupsMessage
				&& "暂时没有圈子消息!".equals(Groups.emptyText(host.top().getWindow().getDecorView())));
		assertEquals("创建成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("篮球社", ((TextView) gm.findViewById(R.id.return_tv1)).getText().toString());
		host.screenshot("groups-created");

		// Menu item 0 opens the group info screen. Its fields fill in after loading, so the wait
		// checks that the name is not empty.
		Groups.tapMenu(gm, 0);
		GroupsInfo info = host.settleUntil(5000, () -> host.top() instanceof GroupsInfo
				&& ((TextView) host.top().findViewById(R.id.groups_info_name)).getText().length() > 0);
		assertEquals("篮球社", ((TextView) info.findViewById(R.id.groups_info_name)).getText().toString());
		assertEquals("篮球", ((TextView) info.findViewById(R.id.groups_info_tags)).getText().toString());
		assertEquals("周末一起打球", ((TextView) info.findViewById(R.id.groups_info_desc)).getText().toString());
		// The only member of the new group is its creator.
		assertEquals("成员(1)", ((TextView) info.findViewById(R.id.groups_info_member_count)).getText().toString());
		host.screenshot("groups-created-info");
	}
}
