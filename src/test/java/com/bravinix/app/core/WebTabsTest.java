/*
 * Tests the two web tabs of the main screen, whose HTML is read back from each WebView's last
 * loadDataWithBaseURL call. The first test sees the guest greeting before login and the user's
 * greeting after it. It finds the shown HTML cached in the web_cache preferences and pulls down
 * twice: once while the server fails, when the cached page stays, and once after recovery, when
 * the page is fetched again and the cache time grows. The second test starts with the campus page
 * failing, so the error asset shows until a pull after the server is back.
 */
package com.bravinix.app.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.ImuMainActivity;
import com.bravinix.app.activity.R;
import com.bravinix.app.data.Config;
import com.bravinix.app.view.RefreshableView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Job 5: the web tabs (the campus page and the discover page). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebTabsTest {
	/**
	 * The application context, used for the web_cache preferences and the refresh_fail string.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void servers() throws Exception {
		// Runs before every test, so each test starts from freshly reset servers.
		AppHost.resetServers();
	}

	@Test
	public void pagesAreFetchedWithTheSessionCachedAndRefreshedByPullingDown() throws Exception {
		AppHost host = AppHost.launch();
		host.settleUntil(5000, () -> page(host.top(), 0).contains("欢迎，游客"));
		assertTrue(page(host.top(), 0).contains("欢迎，游客"));
		ImuMainActivity main = host.login("zhangsan", "123456");
		main.findViewById(R.id.ll3).performClick();
		// ll3 switches to the discover tab, the second WebView, whose page is fetched with the
		// login session.
		host.settleUntil(3000, () -> page(main, 1).contains("附近校友"));
		assertTrue("the discover page, fetched with the session", page(main, 1).contains("欢迎，张三"));
		main.findViewById(R.id.ll1).performClick();
		host.settle(300);
		assertTrue("the campus page again, now logged in", page(main, 0).contains("欢迎，张三"));
		SharedPreferences cache = app.getSharedPreferences("web_cache", 0);
		assertEquals(page(main, 0), cache.getString(Config.MAIN_PAGE + "_html", ""));

		// views lists the pager's views of a class in order, so index 0 is the campus page,
		// matching page(main, 0).
		WebView campus = AppHost.views(main.pager, WebView.class).get(0);
		RefreshableView pull = AppHost.views(main.pager, RefreshableView.class).get(0);
		AppHost.server("/__fail?path=/webapp/index.html&status=500");
		// A drag down by half the RefreshableView's height triggers a refresh; index.html now
		// answers 500, so a failure toast is expected.
		host.drag(pull, 0, pull.getHeight() / 2f);
		host.settleUntil(3000, () -> app.getString(R.string.refresh_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(app.getString(R.string.refresh_fail), ShadowToast.getTextOfLatestToast());
		assertTrue("the cached page stays", page(main, 0).contains("欢迎，张三"));

		AppHost.server("/__fail?path=/webapp/index.html&status=200");
		// The previous load record is kept so that a new load can be detected by reference even if
		// the HTML is the same.
		ShadowWebView.LoadDataWithBaseURL before = shadowOf(campus).getLastLoadDataWithBaseURL();
		long fetched = cache.getLong(Config.MAIN_PAGE + "_time", 0);
		host.drag(pull, 0, pull.getHeight() / 2f);
		host.settleUntil(3000, () -> shadowOf(campus).getLastLoadDataWithBaseURL() != before);
		assertNotSame("pulled down: fetched and shown again", before, shadowOf(campus).getLastLoadDataWithBaseURL());
		// The stored fetch time must grow, so the page really came from the server again.
		assertTrue(cache.getLong(Config.MAIN_PAGE + "_time", 0) > fetched);
		host.screenshot("tab-campus");
	}

	@Test
	public void whenTheServerFailsTheErrorPageShowsUntilAPullAfterItIsBack() throws Exception {
		// The failure is set before launch, so the very first campus load already fails.
		AppHost.server("/__fail?path=/webapp/index.html");
		AppHost host = AppHost.launch();
		ImuMainActivity main = host.top();
		WebView campus = AppHost.views(main.pager, WebView.class).get(0);
		// On failure the WebView loads the bundled error page by URL and gets no HTML data, so
		// page() returns "" for this tab.
		assertEquals("file:///android_asset/network_error.html", shadowOf(campus).getLastLoadedUrl());
		assertNull(shadowOf(campus).getLastLoadDataWithBaseURL());

		// With status 200 the server answers the page normally again, but the error page stays
		// until the pull below.
		AppHost.server("/__fail?path=/webapp/index.html&status=200");
		RefreshableView pull = AppHost.views(main.pager, RefreshableView.class).get(0);
		host.drag(pull, 0, pull.getHeight() / 2f);
		host.settleUntil(3000, () -> page(main, 0).contains("欢迎，游客"));
		assertTrue(page(main, 0).contains("欢迎，游客"));
	}

	/** The HTML the i-th web tab shows ("" if none). */
	private static String page(ImuMainActivity main, int i) {
		// Only loadDataWithBaseURL calls count here, so a page loaded by URL, such as the error
		// asset, reads as "".
		ShadowWebView.LoadDataWithBaseURL d = shadowOf(AppHost.views(main.pager, WebView.class).get(i))
				.getLastLoadDataWithBaseURL();
		return d == null ? "" : d.data;
	}
}
