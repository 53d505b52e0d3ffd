/*
 * Makes three drafts and then works the drafts box. Two are post drafts, made by leaving the
 * new-post screen of two groups with text typed. The third is a comment draft, made by leaving a
 * post's detail screen with a comment typed. Tapping a post draft's group name opens that group's
 * info. Sending the comment draft removes it from the list, and its result arrives as a
 * notification ticker. A context menu deletes one post draft, and then empties the box. Its static
 * helpers are shared: leavePost makes a post draft, row finds a draft's position by text, and
 * latest returns the newest notification.
 */
package com.bravinix.app.groups;

import static org.junit.Assert.*;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.ImuMainActivity;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.mateGroups.GroupsInfo;
import com.bravinix.app.activity.mateGroups.GroupsMessage;
import com.bravinix.app.activity.mateGroups.MessageDetail;
import com.bravinix.app.activity.mateGroups.drafts.Drafts;
import com.bravinix.app.activity.mateGroups.drafts.DraftsInfo;
import com.bravinix.app.activity.mateGroups.multiplePics.MsgAddActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Job 5: drafts left by leaving a new post and a comment unsent; send one again, delete one, empty the box. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DraftsTest {
	@Before
	public void servers() throws Exception {
		// Runs before every test, so each test starts from freshly reset servers.
		AppHost.resetServers();
	}

	@Test
	public void sendDeleteAndEmpty() {
		AppHost host = Groups.openClassGroup();
		leavePost(host, "草稿一");
		ListView posts = Groups.list(host).getRefreshableView();
		posts.performItemClick(posts.getChildAt(1), 1, 0);
		MessageDetail md = host.settleUntil(5000, () -> host.top() instanceof MessageDetail);
		// The extra settle lets the detail screen finish loading before its comment input is used.
		host.settle(1000);
		md.findViewById(R.id.rv1).performClick();
		((EditText) md.findViewById(R.id.im_chat_input_et)).setText("评论草稿");
		// Leaving through return_ll1 with text typed keeps the comment as a draft instead of
		// sending it.
		md.findViewById(R.id.return_ll1).performClick();
		assertEquals("评论内容已存至草稿箱", ShadowToast.getTextOfLatestToast());
		host.settle(300);
		host.back();
		host.settleUntil(2000, () -> host.top() instanceof ImuMainActivity);
		// a post in another group, right after the class group's post screen
		assertTrue(host.tapLink("篮球社"));
		host.settleUntil(5000, () -> host.top() instanceof GroupsMessage);
		leavePost(host, "草稿二");
		host.back();
		host.settleUntil(2000, () -> host.top() instanceof ImuMainActivity);
		assertTrue(host.tapLink("草稿箱"));
		Drafts drafts = host.settleUntil(3000, () -> host.top() instanceof Drafts);
		PullToRefreshListView list = drafts.findViewById(R.id.lv);
		ListView lv = list.getRefreshableView();
		// The list holds three drafts: two posts and one comment.
		assertEquals(3, Groups.rows(list));
		host.screenshot("groups-drafts");

		// a post draft's "来自<group>" names its group, and a tap on the name opens it
		TextView from = lv.getChildAt(row(lv, "草稿二")).findViewById(R.id.gname);
		assertEquals("来自篮球社", from.getText().toString());
		long t = SystemClock.uptimeMillis();
		// A real down/up pair is dispatched at three quarters of the width. In "来自篮球社" the prefix
		// takes two of the five characters, so that point falls on the group name.
		float x = from.getWidth() * 3 / 4f, y = from.getHeight() / 2f;
		from.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		from.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
		GroupsInfo group = host.settleUntil(5000, () -> host.top() instanceof GroupsInfo
				&& MembersTest.text(host.top(), R.id.groups_info_name).length() > 0);
		assertEquals("篮球社", MembersTest.text(group, R.id.groups_info_name));
		host.back();

		int review = row(lv, "评论草稿");
		assertTrue(((DraftsInfo) lv.getItemAtPosition(review)).isReview());
		// Sending takes the comment draft off the list at once, 3 rows down to 2, before the
		// server answers.
		lv.getChildAt(review).findViewById(R.id.send).performClick();
		assertEquals(2, Groups.rows(list));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// latest returns a blank Notification when none exists yet. Its null ticker becomes the
		// string "null", so the wait keeps polling instead of throwing.
		host.settleUntil(5000, () -> "评论成功".equals(String.valueOf(latest(nm).tickerText)));
		assertEquals("评论成功", String.valueOf(latest(nm).tickerText));

		Groups.contextMenu(host, lv, row(lv, "草稿二"), "删除草稿");
		assertEquals(1, Groups.rows(list));
		// Once the second post draft is deleted, the first post draft is the only row, at position
		// 1.
		assertEquals("草稿一", ((DraftsInfo) lv.getItemAtPosition(1)).msg.content);
		// Emptying the box from any row's context menu removes every draft, and the empty text
		// appears after a short settle.
		Groups.contextMenu(host, lv, 1, "清空草稿箱");
		assertEquals(0, Groups.rows(list));
		host.settle(200);
		assertEquals("草稿箱为空!", Groups.emptyText(drafts.getWindow().getDecorView()));
	}

	/** Opens the post screen of the group in front, types text and leaves it, which keeps it as a draft. */
	static void leavePost(AppHost host, String text) {
		// Menu item 1 opens the new-post screen. The wait also needs the send button enabled
		// before typing.
		Groups.tapMenu(host.top(), 1);
		MsgAddActivity add = host.settleUntil(5000, () -> host.top() instanceof MsgAddActivity
				&& host.top().findViewById(R.id.mategroups_selectimg_send).isEnabled());
		((EditText) add.findViewById(R.id.mategroups_selectimg_edit)).setText(text);
		add.findViewById(R.id.return_ll1).performClick();
		// The toast confirms that the typed text was kept as a draft when the screen was left.
		assertEquals("内容已存到草稿箱", ShadowToast.getTextOfLatestToast());
		host.settle(300);
	}

	/** The list position of the draft whose text is content. */
	static int row(ListView lv, String content) {
		// Positions 0 and getCount() - 1 are skipped, so for a getCount() of 5 the loop checks 1,
		// 2 and 3.
		for (int i = 1; i < lv.getCount() - 1; i++)
			if (content.equals(((DraftsInfo) lv.getItemAtPosition(i)).msg.content))
				return i;
		// Throwing AssertionError fails the calling test and names the draft that was not found.
		throw new AssertionError("no draft " + content);
	}

	static Notification latest(NotificationManager nm) {
		Notification[] all = new Notification[0];
		// Copies the shadow's recorded notifications into an array; the last entry is returned as
		// the newest.
		all = org.robolectric.Shadows.shadowOf(nm).getAllNotifications().toArray(all);
		return all.length == 0 ? new Notification() : all[all.length - 1];
	}
}
