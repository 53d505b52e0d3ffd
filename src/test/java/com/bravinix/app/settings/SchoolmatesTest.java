/*
 * Checks the three schoolmate lists reached from the discover tab: nearby users nearest first,
 * users from the same hometown, and users from the same middle school. The device position is
 * written to the baidu_location preferences before login, and discover opens the tab. open taps a
 * link by its text and waits for the list's data row count. Counts and cell lookups skip the
 * header and footer views the pull-to-refresh list adds.
 */
package com.bravinix.app.settings;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.schoolmate.MidSchoolMateActivity;
import com.bravinix.app.activity.schoolmate.NearbyPeopleActivity;
import com.bravinix.app.activity.schoolmate.TownmanActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job 11: the discover page's 附近校友 (nearest first), 老乡 and 中学校友, computed by the server from its users. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SchoolmatesTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	/** The device's position, as the location stand-in reads it. */
	static void position(String latitude, String longitude) {
		// Latitude and longitude are stored as strings. The second test uses 0, 0 as the no-fix
		// case.
		RuntimeEnvironment.getApplication().getSharedPreferences("baidu_location", Context.MODE_PRIVATE).edit()
				.putString("latitude", latitude).putString("longitude", longitude).commit();
	}

	/** Logs in and opens the discover tab. */
	static AppHost discover(String name) {
		AppHost host = Me.login(name);
		host.top().findViewById(R.id.ll3).performClick();
		// Waits until one of host's pages contains the 附近校友 link text, which marks the discover
		// page as loaded.
		host.settleUntil(5000, () -> host.pages().stream().anyMatch(p -> p.contains("附近校友")));
		return host;
	}

	/** Taps the link and waits until its list shows n rows; returns the list. */
	static ListView open(AppHost host, String link, Class<? extends Activity> cls, int n) {
		assertTrue(host.tapLink(link));
		Activity a = host.settleUntil(3000, () -> cls.isInstance(host.top()));
		assertTrue(cls.isInstance(a));
		ListView lv = list(a);
		// Counts only data rows (adapter count minus headers and footers), so n = 0 is a valid
		// wait for an empty list.
		host.settleUntil(5000, () -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == n);
		return lv;
	}

	/** The list inside the schoolmate screen's pull-to-refresh view. */
	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.nearby)).getRefreshableView();
	}

	static String cell(ListView lv, int row, int id) {
		// Offsets the row by the header count so that row 0 is the first data row, then looks the
		// cell up with AboutFeedbackTest.cell.
		return AboutFeedbackTest.cell(lv, lv.getHeaderViewsCount() + row, id);
	}

	@Test
	public void nearbyHometownAndMiddleSchoolMates() {
		// From this position, 小李 is expected at 883米 and 老王 further away at 8.6千米, in that order.
		position("23.1370", "113.3520");
		AppHost host = discover("zhangsan");
		ListView nearby = open(host, "附近校友", NearbyPeopleActivity.class, 2);
		assertEquals("小李", cell(nearby, 0, R.id.usr_name));
		assertEquals("883米", cell(nearby, 0, R.id.distance));
		assertEquals("老王", cell(nearby, 1, R.id.usr_name));
		assertEquals("8.6千米", cell(nearby, 1, R.id.distance));
		host.screenshot("settings-nearby");
		host.back();

		ListView town = open(host, "老乡", TownmanActivity.class, 1);
		assertEquals("老王", cell(town, 0, R.id.usr_name));
		assertEquals("家乡：广东 广州 越秀区", cell(town, 0, R.id.usr_des));
		host.back();

		ListView mid = open(host, "中学校友", MidSchoolMateActivity.class, 1);
		assertEquals("小李", cell(mid, 0, R.id.usr_name));
		assertEquals("中学：广州第一中学", cell(mid, 0, R.id.usr_des));
	}

	@Test
	public void withoutAFixNearbyOffersARetry() {
		position("0", "0");
		AppHost host = discover("zhangsan");
		ListView nearby = open(host, "附近校友", NearbyPeopleActivity.class, 0);
		// With no fix, the list stays empty and tv shows the retry text. After the position moves
		// next to 赵六, tapping click_me reloads the list and 六六 comes first.
		Activity a = host.settle(500);
		assertEquals("轻触屏幕重新加载", Me.text(a, R.id.tv));
		position("39.9800", "116.3000"); // next to 赵六 in Beijing
		a.findViewById(R.id.click_me).performClick();
		host.settleUntil(5000, () -> nearby.getAdapter().getCount() > nearby.getHeaderViewsCount() + nearby.getFooterViewsCount());
		assertEquals("六六", cell(nearby, 0, R.id.usr_name));
	}
}
