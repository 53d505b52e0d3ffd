/*
 * Likes and unlikes posts in the class group list and checks each row's like count and liker
 * names. The checks run right after each tap and again after a pull-down reload. Before every
 * assertion the test waits for the row to show the new count.
 */
package com.bravinix.app.groups;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 3: like a post and take the like back; the count and the names follow, also after a reload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LikeTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	@Test
	public void likeAndUnlike() {
		AppHost host = Groups.openClassGroup();
		PullToRefreshListView list = Groups.list(host);
		ListView lv = list.getRefreshableView();
		// Child 0 is the pull list's header, so child 1 is the first post. It starts with one like
		// from one user.
		View row = lv.getChildAt(1);
		assertEquals("赞(1)", text(row, R.id.group_msg_p));
		assertEquals("小李", text(row, R.id.group_reviews_usrs));

		row.findViewById(R.id.pr1).performClick();
		host.settleUntil(5000, () -> text(lv.getChildAt(1), R.id.group_msg_p).equals("赞(2)"));
		// The row view read before the tap is asserted again, so the list must update that same
		// view in place.
		assertEquals("赞(2)", text(row, R.id.group_msg_p));
		assertEquals("小李，小张", text(row, R.id.group_reviews_usrs));
		host.screenshot("groups-liked");

		// A pull-down reloads from the server, so a count of two after it shows the like was
		// stored there. The row is then looked up afresh.
		Groups.pull(host, list, false);
		host.settle(1500);
		View again = lv.getChildAt(1);
		assertEquals("赞(2)", text(again, R.id.group_msg_p));
		// Tapping the like on an already liked post takes it back, bringing the count from 2 to 1.
		again.findViewById(R.id.pr1).performClick();
		host.settleUntil(5000, () -> text(lv.getChildAt(1), R.id.group_msg_p).equals("赞(1)"));
		assertEquals("小李", text(lv.getChildAt(1), R.id.group_reviews_usrs));

		// The second post goes up and back down on the same view, checking a like and its undo
		// with no reload in between.
		View second = lv.getChildAt(2);
		second.findViewById(R.id.pr1).performClick();
		host.settleUntil(5000, () -> text(lv.getChildAt(2), R.id.group_msg_p).equals("赞(2)"));
		assertEquals("小李，小张", text(lv.getChildAt(2), R.id.group_reviews_usrs));
		second.findViewById(R.id.pr1).performClick();
		host.settleUntil(5000, () -> text(lv.getChildAt(2), R.id.group_msg_p).equals("赞(1)"));
		assertEquals("赞(1)", text(lv.getChildAt(2), R.id.group_msg_p));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
