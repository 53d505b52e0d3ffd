/*
 * Opens zhangsan's timetable, taps the course in Tuesday's second row and waits for its detail to
 * show the participant count, then opens the classmates list from that detail. It checks that the
 * list holds two classmates, shows the other classmate's college and class, reports the end when
 * asked for more, and opens that classmate's profile with the right user id. Which course sits in
 * the cell depends on the current week, so every expected value follows the cell's text.
 */
package com.bravinix.app.timetable;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.setting.OtherPersonalData_OthersShow;
import com.bravinix.app.timeTable.ClassMateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 4: a course's classmates (the users who have it), to the end of the list, and one of them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassmatesTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	@Test
	public void classmatesOfMyCourse() {
		AppHost host = Tt.open("zhangsan");
		Activity a = host.top();
		Tt.tapCell(host, 2, 1, R.id.time_table_class_content_item_full); // 大学英语 or 大学物理, by the week
		// The cell reads "大学英语  教二201" in one week and "大学物理  教三301" in the next, so its prefix
		// chooses between the two sets of expected classmates.
		boolean english = Tt.cell(a, 2, 1).startsWith("大学英语");
		// A count starting with "共" shows that the detail has loaded, so the classmate row can be
		// clicked.
		host.settleUntil(20000, () -> Tt.text(a, R.id.time_table_class_detail_classmate_num).startsWith("共"));
		a.findViewById(R.id.time_table_class_detail_classmate_rel).performClick();
		// Tt.rowWith only looks at rows on screen, so waiting for "小张" makes sure the adapter has
		// filled before the count below.
		ClassMateActivity mates = host.settleUntil(20000, () -> host.top() instanceof ClassMateActivity
				&& Tt.rowWith(host.<Activity>top().findViewById(R.id.time_table_show_classmates_list), "小张") != null);
		ListView list = mates.findViewById(R.id.time_table_show_classmates_list);
		host.screenshot("timetable-classmates");
		// 大学英语: zhangsan and lisi (计算机1班); 大学物理: zhangsan and wangwu (数学2班)
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		String other = english ? "小李" : "老王";
		assertEquals(english ? "计算机学院 计算机1班" : "数学学院 数学2班", ((android.widget.TextView) Tt.rowWith(list, other)
				.findViewById(R.id.time_table_class_mate_academy)).getText().toString());
		// pulling up for more ends the list
		((ViewGroup) Tt.rowWith(list, "上拉加载更多")).getChildAt(0).performClick();
		// Tt.toast waits up to 20 s for this text, so the assertion fails only if the toast never
		// appears.
		assertEquals("到底了!", Tt.toast(host, "到底了!"));
		// The tap goes through the list's item click at the row's position, not through a click on
		// the row view.
		Tt.tapRow(host, list, other);
		assertTrue(host.top() instanceof OtherPersonalData_OthersShow);
		assertEquals(english ? "1002" : "1003", host.top().getIntent().getStringExtra("userId"));
	}
}
