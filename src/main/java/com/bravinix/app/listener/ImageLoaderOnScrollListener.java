/*
 * Forwards list scroll-state changes to an ImageLoaderAdapter so it can react to idle,
 * touch-scroll and fling, and passes it the state the list was in before it became idle.
 */
package com.bravinix.app.listener;

import android.widget.AbsListView;

import com.bravinix.app.adapter.ImageLoaderAdapter;

/**
 * 图像载入Listener
 */
public class ImageLoaderOnScrollListener implements AbsListView.OnScrollListener {
	private ImageLoaderAdapter mAdapter;
	/**
	 * Last scroll state seen; starts at 0, which is SCROLL_STATE_IDLE.
	 */
	private int preState;
	
	public ImageLoaderOnScrollListener(ImageLoaderAdapter adapter) {
		mAdapter = adapter;
		preState = 0;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			mAdapter.scrollStateIdle(preState);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mAdapter.scrollStateTouchScroll();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			mAdapter.scrollStateFling();
			break;
		}

		// Updated after the dispatch, so a fling ending gives scrollStateIdle the value
		// SCROLL_STATE_FLING (2).
		preState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

}
