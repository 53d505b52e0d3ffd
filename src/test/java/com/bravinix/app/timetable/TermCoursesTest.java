/*
 * Opens the "学期选课" page from the timetable menu. A year and term selector dialog appears there at
 * once. The test checks the year choices and loads the first term of the first year. It reads that
 * term's two courses: their times, their week ranges (one runs in even weeks only) and the hidden
 * add button. Then it reopens the selector from the title to load another term, and then a term
 * with no courses, which empties the list.
 */
package com.bravinix.app.timetable;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 6: a past term's courses, chosen with the year and term pickers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TermCoursesTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	@Test
	public void pastTerms() {
		AppHost host = Tt.open("zhangsan");
		Activity a = host.top();
		a.findViewById(R.id.view_pager_drawer_button_layout).performClick(); // the menu
		a.findViewById(R.id.time_table_menu_term_class).performClick();
		host.settle(300);
		assertEquals("学期选课", Tt.title(a));
		// the pickers open at once: the years from the user's grade (2012) on, terms 1-3
		assertArrayEquals(new String[] { "2012-2013", "2013-2014", "2014-2015", "2015-2016" }, picker(R.id.time_table_view_page_term_selector_year).getDisplayedValues());
		Tt.tapInDialog(host, R.id.time_table_view_page_term_selector_confirm); // 2012-2013, term 1
		ListView list = a.findViewById(R.id.time_table_term_class_list);
		host.settleUntil(20000, () -> Tt.rowWith(list, "思想道德修养") != null);
		// No headers or footers are subtracted here, so the adapter holds exactly the two course
		// rows.
		assertEquals(2, list.getAdapter().getCount());
		View c = Tt.rowWith(list, "C语言程序设计");
		assertEquals("周2 第1-2节", Tt.text(c, R.id.time_table_add_more_class_list_class_time));
		assertEquals("第1-16周", Tt.text(c, R.id.time_table_add_more_class_list_class_week));
		assertEquals("第1-16周双周", Tt.text(Tt.rowWith(list, "思想道德修养"), R.id.time_table_add_more_class_list_class_week));
		// Courses of a past term can only be viewed; their add button is hidden.
		assertEquals(View.GONE, c.findViewById(R.id.time_table_add_more_class_list_add_btn).getVisibility());

		a.findViewById(R.id.view_pager_title).performClick(); // choose again: term 2
		// The term picker of the newly opened dialog is set to term 2 before confirming.
		picker(R.id.time_table_view_page_term_selector_term).setValue(2);
		Tt.tapInDialog(host, R.id.time_table_view_page_term_selector_confirm);
		host.settleUntil(20000, () -> Tt.rowWith(list, "概率论") != null);
		assertEquals(1, list.getAdapter().getCount());
		a.findViewById(R.id.view_pager_title).performClick(); // a term without courses
		picker(R.id.time_table_view_page_term_selector_year).setValue(2);
		Tt.tapInDialog(host, R.id.time_table_view_page_term_selector_confirm);
		// An empty term is reported by a toast, and the list is cleared rather than keeping the
		// previous term's course.
		assertEquals("所选学期课程列表为:空!", Tt.toast(host, "所选学期课程列表为:空!"));
		assertEquals(0, list.getAdapter().getCount());
	}

	/**
	 * Looks the picker up in the latest dialog, so it must be called while the term selector is
	 * the dialog shown last. findViewById gives null if that dialog has no such view.
	 */
	static NumberPicker picker(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d.findViewById(id);
	}
}
