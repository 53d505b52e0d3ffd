/*
 * Opens the first Monday course from zhangsan's grid and checks its detail fields and its two
 * seeded comments. It then refuses an empty comment, posts a new one and sees it move to the top,
 * with the older comment pushed to second place and all three listed in the "more" dialog. Next it
 * finds the same course's other section through the "蹭课" search, where the detail is read-only.
 * Finally it goes back and reopens the user's own course to check that the edit button is visible
 * again.
 */
package com.bravinix.app.timetable;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 3: a course's detail with its comments; add a comment and see it listed; a searched course is read-only. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailCommentsTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	@Test
	public void detailCommentsAndPublicDetail() {
		AppHost host = Tt.open("zhangsan");
		Activity a = host.top();
		Tt.tapCell(host, 1, 0, R.id.time_table_class_content_item_full);
		// The second comment's name fills only after the comments arrive, so this wait covers both
		// comment slots.
		host.settleUntil(20000, () -> Tt.text(a, R.id.time_table_class_detail_comment_list2_comment_name).length() > 0);
		assertEquals("课程详情", Tt.title(a));
		assertEquals("高等数学", Tt.text(a, R.id.time_table_class_detail_class_name));
		assertEquals("张老师", Tt.text(a, R.id.time_table_class_detail_class_teacher));
		assertEquals("周1 1-2", Tt.text(a, R.id.time_table_class_detail_class_time));
		assertEquals("共4人参与", Tt.text(a, R.id.time_table_class_detail_classmate_num));
		assertEquals("作业有点多", Tt.text(a, R.id.time_table_class_detail_comment_list1_comment_content));
		assertEquals("小李", Tt.text(a, R.id.time_table_class_detail_comment_list2_comment_name));
		assertEquals(View.VISIBLE, a.findViewById(R.id.time_table_class_detail_edit_btn).getVisibility());

		a.findViewById(R.id.time_table_class_detail_comment_send_btn).performClick();
		// This is read at once, without Tt.toast's wait, so the refusal toast must be the latest
		// one right after the click.
		assertEquals("请输入您想要评论的内容.", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.time_table_class_detail_comment_edit_txt)).setText("期末要好好复习");
		a.findViewById(R.id.time_table_class_detail_comment_send_btn).performClick();
		assertEquals("评论提交成功.", Tt.toast(host, "评论提交成功."));
		// Newest comments come first, so the posted text takes the first slot and the old first
		// comment moves to the second slot.
		host.settleUntil(20000, () -> Tt.text(a, R.id.time_table_class_detail_comment_list1_comment_content).equals("期末要好好复习"));
		assertEquals("期末要好好复习", Tt.text(a, R.id.time_table_class_detail_comment_list1_comment_content));
		assertEquals("小张", Tt.text(a, R.id.time_table_class_detail_comment_list1_comment_name));
		host.screenshot("timetable-detail");
		assertEquals("作业有点多", Tt.text(a, R.id.time_table_class_detail_comment_list2_comment_content));
		// all comments, newest first
		a.findViewById(R.id.time_table_class_detail_comment_more).performClick();
		// The "more" list lives in a dialog, so it is looked up in the latest dialog rather than
		// in the activity.
		ListView all = ShadowDialog.getLatestDialog().findViewById(R.id.time_table_class_detail_dialog_list);
		host.settleUntil(20000, () -> Tt.rowWith(all, "老师讲得很清楚") != null);
		// Three comments remain after header and footer rows are subtracted: the two seeded ones
		// and the one just posted.
		assertEquals(3, all.getAdapter().getCount() - all.getHeaderViewsCount() - all.getFooterViewsCount());
		assertNotNull(Tt.rowWith(all, "期末要好好复习"));
		ShadowDialog.getLatestDialog().dismiss();

		// the other section of the course, found by search, is shown read-only; my own course is editable again
		a.findViewById(R.id.view_pager_drawer_button_layout).performClick();
		host.settle(300);
		// This opens the "蹭课" page, whose search box Tt.search fills.
		a.findViewById(R.id.time_table_view_pager_add_rel).performClick();
		host.settle(300);
		Tt.search(host, "刘老师");
		host.settleUntil(20000, () -> Tt.rowWith(AddCourseTest.results(a), "高等数学") != null);
		Tt.tapRow(host, AddCourseTest.results(a), "高等数学");
		host.settleUntil(20000, () -> Tt.text(a, R.id.time_table_class_detail_class_teacher).equals("刘老师"));
		// The other section has no participants. Both the edit button and the delete row are
		// hidden, which makes it read-only.
		assertEquals("共0人参与", Tt.text(a, R.id.time_table_class_detail_classmate_num));
		assertEquals(View.GONE, a.findViewById(R.id.time_table_class_detail_edit_btn).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.time_table_class_detail_delete_class_lin).getVisibility());
		host.back(); // to the search
		assertEquals("蹭课", Tt.title(a));
		a.findViewById(R.id.view_pager_drawer_button_layout).performClick();
		// Tt.drawn holds once the top activity is a SlidingActivity whose Monday first cell has
		// more than one character.
		host.settleUntil(20000, () -> Tt.drawn(a));
		// This is the same cell as at the start. The teacher and the visible edit button show that
		// the read-only state did not carry over.
		Tt.tapCell(host, 1, 0, R.id.time_table_class_content_item_full);
		host.settleUntil(20000, () -> Tt.text(a, R.id.time_table_class_detail_class_teacher).equals("张老师"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.time_table_class_detail_edit_btn).getVisibility());
	}
}
