/*
 * Exercises the main screen's tab pager, both logged out and logged in. Logged out, a tap on a tab
 * other than the campus tab opens the login screen instead of switching. Logged in, the test
 * switches tabs by tapping and by half-width drags, checks the title bar on each tab and sets the
 * unread badge to several counts. It then presses Back three times to leave the main screen.
 */
package com.bravinix.app.core;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.ImuMainActivity;
import com.bravinix.app.activity.LoginActivity;
import com.bravinix.app.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Job 2: the four main tabs (tap, swipe, the unread badge, two Backs to leave). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTabsTest {
	@Before
	public void servers() throws Exception {
		// Runs before every test, so each test starts from freshly reset servers.
		AppHost.resetServers();
	}

	@Test
	public void loggedOutATabOtherThanTheCampusOpensTheLoginScreen() {
		AppHost host = AppHost.launch();
		ImuMainActivity main = host.top();
		// ll3 is a tab other than the campus tab, so while logged out it opens the login screen.
		main.findViewById(R.id.ll3).performClick();
		assertTrue(host.settle(500) instanceof LoginActivity);
		host.back();
		assertSame(main, host.top());
		// Back from the login screen returns to the same main activity, and its pager is still on
		// item 0.
		assertEquals("back on the main screen, the campus tab shows", 0, main.pager.getCurrentItem());
	}

	@Test
	public void tabsSwitchByTapAndSwipeTheBadgeCountsAndTwoBacksLeave() {
		AppHost host = AppHost.launch();
		ImuMainActivity main = host.login("zhangsan", "123456");
		View bar = main.getReturnActionBar();
		main.findViewById(R.id.ll1).performClick();
		assertEquals(0, main.getCurrIndex());
		assertEquals("the campus tab has no title bar", View.GONE, bar.getVisibility());
		host.drag(main.pager, -main.pager.getWidth() / 2f, 0);
		assertEquals(1, main.getCurrIndex());
		// The return action bar is hidden only on tab 0 and shows on the other tabs, with the
		// tab's title in return_tv1.
		assertEquals(View.VISIBLE, bar.getVisibility());
		host.drag(main.pager, -main.pager.getWidth() / 2f, 0);
		assertEquals(2, main.getCurrIndex());
		assertEquals("发现", ((TextView) main.findViewById(R.id.return_tv1)).getText().toString());
		host.settle(1000);
		host.screenshot("tab-discover");
		host.drag(main.pager, main.pager.getWidth() / 2f, 0);
		assertEquals(1, main.getCurrIndex());

		TextView badge = main.findViewById(R.id.tv5);
		main.showMsg(7);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("7", badge.getText().toString());
		// Counts above 99 are capped in the text, so 100 shows "99+"; a count of 0 hides the badge
		// entirely.
		main.showMsg(100);
		assertEquals("99+", badge.getText().toString());
		main.showMsg(0);
		assertEquals(View.GONE, badge.getVisibility());

		// The pager is on tab 1 here. The first Back only switches to tab 0. The second shows the
		// exit prompt and keeps the activity. The third finishes it.
		host.back();
		assertEquals("Back on another tab goes to the campus tab", 0, main.getCurrIndex());
		host.back();
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		host.back();
		assertTrue(main.isDestroyed());
		assertNull("the splash closes behind it", host.top());
	}
}
