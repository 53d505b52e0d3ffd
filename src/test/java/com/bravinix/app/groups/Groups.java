package com.bravinix.app.groups;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.mateGroups.GroupsMessage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;


/** What the groups tests share: the way into the class group, pulling a list, the server's failure switch. */
class Groups {
	/** Launches the app, logs zhangsan in and opens his class group from the campus page's link. */
	static AppHost openClassGroup() {
		AppHost host = AppHost.launch();
		host.login("zhangsan", "123456");
		if (!host.tapLink("班级圈"))
			throw new AssertionError("no class group link on the campus page");
		host.settleUntil(5000, () -> host.top() instanceof GroupsMessage && rows(list(host)) > 0);
		return host;
	}

	static PullToRefreshListView list(AppHost host) {
		return (PullToRefreshListView) host.top().findViewById(host.top() instanceof GroupsMessage
				? R.id.grout_msg_list : R.id.lv);
	}

	/** Rows of the list's own adapter (without the pull header and footer). */
	static int rows(PullToRefreshListView list) {
		if (list == null)
			return -1;
		ListAdapter a = list.getRefreshableView().getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount()
				: a == null ? 0 : a.getCount();
	}

	/** The text the list's empty view shows, or null when it shows none. */
	static String emptyText(View root) {
		View v = root.findViewById(R.id.click_me);
		return v == null || !v.isShown() ? null : ((TextView) v.findViewById(R.id.tv)).getText().toString();
	}

	/** Drags the list by finger: down from its top, or up from its end after scrolling there. */
	static void pull(AppHost host, PullToRefreshListView v, boolean up) {
		ListView lv = v.getRefreshableView();
		if (up)
			lv.setSelection(lv.getCount() - 1);
		host.settle(100);
		float x = v.getWidth() / 2f, y = up ? v.getHeight() * 0.8f : v.getHeight() * 0.2f, step = up ? -8 : 8;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 40; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, x, y + step * 40, 0));
	}

	/** Long-presses the row at position (as the list counts it) and picks the context menu item titled item. */
	static void contextMenu(AppHost host, android.widget.AbsListView lv, int position, String item) {
		lv.showContextMenuForChild(lv.getChildAt(position - lv.getFirstVisiblePosition()));
		host.settle(100);
		android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		ListView items = d.getListView();
		for (int i = 0; i < items.getCount(); i++)
			if (item.equals(((android.view.MenuItem) items.getItemAtPosition(i)).getTitle().toString())) {
				items.performItemClick(items.getChildAt(i), i, i);
				host.settle(100);
				return;
			}
		throw new AssertionError("no menu item " + item);
	}

	/** Taps the i-th item of the title bar's menu. */
	static void tapMenu(android.app.Activity a, int i) {
		View item = ((android.view.ViewGroup) a.findViewById(R.id.return_ll2)).getChildAt(i);
		View button = item.findViewById(R.id.bt);
		(button != null ? button : item).performClick();
	}

	/** A w x h JPEG of one colour in the app's cache folder, for the camera's stand-in to hand over. */
	static String cameraPicture(int w, int h, int color) throws Exception {
		java.io.File f = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
		android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		try (java.io.OutputStream o = new java.io.FileOutputStream(f)) {
			bm.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
		}
		System.setProperty(com.android.camera.Camera.PICTURE, f.getPath());
		return f.getPath();
	}

	/** The picture an ImageView shows. */
	static android.graphics.Bitmap shown(View imageView) {
		return ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) imageView).getDrawable())
				.getBitmap();
	}
}
