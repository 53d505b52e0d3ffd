/*
 * Shows a swipeable set of campus-portal tabs, one PortalPageFragment per entry in a shared tab
 * list, with a scrolling tab bar kept in step with the ViewPager. onCreate fills the tab list
 * (only when it is empty), creates a fragment for each entry tagged with that entry's subject, and
 * wires the tab bar, whose clicks jump the pager to the tapped item's index. Load requests are
 * queued in runStack by addToRunStack and started by the handler, which keeps at most three
 * GetInfo tasks running.
 */
package com.bravinix.app.activity.campus;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ReturnFragmentActivity;
import com.bravinix.app.adapter.PagerAdapter;
import com.bravinix.app.adapter.ScrollingTabsAdapter;
import com.bravinix.app.asynctask.GetInfo;
import com.bravinix.app.data.Service;
import com.bravinix.app.view.ScrollableTabView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;

public class ArticlePage extends ReturnFragmentActivity{

	public ArticlePage() {
	}

	public static final String TAG = ArticlePage.class.getName();
	public static final int START_NEXT = 32;
	public static final int MISSION_COMPLETE = 33;
	public static final int MISSION_FAILD = 34;
	private static final int defaultSelectItemIndex = 0;
	String uid = "1";
	String sign = "";
	/**
	 * Static, so it outlives the activity: it is filled once per process, and later instances
	 * reuse the same seven entries and only rewrite itemIndex.
	 */
	public static ArrayList<ItemInfo> topBarItemInfos = new ArrayList<ItemInfo>();

	private Fragment mCFragment;
	private ViewPager mViewPager;
	private PagerAdapter mViewPagerAdapter;
	private ArrayList<Fragment> fragmentlist = new ArrayList<Fragment>();

	/**
	 * Pending load requests; the head is the next to run, so the newest request is served first.
	 */
	private LinkedList<UpdateInfo> runStack = new LinkedList<UpdateInfo>();

	private boolean isLaning;
	boolean GalleryExistenceJudge;
	public Context context = this;

	private int from = 0;

	public static class UpdateInfo {
		public UpdateInfo(int page, int pageNo, String subject,
				PortalPageFragment fragment) {
			this.page = page;
			this.pageNo = pageNo;
			this.subject = subject;
			this.fragment = fragment;
		}

		/**
		 * Two requests match when page, pageNo and subject agree; if the other request's subject
		 * is null, nothing matches it, including a request with the same fields.
		 */
		@Override
		public boolean equals(Object o) {
			if (o instanceof UpdateInfo) {
				UpdateInfo ui = (UpdateInfo) o;
				if (ui.page == this.page && ui.pageNo == this.pageNo
						&& ui.subject != null && ui.subject.equals(this.subject))
					return true;
			}
			return false;
		}

		public int page;
		public int pageNo;
		public String subject;
		public PortalPageFragment fragment;
	}

	public static class ItemInfo {
		public ItemInfo(String n, String t) {
			name = n;
			tag = t;
		}

		public String name;
		public String tag;
		public int itemIndex;

	}

	/**
	 * Dropping any matching request before pushing it to the front keeps one copy per page/subject
	 * and moves a repeated request to the head of the queue.
	 */
	public void addToRunStack(UpdateInfo ui) {
		this.runStack.remove(ui);
		this.runStack.addFirst(ui);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page);
		setTitle("校园门户");
		mViewPager = (ViewPager) findViewById(R.id.vpager_container);
		GalleryExistenceJudge = true;

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ItemInfo ii = (ItemInfo) v.getTag();
				mViewPager.setCurrentItem(ii.itemIndex);

			}
		};

		isLaning = Service.getInstance().isLanding();

		Resources appResources = getResources();
		// The list is empty only on the first creation in the process, so the seven tabs are never
		// added twice.
		if (topBarItemInfos.size() == 0) {
			topBarItemInfos.add(new ItemInfo(
					appResources.getString(R.string.important_news), "xxyw"));
			topBarItemInfos.add(new ItemInfo(appResources
					.getString(R.string.news_flash), "xykx"));
			topBarItemInfos.add(new ItemInfo(appResources
					.getString(R.string.notice), "xxgg"));
			topBarItemInfos.add(new ItemInfo(appResources
					.getString(R.string.media), "mtsj"));
			topBarItemInfos.add(new ItemInfo(appResources
					.getString(R.string.special_news), "ztbd"));
			topBarItemInfos.add(new ItemInfo(appResources
					.getString(R.string.academic), "jzxx"));

			topBarItemInfos.add(new ItemInfo(appResources
					.getString(R.string.more), "more"));
		}

		mViewPagerAdapter = new PagerAdapter(getSupportFragmentManager());
		int index = 0;
		// itemIndex, the adapter's page order and fragmentlist all follow the list's order, so a
		// tab's itemIndex is also its pager position and its fragmentlist index.
		for (ItemInfo item : topBarItemInfos) {
			item.itemIndex = index;
			PortalPageFragment fragment = new PortalPageFragment(index);
			mViewPagerAdapter.addFragment(fragment);
			fragment.setSubject(item.tag);
			fragmentlist.add(fragment);
			index++;
		}

		mViewPager.setAdapter(mViewPagerAdapter);

		initScrollTabBar(onClickListener); 

		mCFragment = fragmentlist.get(defaultSelectItemIndex);

		if (savedInstanceState == null) {
			mViewPager.setCurrentItem(defaultSelectItemIndex);
		} else {
			// A missing key yields -1, which leaves the pager on whatever page it already shows.
			int selectItem = savedInstanceState.getInt("selectItem", -1);
			if (selectItem >= 0)
				mViewPager.setCurrentItem(selectItem);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("selectItem", mViewPager.getCurrentItem());
		super.onSaveInstanceState(outState);
	}

	// 同时最多运行 MAX_RUN_COUNT 个加载任务，其余在 runStack 中排队
	final Handler handler = new Handler() {
		final int MAX_RUN_COUNT = 3;
		int nowCount = 0;
		boolean isOverFlow;
		GetInfo getinfo;

		void update() {

		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_NEXT:

				// nowCount counts running tasks. Example: with three running, isOverFlow stays
				// true and START_NEXT does nothing; after one completion nowCount drops to 2, the
				// flag clears, and the head of runStack starts.
				if (nowCount < MAX_RUN_COUNT) {
					isOverFlow = false;
				}

				if (!isOverFlow) {

					// With nothing queued the method returns early, so super.handleMessage is
					// skipped for this message.
					if (runStack.size() == 0) {
						return;
					}
					nowCount++;
					UpdateInfo ui = runStack.removeFirst();
					// The task is given this handler, and MISSION_COMPLETE or MISSION_FAILD
					// messages free a slot and ask for the next queued request.
					getinfo = new GetInfo(ui.page, ui.pageNo, ui.subject,
							ui.fragment, this);
					getinfo.execute();

					if (nowCount >= MAX_RUN_COUNT) {
						isOverFlow = true;
					}

				}

				break;
			case MISSION_COMPLETE:
				nowCount--;
				this.sendEmptyMessage(START_NEXT);

				break;
			case MISSION_FAILD:
				nowCount--;
				this.sendEmptyMessage(START_NEXT);

				break;

			}

			super.handleMessage(msg);
		}

	};

	Timer timer = new Timer();

	private void initScrollTabBar(View.OnClickListener onClickListener) {

		ScrollableTabView mScrollingTabs = (ScrollableTabView) findViewById(R.id.scroll_tab_bar);


		ScrollingTabsAdapter mScrollingTabsAdapter = new ScrollingTabsAdapter(
				this, onClickListener, topBarItemInfos);
		mScrollingTabs.setAdapter(mScrollingTabsAdapter);
		mScrollingTabs.setViewPager(mViewPager);
		mScrollingTabs.setPageListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int index) {
				// Valid because fragmentlist is in pager order.
				mCFragment = fragmentlist.get(index);

			}
		});

	}

	@Override
	public void onDestroy() {

		// Cancelling stops the Timer's background thread; nulling it makes a repeated call skip
		// the cancel.
		if (timer != null) {

			timer.cancel();
			timer = null;
		}

		super.onDestroy();
	}
}
