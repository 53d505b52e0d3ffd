/*
 * A horizontal strip of tab views from TabAdapter, one per page of the ViewPager's adapter, placed
 * in a single horizontal row. It registers itself as the pager's page change listener, so
 * selecting a page marks its tab and scrolls it towards the centre. Every page event is also
 * passed to the listener given to setPageListener. Tabs are built only once both adapter and pager
 * are set, so the two setters work in either order.
 */
package com.bravinix.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.bravinix.app.adapter.TabAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可横向滚动的一排标签，与 ViewPager 联动：每页一个标签（由 TabAdapter 生成），当前页的标签处于选中
 * 状态并滚动到可见处；点击标签翻到对应页（标签自带点击监听时由它处理）。ViewPager 的翻页事件另外
 * 转给 setPageListener 设的监听器。
 */
public class ScrollableTabView extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	/**
	 * HorizontalScrollView holds one child, so the tabs go into this row.
	 */
	private final LinearLayout container;
	private final List<View> tabs = new ArrayList<View>();
	private TabAdapter adapter;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener pageListener;

	public ScrollableTabView(Context context) {
		this(context, null);
	}

	public ScrollableTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(TabAdapter adapter) {
		this.adapter = adapter;
		initTabs();
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Replaces any page change listener already on the pager; other code should listen through
		// setPageListener.
		pager.setOnPageChangeListener(this);
		initTabs();
	}

	public void setPageListener(ViewPager.OnPageChangeListener listener) {
		this.pageListener = listener;
	}

	/**
	 * 按 ViewPager 当前的页数重建标签。页数变化后再调用 setAdapter 即可刷新。
	 */
	private void initTabs() {
		// Cleared first, so a call made while the adapter or pager is missing leaves no tabs.
		container.removeAllViews();
		tabs.clear();
		if (adapter == null || pager == null || pager.getAdapter() == null)
			return;
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			// A final copy of the loop index for the click listener to capture.
			final int index = i;
			View tab = adapter.getView(i);
			if (tab == null)
				continue;
			tab.setFocusable(true);
			// A tab that already has a click listener keeps it and does not change pages here.
			if (!tab.hasOnClickListeners()) {
				tab.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pager.setCurrentItem(index);
					}
				});
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			container.addView(tab, lp);
			tabs.add(tab);
		}
		// Marks the current page's tab at once, without waiting for a page event.
		selectTab(pager.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setSelected(i == position);
		}
		if (position >= 0 && position < tabs.size()) {
			final View tab = tabs.get(position);
			// Posted so the tab's position and this view's width come from a finished layout. For
			// example, a tab at left 400 and width 100 in a 300 wide view scrolls to 400 - 100 =
			// 300.
			post(new Runnable() {
				@Override
				public void run() {
					// 选中的标签尽量居中
					int scrollTo = tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
					// Clamped so that tabs near the start, whose target would be negative, scroll
					// to 0.
					smoothScrollTo(Math.max(0, scrollTo), 0);
				}
			});
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageListener != null)
			pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (pageListener != null)
			pageListener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageListener != null)
			pageListener.onPageScrollStateChanged(state);
	}
}
