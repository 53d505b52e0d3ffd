/*
 * Checks the friend list on the contacts screen: its order and letter headings, the A to Z side
 * bar driven by raw touch events, the filter box, and deleting a friend by context menu. The
 * deletion is checked both in the list and from the other account's own friend list, read through
 * Peer. shown reads the rows afresh each time, so each assertion sees the list as it is at that
 * moment.
 */
package com.bravinix.app.im;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;
import com.bravinix.app.im.contact.ContactActivity;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 5: contacts, the friend list sorted by pinyin with the A to Z side bar and the filter box; deleting a friend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	/** The friends the list shows (after its four fixed rows), each as "letter name" or "name" without a letter. */
	static List<String> shown(ListView list) {
		List<String> out = new ArrayList<>();
		// Starts after the header rows, so only friend rows are read.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = Ui.row(list, i);
			TextView letter = row.findViewById(R.id.im_catalog_tv);
			// A heading counts only while it is visible, so an entry carries a letter only when
			// its row shows one.
			out.add((letter.getVisibility() == View.VISIBLE ? letter.getText() + " " : "")
					+ ((TextView) row.findViewById(R.id.im_name_tv)).getText());
		}
		return out;
	}

	@Test
	public void friendsAreSortedByPinyinIndexedFilteredAndCanBeDeleted() throws Exception {
		AppHost host = AppHost.launch();
		host.login("zhangsan", "123456");
		Ui.menu(host.top(), 1).performClick();
		ContactActivity contacts = host.settleUntil(3000, () -> host.top() instanceof ContactActivity);
		ListView list = contacts.findViewById(R.id.contact_lv);
		host.settleUntil(5000, () -> shown(list).size() == 3);
		assertEquals("by the names shown, under their pinyin's letters", List.of("L 李四", "W 王五", "Z 赵六"), shown(list));

		View bar = contacts.findViewById(R.id.sidrbar);
		TextView letter = contacts.findViewById(R.id.dialog);
		long t = SystemClock.uptimeMillis();
		// The bar is treated as 27 equal bands. 22.5/27 of its height is the middle of band 22
		// counting from 0, which is W when A is band 0.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 22.5f / 27, 0));
		assertEquals("W", letter.getText().toString());
		assertEquals(View.VISIBLE, letter.getVisibility());
		// 0.5/27 of the height is the middle of band 0, so the popup shows A.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 5, bar.getHeight() * 0.5f / 27, 0));
		assertEquals("A: no friend, the list stays", "A", letter.getText().toString());
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, bar.getHeight() * 0.5f / 27, 0));
		// Lifting the finger hides the letter popup.
		assertNotEquals(View.VISIBLE, letter.getVisibility());

		EditText filter = contacts.findViewById(R.id.filter_edit);
		// A lowercase pinyin initial keeps only the friend whose pinyin starts with it.
		filter.setText("w");
		assertEquals("pinyin prefix", List.of("W 王五"), shown(list));
		filter.setText("赵");
		assertEquals("part of the name", List.of("Z 赵六"), shown(list));
		filter.setText("");
		assertEquals(3, shown(list).size());
		host.screenshot("im-contacts");

		// Lets the list lay out before the row's child index is taken from its adapter position.
		host.settle(200);
		int li = Ui.position(list, R.id.im_name_tv, "李四");
		list.showContextMenuForChild(list.getChildAt(li - list.getFirstVisiblePosition())); // a long press on the row
		host.settle(200);
		// Item 0 of the context menu is the delete, and the list should drop to two friends.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		host.settleUntil(5000, () -> shown(list).size() == 2);
		assertEquals(List.of("W 王五", "Z 赵六"), shown(list));
		Peer lisi = Peer.login("lisi");
		// Peer logs in as the deleted friend and reads that account's friend list from the server,
		// so the check does not depend on this device's list.
		for (JsonElement f : lisi.call(Peer.APP + "friend/List.html").getAsJsonObject("friendList").getAsJsonArray("list"))
			assertNotEquals("李四's side is gone too", 1001, f.getAsJsonObject().get("friendId").getAsLong());
	}
}
