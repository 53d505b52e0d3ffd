/*
 * Opens the user's own posts from the campus page, checks the list and opens one post's detail. It
 * then deletes that post through a context menu and a confirm dialog. The list is checked at once
 * and again after a pull-down reload from the server.
 */
package com.bravinix.app.groups;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.mateGroups.MessageDetail;
import com.bravinix.app.activity.mateGroups.MyMsgs;
import com.bravinix.app.parser.MyMsgsParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 6: my posts from the campus page: the list, open one, delete one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyPostsTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	@Test
	public void listOpenAndDelete() {
		AppHost host = AppHost.launch();
		host.login("zhangsan", "123456");
		assertTrue(host.tapLink("我的动态"));
		MyMsgs mine = host.settleUntil(5000, () -> host.top() instanceof MyMsgs && Groups.rows(Groups.list(host)) > 0);
		PullToRefreshListView list = Groups.list(host);
		ListView lv = list.getRefreshableView();
		// Nine posts fill list positions 1 to 9, since position 0 is the pull header. That makes
		// position 9 the last post.
		assertEquals(9, Groups.rows(list));
		assertEquals("这学期的课表出来了，大家看看", text(lv, 1, R.id.content));
		assertEquals("本周五交实验报告", ((MyMsgsParser.Info) lv.getItemAtPosition(9)).msgContent);
		host.screenshot("groups-my-posts");

		// Position 1 is the first post. Its detail page is awaited until the author name is filled
		// in.
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		MessageDetail md = host.settleUntil(5000, () -> host.top() instanceof MessageDetail
				&& "小张".equals(((TextView) host.top().findViewById(R.id.report_usr_name)).getText().toString()));
		assertEquals("这学期的课表出来了，大家看看", ((TextView) md.findViewById(R.id.group_msg_2)).getText().toString());
		host.back();

		Groups.contextMenu(host, lv, 1, "删除");
		// The context menu's delete opens a confirm dialog, and its positive button sends the
		// delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settleUntil(5000, () -> Groups.rows(list) == 8);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Eight rows after a reload show the delete held on the server. The post that was second
		// moves up to position 1.
		Groups.pull(host, list, false);
		host.settleUntil(5000, () -> !list.isRefreshing());
		assertEquals(8, Groups.rows(list));
		assertEquals("元旦晚会节目征集", text(lv, 1, R.id.content));
	}

	static String text(ListView lv, int position, int id) {
		// Subtracts the first visible position because getChildAt counts only rows on screen. For
		// example, position 1 with first visible 0 is child 1.
		return ((TextView) lv.getChildAt(position - lv.getFirstVisiblePosition()).findViewById(id)).getText().toString();
	}
}
