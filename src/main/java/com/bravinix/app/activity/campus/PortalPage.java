/*
 * Builds the campus portal's main screen: a ViewPager of PortalPageFragments, one per entry in a
 * shared tab list, linked to a scrolling tab bar, plus a refresh and an exit button in the header.
 * onCreate needs setContentView and initView to run first, because the header buttons are found
 * there and given this activity as their click listener. A refresh click reloads the visible
 * fragment and queues a first-page request through addToRunStack, and the handler starts queued
 * GetInfo tasks, three at most at once, as earlier ones report completion or failure.
 */
package com.bravinix.app.activity.campus;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.bravinix.app.activity.R;
import com.bravinix.app.adapter.PagerAdapter;
import com.bravinix.app.adapter.ScrollingTabsAdapter;
import com.bravinix.app.asynctask.GetInfo;
import com.bravinix.app.dao.PreferencesHelper;
import com.bravinix.app.data.Service;
import com.bravinix.app.utils.UserPreferenceRecorder;
import com.bravinix.app.view.ScrollableTabView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class PortalPage extends FragmentActivity implements View.OnClickListener {

	public PortalPage() {
	}

	public static final String TAG = PortalPage.class.getName();
	public static final int START_NEXT = 32;
	public static final int MISSION_COMPLETE = 33;
	public static final int MISSION_FAILD = 34;
	private static final int defaultSelectItemIndex = 0;
	String uid = "1";
	String sign = "";
	/**
	 * Static, so it survives activity recreation; its being empty marks the first creation in this
	 * process.
	 */
	public static ArrayList<ArticlePage.ItemInfo> topBarItemInfos = new ArrayList<ArticlePage.ItemInfo>();

	private ImageView mTell;// 退出
	private ImageView mNews; // 刷新

	private Fragment mCFragment;
	private ViewPager mViewPager;
	private PagerAdapter mViewPagerAdapter;
	private ArrayList<Fragment> fragmentlist = new ArrayList<Fragment>();

	/**
	 * Pending load requests, newest at the head, consumed by the handler.
	 */
	private LinkedList<UpdateInfo> runStack = new LinkedList<UpdateInfo>();
	private PreferencesHelper preferencesHelper;
	private PreferencesHelper userPreferencesHelper;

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
		 * Equal when page, pageNo and subject match; a null subject on the other side never
		 * matches.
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
	 * Removing an equal request first means repeated refreshes of one tab leave a single queued
	 * entry, moved to the front.
	 */
	public void addToRunStack(UpdateInfo ui) {
		this.runStack.remove(ui);
		this.runStack.addFirst(ui);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page);
		initView();
		mViewPager = (ViewPager) findViewById(R.id.vpager_container);
		GalleryExistenceJudge = true;

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArticlePage.ItemInfo ii = (ArticlePage.ItemInfo) v.getTag();
				mViewPager.setCurrentItem(ii.itemIndex);
			}
		};

		isLaning = Service.getInstance().isLanding();

		// This check must come before the list is filled below; once the tabs exist it is false,
		// so the first-launch preference is recorded once per process. "null" is passed when
		// Service has no instance.
		if (topBarItemInfos.size() == 0) {
			UserPreferenceRecorder.recordUserPreference(this, (Service
					.getInstance() == null) ? "null" : Service.getInstance()
					.currentUserPID, 1, "首次启动");
		}

		Resources appResources = getResources();
		if (topBarItemInfos.size() == 0) {
			topBarItemInfos.add(new ArticlePage.ItemInfo(
					appResources.getString(R.string.important_news), "xxyw"));
			topBarItemInfos.add(new ArticlePage.ItemInfo(appResources
					.getString(R.string.news_flash), "xykx"));
			topBarItemInfos.add(new ArticlePage.ItemInfo(appResources
					.getString(R.string.notice), "xxgg"));
			topBarItemInfos.add(new ArticlePage.ItemInfo(appResources
					.getString(R.string.media), "mtsj"));
			topBarItemInfos.add(new ArticlePage.ItemInfo(appResources
					.getString(R.string.special_news), "ztbd"));
			topBarItemInfos.add(new ArticlePage.ItemInfo(appResources
					.getString(R.string.academic), "jzxx"));
			
			topBarItemInfos.add(new ArticlePage.ItemInfo(appResources
					.getString(R.string.more), "more"));
		}

		preferencesHelper = new PreferencesHelper(
				getApplicationContext(), "info");
		userPreferencesHelper = new PreferencesHelper(
				getApplicationContext(), "user");
		mViewPagerAdapter = new PagerAdapter(getSupportFragmentManager());
		int index = 0;
		// Tab order fixes each itemIndex, the pager position and the fragmentlist index, so all
		// three agree.
		for (ArticlePage.ItemInfo item : topBarItemInfos) {
			item.itemIndex = index;
			PortalPageFragment fragment = new PortalPageFragment(index);
			mViewPagerAdapter.addFragment(fragment);
			fragment.setSubject(item.tag);
			fragmentlist.add(fragment);
			index++;
		}

		// mTell and mNews must already be set, which initView does straight after setContentView.
		mTell.setOnClickListener(this);
		mNews.setOnClickListener(this);

		mViewPager.setAdapter(mViewPagerAdapter);

		initScrollTabBar(onClickListener);

		mCFragment = fragmentlist.get(defaultSelectItemIndex);

		if (savedInstanceState == null) {
			mViewPager.setCurrentItem(defaultSelectItemIndex);
		} else {
			// -1 means no saved page, and the pager is then left as it is.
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

	private void initView() {
		mTell = (ImageView) findViewById(R.id.im_chat_right_ll); // 退出
		mNews = (ImageView) findViewById(R.id.im_chat_image_right); // 刷新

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

				// Example: three tasks running gives nowCount 3 and isOverFlow true, so a fourth
				// START_NEXT only waits; a completion lowers nowCount to 2, resends START_NEXT,
				// and the next queued request starts.
				if (nowCount < MAX_RUN_COUNT) {
					isOverFlow = false;
				}

				if (!isOverFlow) {

					// An empty queue returns before super.handleMessage runs.
					if (runStack.size() == 0) {
						return;
					}
					nowCount++;
					UpdateInfo ui = runStack.removeFirst();
					// The task receives this handler, whose MISSION_COMPLETE and MISSION_FAILD
					// cases release a slot and trigger the next start.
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
	TimerTask task = new TimerTask() {

		@Override
		public void run() {

			// What 1 matches no case in the handler, so the message only reaches
			// super.handleMessage.
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};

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
				// Keeps mCFragment on the visible page, which the refresh button acts on.
				mCFragment = fragmentlist.get(index);

			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.im_chat_image_right:

			// fragmentlist holds only PortalPageFragment instances, so this passes and reaches
			// break; if it did not, control would continue into the exit case and finish the
			// activity.
			if (mCFragment instanceof PortalPageFragment) {
				PortalPageFragment fragment = (PortalPageFragment) mCFragment;
				fragment.refresh(true);
				fragment.getMListView().setSelection(0);
				// Requests page 1 with 10 items for the fragment's subject; queuing and then
				// sending START_NEXT starts it at once unless three tasks are already running.
				UpdateInfo ui = new UpdateInfo(1, 10, fragment.getSubject(),
						fragment);
				this.addToRunStack(ui);
				this.handler.sendEmptyMessage(START_NEXT);
				break;
			}

		case R.id.im_chat_right_ll:
			finish();

			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {

		// Cancelling ends the Timer's thread; setting it to null lets a second call skip the
		// cancel.
		if (timer != null) {

			timer.cancel();
			timer = null;
		}

		super.onDestroy();

	}
}
