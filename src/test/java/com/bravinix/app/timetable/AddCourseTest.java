package com.bravinix.app.timetable;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Job 2: search the catalogue (by a free slot of the grid, and by text) and add a course; a clash is refused. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddCourseTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	@Test
	public void searchAddAndClash() throws Exception {
		AppHost host = Tt.open("zhangsan");
		Activity a = host.top();
		// an empty slot (Wed 7-8): the first tap marks it, the second searches the catalogue for that time
		Tt.tapCell(host, 3, 3, R.id.time_table_class_content_item_top);
		assertTrue(Tt.title(a).endsWith("(本周)"));
		Tt.tapCell(host, 3, 3, R.id.time_table_class_content_item_top);
		assertEquals("蹭课", Tt.title(a));
		host.settleUntil(20000, () -> Tt.rowWith(results(a), "心理学导论") != null);
		assertEquals("周3; 第7节-第8节", Tt.text(a, R.id.time_table_add_more_class_filter_result));
		ListView results = a.findViewById(R.id.time_table_add_more_class_result_list);
		assertEquals(1, results.getAdapter().getCount() - results.getHeaderViewsCount() - results.getFooterViewsCount());
		Tt.rowWith(results, "心理学导论").findViewById(R.id.time_table_add_more_class_list_add_btn).performClick();
		Tt.tapInDialog(host, R.id.time_table_add_more_class_add_dialog_confirm);
		assertEquals("成功添加课程!", Tt.toast(host, "成功添加课程!"));
		// back on the grid, the course is in its slot
		a.findViewById(R.id.view_pager_drawer_button_layout).performClick();
		host.settleUntil(20000, () -> Tt.cell(a, 3, 3).length() > 1);
		assertEquals("心理学导论  文科楼204", Tt.cell(a, 3, 3));
		assertEquals("高等数学  教一101", Tt.cell(a, 1, 0));
		// another empty slot (Tue 7-8) searches that slot, not the last one; the last results go at once, and a failed
		// search leaves the list empty
		AppHost.server("/__fail?path=Kebiao_search.html&status=503");
		Tt.tapCell(host, 2, 3, R.id.time_table_class_content_item_top);
		Tt.tapCell(host, 2, 3, R.id.time_table_class_content_item_top);
		assertEquals("周2; 第7节-第8节", Tt.text(a, R.id.time_table_add_more_class_filter_result));
		assertEquals("十分抱歉，当前网络不稳定，请稍后再搜索.", Tt.toast(host, "十分抱歉，当前网络不稳定，请稍后再搜索."));
		assertNull(Tt.rowWith(results(a), "心理学导论"));
		AppHost.server("/__fail?path=Kebiao_search.html&status=200");
		a.findViewById(R.id.view_pager_drawer_button_layout).performClick();
		host.settle(300);

		// by text: 英语口语 meets on Monday 1-2, when 高等数学 does
		a.findViewById(R.id.time_table_view_pager_add_rel).performClick();
		host.settle(300);
		Tt.search(host, "英语");
		host.settleUntil(20000, () -> Tt.rowWith(results(a), "英语口语") != null);
		assertNotNull(Tt.rowWith(results(a), "大学英语"));
		host.screenshot("timetable-search");
		Tt.rowWith(results(a), "英语口语").findViewById(R.id.time_table_add_more_class_list_add_btn).performClick();
		Tt.tapInDialog(host, R.id.time_table_add_more_class_add_dialog_confirm);
		assertEquals("本与当前课表时间有冲突，请检查课表.", ShadowToast.getTextOfLatestToast());
		// a search that finds nothing says so
		Tt.search(host, "天文");
		assertEquals("搜索结果为空", Tt.toast(host, "搜索结果为空"));
	}

	static ListView results(Activity a) {
		return a.findViewById(R.id.time_table_add_more_class_result_list);
	}
}
