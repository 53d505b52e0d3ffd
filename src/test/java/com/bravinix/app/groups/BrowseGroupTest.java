/*
 * Logs in and opens the class group while its posts page answers 503, which leaves a tap-to-retry
 * view and a failure toast. After the server is set back to 200, a tap on the retry view loads the
 * first page of 20 posts. Pulling up then adds a second page of 2 posts, and a third pull reports
 * that nothing more is left, keeping the count at 22.
 */
package com.bravinix.app.groups;

import static org.junit.Assert.*;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.mateGroups.GroupsMessage;
import com.bravinix.app.parser.MateGroupDynamicParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Job 1: a group's posts, the next page on pulling up, and the tap-to-retry view when the server fails. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseGroupTest {
	@Before
	public void servers() throws Exception {
		// Runs before every test, so each test starts from freshly reset servers.
		AppHost.resetServers();
	}

	@Test
	public void postsPageByPageAndRetryAfterAFailure() throws Exception {
		// The group's posts page answers 503 from the start, so the first load when opening the
		// group fails.
		AppHost.server("/__fail?path=Xueyouquan_dynamic.html&status=503");
		AppHost host = AppHost.launch();
		host.login("zhangsan", "123456");
		assertTrue(host.tapLink("班级圈"));
		// The empty text is checked for null first because it may not exist yet while the screen
		// is still loading.
		GroupsMessage gm = host.settleUntil(5000, () -> Groups.emptyText(host.top().getWindow().getDecorView()) != null
				&& Groups.emptyText(host.top().getWindow().getDecorView()).equals("轻触屏幕重新加载"));
		assertEquals(gm.getString(R.string.refresh_fail), ShadowToast.getTextOfLatestToast());
		PullToRefreshListView list = Groups.list(host);
		assertEquals(0, Groups.rows(list));
		host.screenshot("groups-retry");

		AppHost.server("/__fail?path=Xueyouquan_dynamic.html&status=200");
		// click_me is the tap-to-retry view, and the server now answers 200, so this retry
		// succeeds.
		gm.findViewById(R.id.click_me).performClick();
		host.settleUntil(5000, () -> Groups.rows(list) == 20);
		assertEquals(20, Groups.rows(list));
		// The first post sits at adapter position 1; after the second page the last post sits at
		// position 22.
		MateGroupDynamicParser.Info first = (MateGroupDynamicParser.Info) list.getRefreshableView().getAdapter().getItem(1);
		assertEquals("周五晚上班会，请大家准时到教二201", first.msgContent);
		assertEquals("小李", first.userNickname);
		host.screenshot("groups-posts");

		// Passing true pulls up for the next page, taking the list from 20 to 22 rows.
		Groups.pull(host, list, true);
		host.settleUntil(5000, () -> Groups.rows(list) == 22);
		assertEquals(22, Groups.rows(list));
		assertEquals("欢迎大家加入班级圈",
				((MateGroupDynamicParser.Info) list.getRefreshableView().getAdapter().getItem(22)).msgContent);

		// A further pull finds no more posts: it shows a toast and adds no rows.
		Groups.pull(host, list, true);
		host.settleUntil(3000, () -> "没有更多可显示内容".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("没有更多可显示内容", ShadowToast.getTextOfLatestToast());
		assertEquals(22, Groups.rows(list));
	}
}
