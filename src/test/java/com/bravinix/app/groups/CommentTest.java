/*
 * Opens the first post of the class group and works its comments. It sends an empty comment, which
 * is refused, then a comment, then a reply to a comment. It then deletes one comment through the
 * context menu and a confirm dialog. Each send or delete is checked by the row count of the
 * comment list, which goes 1, 2, 3 and back to 2, and by its toast. After the delete the post's
 * comment counter reads 2.
 */
package com.bravinix.app.groups;

import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.mateGroups.MessageDetail;
import com.bravinix.app.parser.MateGroupMsgDetailParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 2: read a post, comment on it, reply to a comment; an empty comment is refused, one's own can be deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentTest {
	@Before
	public void servers() throws Exception {
		// Runs before every test, so each test starts from freshly reset servers.
		AppHost.resetServers();
	}

	@Test
	public void commentReplyAndDelete() {
		AppHost host = Groups.openClassGroup();
		ListView posts = Groups.list(host).getRefreshableView();
		// Clicks list position 1, the first post. The wait needs both the detail screen in front
		// and its single existing comment loaded.
		posts.performItemClick(posts.getChildAt(1), 1, 0);
		MessageDetail md = host.settleUntil(5000, () -> host.top() instanceof MessageDetail
				&& Groups.rows((PullToRefreshListView) host.top().findViewById(R.id.group_msg_reviews)) == 1);
		PullToRefreshListView comments = md.findViewById(R.id.group_msg_reviews);
		assertEquals("周五晚上班会，请大家准时到教二201", ((TextView) md.findViewById(R.id.group_msg_2)).getText().toString());

		// rv1 opens the comment input; sending with nothing typed gives the refusal toast and adds
		// no row.
		md.findViewById(R.id.rv1).performClick();
		EditText input = md.findViewById(R.id.im_chat_input_et);
		md.findViewById(R.id.send_rv).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		md.findViewById(R.id.rv1).performClick();
		input.setText("我会准时到");
		md.findViewById(R.id.send_rv).performClick();
		host.settleUntil(5000, () -> Groups.rows(comments) == 2);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

		ListView lv = comments.getRefreshableView();
		// Tapping review_rv inside child view 2 makes the next send a reply to that comment, and
		// the hint names the comment's author.
		lv.getChildAt(2).findViewById(R.id.review_rv).performClick();
		assertEquals("回复 小李:", input.getHint().toString());
		input.setText("收到");
		md.findViewById(R.id.send_rv).performClick();
		host.settleUntil(5000, () -> Groups.rows(comments) == 3);
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		// The short settle lets the list lay out the new row before its child view is read at
		// position 4.
		host.settle(200);
		assertEquals("小张回复小李", ((TextView) lv.getChildAt(4).findViewById(R.id.review_usr_name1)).getText().toString());
		assertEquals("收到", ((MateGroupMsgDetailParser.Reviews) lv.getItemAtPosition(4)).commentContent);
		host.screenshot("groups-comments");

		// Deletes the row at position 3, just above the reply, and confirms the dialog. The reply
		// then moves up to position 3.
		Groups.contextMenu(host, lv, 3, "删除");
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		host.settleUntil(5000, () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, Groups.rows(comments));
		assertEquals("收到", ((MateGroupMsgDetailParser.Reviews) lv.getItemAtPosition(3)).commentContent);
		assertEquals("评论(2)", ((TextView) md.findViewById(R.id.group_msg_r)).getText().toString());
	}
}
