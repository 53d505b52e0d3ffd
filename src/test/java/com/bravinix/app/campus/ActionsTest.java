package com.bravinix.app.campus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.ImuMainActivity;
import com.bravinix.app.timeTable.SlidingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job 1: links on the campus page lead to the app's own screens (action links) and to web pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActionsTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	@Test
	public void campusPageLinksOpenAScreenAndAWebPage() throws Exception {
		AppHost host = AppHost.launch();
		host.login("zhangsan", "123456");
		host.top().findViewById(com.bravinix.app.activity.R.id.ll1).performClick();
		host.settleUntil(10000, () -> host.pages().stream().anyMatch(p -> p.contains("课程表")));

		// a plain web link is handed to the system as a page to view (no browser runs here, so it is taken off the
		// started list before the host's next step) and the page is there
		WebView web = null;
		String href = null;
		for (WebView w : AppHost.views(host.top().getWindow().getDecorView(), WebView.class)) {
			Matcher m = Pattern.compile("<a href=\"(http[^\"]*)\">学校主页</a>")
					.matcher(String.valueOf(shadowOf(w).getLastLoadDataWithBaseURL() == null ? ""
							: shadowOf(w).getLastLoadDataWithBaseURL().data));
			if (m.find()) {
				web = w;
				href = m.group(1);
			}
		}
		assertNotNull(href);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href);
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://news.campusapp.example/index.html", view.getDataString());
		try (InputStream in = new URL(view.getDataString()).openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page, page.contains("学校召开新学期工作部署会"));
		}
		host.settle(200);
		assertTrue(host.top() instanceof ImuMainActivity);

		// an action link naming an intent action: imu://1001/2001/com.bravinix.app.timeTable.SlidingActivity
		assertTrue(host.tapLink("课程表"));
		assertTrue(String.valueOf(host.top()), host.top() instanceof SlidingActivity);
		host.screenshot("campus-link-timetable");
	}
}
