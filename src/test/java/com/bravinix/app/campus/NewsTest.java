package com.bravinix.app.campus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.campus.ArticleDetails;
import com.bravinix.app.activity.campus.ArticlePage;
import com.bravinix.app.activity.campus.PortalPageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job 3: campus news from the campus page: tabs by subject, the next page on pulling up, an article opened. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	static ListView list(ArticlePage page, int tab) {
		ViewPager pager = (ViewPager) page.findViewById(R.id.vpager_container);
		return ((PortalPageFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab)).getMListView();
	}

	/** Drags the list's pull-to-refresh frame upwards by 300 px, as a finger at the list's end does. */
	static void pullUp(AppHost host, ListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View frame = (View) list.getParent();
		long t = SystemClock.uptimeMillis();
		float x = frame.getWidth() / 2f, y = frame.getHeight() - 20;
		for (int i = 0, action = MotionEvent.ACTION_DOWN; i <= 7; i++, action = i == 7 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE)
			frame.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, y - i * 50, 0));
	}

	@Test
	public void tabsBySubjectNextPageOnPullingUpAndAnArticle() throws Exception {
		AppHost host = AppHost.launch();
		host.settleUntil(10000, () -> host.pages().stream().anyMatch(p -> p.contains("校园新闻")));
		assertTrue(host.tapLink("校园新闻"));
		ArticlePage page = host.top();
		ViewGroup tabs = (ViewGroup) ((ViewGroup) page.findViewById(R.id.scroll_tab_bar)).getChildAt(0);
		assertEquals(7, tabs.getChildCount());
		assertEquals("要闻", ((Button) tabs.getChildAt(0)).getText().toString());

		// 要闻: the first page of 10, newest first
		host.settleUntil(10000, () -> list(page, 0).getAdapter().getCount() == 10);
		assertEquals(10, list(page, 0).getAdapter().getCount());
		host.screenshot("news-first-page");
		// pulling up at the end loads page 2 (2 more), then says there is no more
		pullUp(host, list(page, 0));
		host.settleUntil(10000, () -> list(page, 0).getAdapter().getCount() == 12);
		assertEquals(12, list(page, 0).getAdapter().getCount());
		pullUp(host, list(page, 0));
		host.settleUntil(10000, () -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		assertEquals(12, list(page, 0).getAdapter().getCount());

		// 公告 and 媒体 hold their own subjects' articles; an empty subject says there is nothing new
		tabs.getChildAt(2).performClick();
		host.settleUntil(10000, () -> list(page, 2) != null && list(page, 2).getAdapter() != null
				&& list(page, 2).getAdapter().getCount() == 1);
		assertEquals("关于清明节放假安排的通知", ((TextView) list(page, 2).getAdapter().getView(0, null, list(page, 2))
				.findViewById(R.id.txt_name)).getText().toString());
		tabs.getChildAt(3).performClick();
		host.settleUntil(10000, () -> "暂无更新".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("暂无更新", ShadowToast.getTextOfLatestToast());

		// an article opened from the list shows its text
		ListView notices = list(page, 2);
		notices.performItemClick(notices.getChildAt(0), 0, 0);
		ArticleDetails article = host.settleUntil(10000, () -> host.top() instanceof ArticleDetails);
		TextView content = (TextView) article.findViewById(R.id.article_content);
		host.settleUntil(10000, () -> content.getText().toString().contains("放假"));
		assertEquals("4月5日至7日放假，共三天。", content.getText().toString().trim());
		assertEquals("关于清明节放假安排的通知", ((TextView) article.findViewById(R.id.article_title)).getText().toString());
		host.screenshot("news-article");

		// 更多: the rows bring their text along, so the article shows it at once
		host.back();
		tabs.getChildAt(6).performClick();
		host.settleUntil(10000, () -> list(page, 6) != null && list(page, 6).getAdapter() != null
				&& list(page, 6).getAdapter().getCount() == 2);
		list(page, 6).performItemClick(null, 1, 1);
		ArticleDetails map = host.settleUntil(10000, () -> host.top() instanceof ArticleDetails);
		assertEquals("学校位于广州市天河区，共设三个校区。",
				((TextView) map.findViewById(R.id.article_content)).getText().toString().trim());
		host.back();
		// back on 要闻, whose view was dropped meanwhile: its list shows no refresh running
		tabs.getChildAt(0).performClick();
		host.settle(500);
		assertTrue(AppHost.views((View) list(page, 0).getParent(), TextView.class).stream().noneMatch(t -> "正在刷新...".contentEquals(t.getText())));

		// with the news server unreachable, 要闻 opens on its saved copy: the whole first page
		AppHost.server("/__fail?path=Article_1_03.html&status=503");
		host.back();
		assertTrue(host.tapLink("校园新闻"));
		ArticlePage again = host.top();
		host.settleUntil(10000, () -> list(again, 0) != null && list(again, 0).getAdapter() != null
				&& list(again, 0).getAdapter().getCount() == 10);
		assertEquals(10, list(again, 0).getAdapter().getCount());
	}
}
