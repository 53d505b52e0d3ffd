package com.bravinix.app.campus;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinix.app.AppHost;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.campus.ScoreActivity;
import com.bravinix.app.activity.campus.ScoreDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 4: scores from the campus page: the overview, a term's list, a course's detail; no scores, an empty page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScoresTest {
	@Before
	public void servers() throws Exception {
		AppHost.resetServers();
	}

	/** Taps 成绩查询 on the campus page. */
	static ScoreActivity openScores(AppHost host) {
		host.top().findViewById(R.id.ll1).performClick();
		host.settleUntil(10000, () -> host.pages().stream().anyMatch(p -> p.contains("成绩查询")));
		assertTrue(host.tapLink("成绩查询"));
		assertTrue(host.top() instanceof ScoreActivity);
		return host.top();
	}

	static ViewGroup tabs(ScoreActivity scores) {
		return (ViewGroup) ((ViewGroup) scores.findViewById(R.id.scroll_tab_bar)).getChildAt(0);
	}

	/** The list of page i of the score screen (0 the overview, then one per term). */
	static ListView list(ScoreActivity scores, int i) {
		ViewPager pager = (ViewPager) scores.findViewById(R.id.vpager_container);
		View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
		return page == null ? null : AppHost.views(page, PullToRefreshListView.class).get(0).getRefreshableView();
	}

	/** The rows of a list, without its header and footer views. */
	static ListAdapter rows(ListView list) {
		return list == null || list.getAdapter() == null ? null
				: ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Taps the tab of page i and waits for its list to show count rows. */
	static ListView openTerm(AppHost host, ScoreActivity scores, int i, int count) {
		tabs(scores).getChildAt(i).performClick();
		host.settleUntil(10000, () -> rows(list(scores, i)) != null && rows(list(scores, i)).getCount() == count);
		assertEquals(count, rows(list(scores, i)).getCount());
		return list(scores, i);
	}

	/** Taps a course and returns its page in the detail screen once loaded. */
	static View openCourse(AppHost host, ListView term, int row, String course) {
		term.performItemClick(null, term.getHeaderViewsCount() + row, row);
		ScoreDetailActivity detail = host.settleUntil(10000, () -> host.top() instanceof ScoreDetailActivity);
		assertEquals(course, detail.getActionBar().getTitle().toString());
		ViewGroup pages = (ViewGroup) detail.findViewById(R.id.vPager_course_detail);
		View page = null;
		for (int i = 0; i < pages.getChildCount(); i++)
			if (text(pages.getChildAt(i), R.id.tView_course_name).equals(course))
				page = pages.getChildAt(i);
		View shown = page;
		host.settleUntil(10000, () -> !text(shown, R.id.tView_credit).isEmpty());
		return page;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void overviewTermListAndCourseDetail() {
		AppHost host = AppHost.launch();
		host.login("zhangsan", "123456");
		ScoreActivity scores = openScores(host);
		host.settleUntil(10000, () -> rows(list(scores, 0)).getCount() == 1);
		// the overview: GPA of all courses, one course not passed (a passed make-up exam counts as passed)
		View overview = list(scores, 0);
		assertEquals("张三", text(overview, R.id.tView_name));
		assertEquals("2.74", text(overview, R.id.tView_gpa_all));
		assertEquals("1", text(overview, R.id.tView_no_pass_count));
		assertEquals("大学物理", text(rows(list(scores, 0)).getView(0, null, list(scores, 0)), R.id.tView_course_name));
		host.screenshot("scores-overview");

		// one tab per term, newest first; a term's courses
		assertEquals(5, tabs(scores).getChildCount());
		assertEquals("2012-2013 第2学期", ((Button) tabs(scores).getChildAt(3)).getText().toString());
		ListView term = openTerm(host, scores, 3, 2);
		View row = rows(term).getView(1, null, term);
		assertEquals("线性代数", text(row, R.id.tView_course_name));
		assertEquals("56", text(row, R.id.tView_gradle));

		// the course's detail
		View page = openCourse(host, term, 1, "线性代数");
		assertEquals("3.0", text(page, R.id.tView_credit));
		assertEquals("72", text(page, R.id.tView_grade_make_up));
		assertEquals("1.0", text(page, R.id.tView_gpa));
		assertEquals("必修课", text(page, R.id.tView_nature));
		host.screenshot("scores-detail");

		// the phone is turned: the screen is made again from its saved state, then swiped
		ActivityController<ScoreDetailActivity> turned = Robolectric.buildActivity(ScoreDetailActivity.class, host.top().getIntent()).setup();
		turned.recreate();
		ViewPager pager = (ViewPager) turned.get().findViewById(R.id.vPager_course_detail);
		View restored = null;
		for (int i = 0; i < pager.getChildCount(); i++)
			if (text(pager.getChildAt(i), R.id.tView_course_name).equals("线性代数"))
				restored = pager.getChildAt(i);
		assertEquals("3.0", text(restored, R.id.tView_credit));
		pager.setCurrentItem(0);
		host.settle(500);
		assertEquals(text(rows(term).getView(0, null, term), R.id.tView_course_name), turned.get().getActionBar().getTitle().toString());
	}

	@Test
	public void aStudentWithoutScoresSeesTheEmptyPage() {
		AppHost host = AppHost.launch();
		host.login("zhaoliu", "123456");
		ScoreActivity scores = openScores(host);
		host.settleUntil(10000, () -> scores.findViewById(R.id.tv) != null);
		assertEquals(View.GONE, scores.findViewById(R.id.vpager_container).getVisibility());
		TextView tv = (TextView) scores.findViewById(R.id.tv);
		assertEquals("暂无成绩记录", tv.getText().toString());
		assertTrue(tv.isShown());
	}

	@Test
	public void theNextStudentOnThePhoneSeesOwnScores() {
		AppHost host = AppHost.launch();
		host.login("zhangsan", "123456");
		ScoreActivity scores = openScores(host);
		host.settleUntil(10000, () -> tabs(scores).getChildCount() == 5);
		assertEquals("90", text(openCourse(host, openTerm(host, scores, 4, 3), 0, "高等数学"), R.id.tView_grade_peacetime));
		host.back();
		host.back();

		host.top().findViewById(R.id.ll4).performClick();
		host.top().findViewById(R.id.img_login_off).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle(300);
		host.login("lisi", "123456");
		ScoreActivity theirs = openScores(host);
		host.settleUntil(10000, () -> tabs(theirs).getChildCount() == 3);
		// 2012-2013 第1学期: lisi's two courses, not zhangsan's three; the same course shows lisi's marks
		ListView term = openTerm(host, theirs, 2, 2);
		assertEquals("89", text(rows(term).getView(0, null, term), R.id.tView_gradle));
		assertEquals("88", text(openCourse(host, term, 0, "高等数学"), R.id.tView_grade_peacetime));
	}
}
