package com.bravinix.app.timetable;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.LoginActivity;
import com.bravinix.app.activity.R;
import com.bravinix.app.timeTable.SlidingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 1: my week's timetable, reached from the campus page (logging in on the way), and other weeks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeekViewTest {
	static final String[] WEEKS = { "第一周", "第二周", "第三周", "第四周", "第五周", "第六周", "第七周", "第八周", "第九周",
			"第十周", "十一周", "十二周", "十三周", "十四周", "十五周", "十六周", "十七周", "十八周", "十九周", "二十周", "二十一周", "二十二周" };

	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	@Test
	public void currentWeekThenOtherWeeks() throws Exception {
		AppHost host = AppHost.launch();
		Tt.tapLink(host, "课程表");
		// nobody logged in: the timetable asks for the login; leaving the login, then Back, closes the timetable
		assertEquals("请登录.", Tt.toast(host, "请登录."));
		host.settleUntil(20000, () -> host.top() instanceof LoginActivity);
		host.back();
		host.back();
		assertFalse(host.top() instanceof SlidingActivity);
		// asked again, the login comes back with the timetable
		Tt.tapLink(host, "课程表");
		Tt.logIn(host, "zhangsan");
		Activity a = host.settleUntil(20000, () -> Tt.drawn(host.top()) && Tt.title(host.top()).endsWith("(本周)"));
		assertTrue(a instanceof SlidingActivity);
		int week = Tt.currentWeek();
		assertEquals(WEEKS[week - 1] + "(本周)", Tt.title(a));
		host.screenshot("timetable-week");
		// Mon 1-2 every week; Tue 3-4 English in odd weeks, physics in even ones; Wed 5 (weeks 1-8); Thu 6; Fri 9-11
		assertEquals("高等数学  教一101", Tt.cell(a, 1, 0));
		assertEquals(week % 2 == 1 ? "大学英语  教二201" : "大学物理  教三301", Tt.cell(a, 2, 1));
		assertEquals(week <= 8 ? "线性代数/" : "/", Tt.cell(a, 3, 2));
		assertEquals("/数据结构", Tt.cell(a, 4, 2));
		assertEquals("电影赏析  艺术楼101", Tt.cell(a, 5, 4));
		assertEquals("电影赏析/", Tt.cell(a, 5, 5));
		ListView fri = a.findViewById(Tt.DAYS[4]); // one course, one colour over its rows
		assertSame(fri.getChildAt(4).findViewById(R.id.time_table_class_content_item_full).getBackground(),
				fri.getChildAt(5).findViewById(R.id.time_table_class_content_item_top).getBackground());
		assertEquals("/", Tt.cell(a, 6, 0));

		Tt.pickWeek(host, 1);
		assertEquals("第一周" + (week == 1 ? "(本周)" : ""), Tt.title(a));
		assertEquals("大学英语  教二201", Tt.cell(a, 2, 1));
		assertEquals("线性代数/", Tt.cell(a, 3, 2));
		Tt.pickWeek(host, 2);
		assertEquals("大学物理  教三301", Tt.cell(a, 2, 1));
		Tt.pickWeek(host, 9);
		assertEquals("大学英语  教二201", Tt.cell(a, 2, 1));
		assertEquals("/", Tt.cell(a, 3, 2));
		Tt.pickWeek(host, 20); // past every course's last week
		assertEquals("/", Tt.cell(a, 1, 0));
		// the refresh button brings back the current week
		a.findViewById(R.id.time_table_view_pager_refresh_rel).performClick();
		host.settle(1000);
		assertEquals(WEEKS[week - 1] + "(本周)", Tt.title(a));
		assertEquals("高等数学  教一101", Tt.cell(a, 1, 0));
	}
}
