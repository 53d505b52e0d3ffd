/*
 * Walks from the contacts screen to the user's classes, into one class, and on to a member's
 * profile. MyClassActivity shows both the class list and a class's members, told apart by title.
 * Each step waits for its screen before reading it.
 */
package com.bravinix.app.im;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.setting.OtherPersonalData_OthersShow;
import com.bravinix.app.im.contact.ContactActivity;
import com.bravinix.app.im.contact.myClass.MyClassActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Job 8: my classmates; the classes the user is in, a class's members by pinyin, a member's profile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassmatesTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	@Test
	public void classesThenMembersThenAProfile() throws Exception {
		AppHost host = AppHost.launch();
		host.login("zhangsan", "123456");
		Ui.menu(host.top(), 1).performClick();
		ContactActivity contacts = host.settleUntil(3000, () -> host.top() instanceof ContactActivity);
		// Opens the class row among the fixed rows of the contacts list.
		Ui.click(contacts.findViewById(R.id.contact_lv), R.id.im_name_tv, "班级");
		MyClassActivity classes = host.settleUntil(5000, () -> host.top() instanceof MyClassActivity
				&& "班级列表".equals(Ui.title(host.top())));
		ListView list = classes.findViewById(R.id.im_search_result_lv);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(Ui.position(list, R.id.im_common_title, "计算机1班") >= 0);

		assertTrue(Ui.tap(list, R.id.im_common_title, "数据结构(选修)"));
		// The member list is another MyClassActivity, so the wait is for a different top activity,
		// not a different class.
		MyClassActivity members = host.settleUntil(3000, () -> host.top() != classes);
		// The title carries the class name and its member count, two here.
		assertEquals("数据结构(选修)(2人)", Ui.title(members));
		ListView people = members.findViewById(R.id.im_search_result_lv);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < people.getAdapter().getCount(); i++)
			names.add(((android.widget.TextView) Ui.row(people, i).findViewById(R.id.im_name_tv)).getText().toString());
		// The members must come in this order, each name read from its own row.
		assertEquals(List.of("王五", "赵六"), names);
		host.screenshot("im-classmates");

		assertTrue(Ui.tap(people, R.id.im_name_tv, "赵六"));
		OtherPersonalData_OthersShow profile = host.settleUntil(5000, () -> host.top() instanceof OtherPersonalData_OthersShow);
		// The profile is opened with the member's id in the intent's userId extra.
		assertEquals("1004", profile.getIntent().getStringExtra("userId"));
	}
}
