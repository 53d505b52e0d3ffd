/*
 * Opens 数据结构 from the bottom half of Thursday's third row and edits it in the edit screen. The
 * room comes from a text dialog, and the day, start and end come from three number pickers. It
 * saves, waits for the detail to show the new room, then checks that the grid has moved the course
 * to Friday's second row and emptied the old cell. It then deletes the course and checks that the
 * grid stays empty there, both locally and after a network refresh.
 */
package com.bravinix.app.timetable;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.EditText;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;
import com.bravinix.app.timeTable.EditClassActivity;
import com.bravinix.app.timeTable.SlidingActivity;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 5: edit a course's room and time, then delete it; the grid follows each change. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditDeleteTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	@Test
	public void editThenDelete() {
		AppHost host = Tt.open("zhangsan");
		Activity a = host.top();
		// The cell is split, and the course sits in its bottom half, so the bottom view is tapped
		// instead of the full cell.
		Tt.tapCell(host, 4, 2, R.id.time_table_class_content_item_bottom); // 数据结构, Thursday 6
		host.settleUntil(20000, () -> Tt.text(a, R.id.time_table_class_detail_class_name).equals("数据结构"));
		a.findViewById(R.id.time_table_class_detail_edit_btn).performClick();
		Activity edit = host.settleUntil(20000, () -> host.top() instanceof EditClassActivity);
		// The edit screen shows the seeded time as day, start and end: Thursday, period 6 to 6.
		assertEquals("周4 6-6节", Tt.text(edit, R.id.time_table_edit_class_class_time));
		edit.findViewById(R.id.time_table_edit_class_class_room).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.time_table_edit_class_edit)).setText("实验楼410");
		Tt.tapInDialog(host, R.id.time_table_edit_class_dialog_confirm);
		edit.findViewById(R.id.time_table_edit_class_class_time).performClick();
		Dialog time = ShadowDialog.getLatestDialog();
		// the pickers' numbers are dark on the white dialog
		EditText day = time.findViewById(R.id.time_table_edit_class_time_dialog_day).findViewById(R.id.np__numberpicker_input);
		// Luminance below 0.5 means the picker's text colour is dark, so it stays readable on the
		// white dialog.
		assertTrue(Color.luminance(day.getCurrentTextColor()) < 0.5f);
		((NumberPicker) time.findViewById(R.id.time_table_edit_class_time_dialog_day)).setValue(5);
		((NumberPicker) time.findViewById(R.id.time_table_edit_class_time_dialog_start)).setValue(3);
		((NumberPicker) time.findViewById(R.id.time_table_edit_class_time_dialog_end)).setValue(4);
		Tt.tapInDialog(host, R.id.time_table_edit_class_time_dialog_confirm);
		assertEquals("实验楼410", Tt.text(edit, R.id.time_table_edit_class_class_room));
		// After confirming, the time is rebuilt from the pickers' values 5, 3 and 4, with the day
		// written as a word.
		assertEquals("周五 第3节-第4节", Tt.text(edit, R.id.time_table_edit_class_class_time));
		edit.findViewById(R.id.time_table_edit_class_finish_btn).performClick();
		assertEquals("课程修改成功.", Tt.toast(host, "课程修改成功."));
		// Saving returns to the SlidingActivity, which first shows the detail page.
		host.settleUntil(20000, () -> host.top() instanceof SlidingActivity);
		// the detail page it returns to shows the new room
		host.settleUntil(20000, () -> Tt.text(a, R.id.time_table_class_detail_class_room).equals("实验楼410"));
		assertEquals("实验楼410", Tt.text(a, R.id.time_table_class_detail_class_room));
		// back to the grid: the course has moved to Friday 3-4
		a.findViewById(R.id.view_pager_drawer_button_layout).performClick();
		// Periods 3-4 form the grid's second row, so the moved course fills Friday's row 1 as one
		// full cell.
		host.settleUntil(20000, () -> Tt.cell(a, 5, 1).startsWith("数据结构"));
		assertEquals("数据结构  实验楼410", Tt.cell(a, 5, 1));
		// Tt.cell joins the empty top and bottom halves as "" + "/" + "", giving "/", so the
		// Thursday slot is empty.
		assertEquals("/", Tt.cell(a, 4, 2));

		Tt.tapCell(host, 5, 1, R.id.time_table_class_content_item_full);
		host.settleUntil(20000, () -> Tt.text(a, R.id.time_table_class_detail_class_room).equals("实验楼410"));
		a.findViewById(R.id.time_table_class_detail_delete_class_lin).performClick();
		assertEquals("成功删除课程", Tt.toast(host, "成功删除课程"));
		a.findViewById(R.id.view_pager_drawer_button_layout).performClick();
		host.settleUntil(20000, () -> Tt.drawn(a));
		assertEquals("/", Tt.cell(a, 5, 1));
		// Only the deleted course is gone; the Monday course is untouched.
		assertEquals("高等数学  教一101", Tt.cell(a, 1, 0));
		// and the server has it no more: a fresh load from the network agrees
		a.findViewById(R.id.time_table_view_pager_refresh_rel).performClick();
		// The refresh shows a busy dialog. Its closing marks the end of the network reload, after
		// which the grid is read again.
		Dialog busy = ShadowDialog.getLatestDialog();
		assertTrue(busy.isShowing());
		host.settleUntil(20000, () -> !busy.isShowing());
		assertEquals("/", Tt.cell(a, 5, 1));
		assertEquals("/", Tt.cell(a, 4, 2));
	}
}
