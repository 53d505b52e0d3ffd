/*
 * Builds the score pager: an overview page first, then one ScoreListFragment per term, with a tab
 * strip whose labels follow the pages. Terms come from a list of school years, read from the
 * "score_app" cache or, when nothing is cached, fetched by TermsLoader. toTerms turns the years
 * into terms, and addTerms appends their pages and rebuilds the tabs. The pager adapter and
 * tabNames must grow together, because refreshTabs labels the tabs by position from tabNames.
 */
package com.bravinix.app.activity.campus;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ReturnFragmentActivity;
import com.bravinix.app.adapter.PagerAdapter;
import com.bravinix.app.adapter.ScrollingTabsAdapter;
import com.bravinix.app.data.Service;
import com.bravinix.app.parser.SuperParser;
import com.bravinix.app.types.SchoolYearType;
import com.bravinix.app.utils.IEasy;
import com.bravinix.app.utils.IEasyHttpApiV1;
import com.bravinix.app.utils.ImuJson;
import com.bravinix.app.utils.PreferencesHelper;
import com.bravinix.app.utils.SCNUCalendar;
import com.bravinix.app.view.ScrollableTabView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 成绩查询：第一页为成绩总览，其后每个学期一页成绩列表（新学期在前）。学期由学号对应的学年列表
 * （UserXNsbypid，返回 {"list":["2012-2013","2013-2014"]}）展开为每学年两个学期，晚于当前学期的不列出。
 * 学年列表缓存在 "score_app" 中，键为 学号 + "schoolYears"。没有任何学期时显示“暂无成绩记录”。
 */
public class ScoreActivity extends ReturnFragmentActivity {

	private static final String CACHE_SUFFIX = "schoolYears";

	private ViewPager viewPager;
	private ScrollableTabView tabView;
	private PagerAdapter pagerAdapter;
	/**
	 * Tab labels in page order; index 0 is the overview.
	 */
	private final List<String> tabNames = new ArrayList<String>();
	private PreferencesHelper cacheHelper;
	private String cacheName;

	/** 学年列表接口的返回 */
	static class SchoolYearsParser extends SuperParser {
		public ArrayList<String> list;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page);
		setTitle("成绩查询");

		viewPager = (ViewPager) findViewById(R.id.vpager_container);
		tabView = (ScrollableTabView) findViewById(R.id.scroll_tab_bar);
		pagerAdapter = new PagerAdapter(getSupportFragmentManager());
		pagerAdapter.addFragment(new ScoreOverviewFragment());
		tabNames.add("成绩总览");
		viewPager.setAdapter(pagerAdapter);
		tabView.setViewPager(viewPager);

		// The cache key is the student number followed by "schoolYears", so each user has a
		// separate entry.
		cacheName = Service.getInstance().currentUserPID + CACHE_SUFFIX;
		cacheHelper = new PreferencesHelper(this, "score_app");
		String cached = cacheHelper.getString(cacheName, null);
		if (cached != null) {
			// A cached list is used as is and is not refreshed from the server here.
			ArrayList<String> years = (ArrayList<String>) ImuJson.fromJson(cached,
					new TypeToken<ArrayList<String>>() {
					}.getType());
			addTerms(years);
		} else {
			// Shows the overview tab on its own while the years load.
			refreshTabs();
			new TermsLoader().execute();
		}
	}

	/**
	 * 学年列表展开为学期页并刷新标签。
	 */
	private void addTerms(List<String> years) {
		List<SchoolYearType> terms = toTerms(years);
		// When no term is usable, the whole pager is hidden, overview included.
		if (terms.isEmpty()) {
			showNoScores();
			return;
		}
		for (SchoolYearType term : terms) {
			pagerAdapter.addFragment(new ScoreListFragment(term));
			// For example "2013-2014 第1学期".
			tabNames.add(term.getSchoolYear() + " 第" + term.getSemester() + "学期");
		}
		refreshTabs();
	}

	/**
	 * 没有任何学期的成绩：以“暂无成绩记录”的空白页代替总览和各学期页。
	 */
	private void showNoScores() {
		View empty = getLayoutInflater().inflate(R.layout.emptyview, null);
		((ImageView) empty.findViewById(R.id.iv)).setImageResource(R.drawable.loaded_fail);
		((TextView) empty.findViewById(R.id.tv)).setText("暂无成绩记录");
		// The pager and tabs are hidden rather than removed. The empty view is sized by weight 1
		// with zero height, not by its own height.
		tabView.setVisibility(View.GONE);
		viewPager.setVisibility(View.GONE);
		((ViewGroup) viewPager.getParent()).addView(empty,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
	}

	private void refreshTabs() {
		// A new adapter is set each time, so the strip always matches tabNames.
		tabView.setAdapter(new ScrollingTabsAdapter(this, null, tabNames.toArray(new String[tabNames.size()])));
	}

	/**
	 * 学年按新到旧排列，每学年先第二学期后第一学期；晚于当前学期的不要。
	 */
	static List<SchoolYearType> toTerms(List<String> years) {
		List<SchoolYearType> terms = new ArrayList<SchoolYearType>();
		if (years == null)
			return terms;
		List<String> sorted = new ArrayList<String>();
		for (String y : years) {
			// Years are trimmed, and blank or duplicate ones are dropped.
			if (y != null && !y.trim().equals("") && !sorted.contains(y.trim()))
				sorted.add(y.trim());
		}
		// This is plain string order, reversed. Newest-first works because every year has the same
		// "YYYY-YYYY" form.
		Collections.sort(sorted, Collections.reverseOrder());
		SCNUCalendar now = new SCNUCalendar();
		for (String year : sorted) {
			for (int semester = 2; semester >= 1; semester--) {
				int cmp = year.compareTo(now.getSchoolYear());
				// Example: years 2012-2013 and 2013-2014, with the current term 2013-2014 semester
				// 1. Semester 2 of 2013-2014 is skipped, which leaves 2013-2014 semester 1, then
				// 2012-2013 semesters 2 and 1.
				if (cmp > 0 || cmp == 0 && semester > Integer.parseInt(now.getSemester()))
					continue;
				terms.add(new SchoolYearType(year, semester));
			}
		}
		return terms;
	}

	/**
	 * 向服务器取学号对应的学年列表。
	 */
	class TermsLoader extends AsyncTask<Void, Void, ArrayList<String>> {
		String json;

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			IEasy iEasy = new IEasy(new IEasyHttpApiV1("app.campus.example"));
			json = iEasy.userScoreList(Service.getInstance().currentUserPID);
			// A failed request gives null, which onPostExecute shows as a refresh-failure toast.
			if (iEasy.isWrong())
				return null;
			try {
				SchoolYearsParser parser = ImuJson.fromJson(json, SchoolYearsParser.class);
				return parser == null ? null : parser.list;
			} catch (RuntimeException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<String> years) {
			if (isFinishing())
				return;
			// On failure only the overview page remains, and nothing is cached.
			if (years == null) {
				Toast.makeText(ScoreActivity.this, R.string.refresh_fail, Toast.LENGTH_SHORT).show();
				return;
			}
			// 空列表不缓存：以后有了成绩还会再取
			if (!years.isEmpty())
				cacheHelper.setString(cacheName, ImuJson.toJson(years));
			addTerms(years);
		}
	}
}
