/*
 * Adds a pull-down header to a ListView. The header is hidden by a negative top padding equal to
 * its height. Touch events move a four-value state: a pull from the list's top shows the header at
 * half the finger's travel. Releasing once the header is fully shown calls the listener and keeps
 * the header open until onRefreshComplete() collapses it. Every event is still handed to ListView,
 * so scrolling and clicks carry on during a pull.
 */
package com.bravinix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带下拉刷新表头的ListView。
 * 表头是列表的第一个header（点击它时AdapterView回调的id为-1）；在列表顶部下拉超过表头高度后松手即触发
 * OnRefreshListener.onRefresh()，刷新结束后调用onRefreshComplete()收起表头。
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * One of these holds at a time; PULL and RELEASE change only in onTouchEvent, and REFRESHING
	 * is left only through onRefreshComplete().
	 */
	private static final int STATE_DONE = 0; // 表头收起
	private static final int STATE_PULL = 1; // 下拉中，未到刷新距离
	private static final int STATE_RELEASE = 2; // 下拉已超过刷新距离，松手即刷新
	private static final int STATE_REFRESHING = 3; // 刷新中

	// 手指移动距离与表头露出距离的比例
	private static final int RATIO = 2;

	private LinearLayout headView;
	private TextView tipsTextView;
	private ProgressBar progressBar;
	private int headHeight;
	private int state = STATE_DONE;
	/**
	 * Y of the point a pull is measured from; -1 means no pull can be measured in this gesture
	 * yet.
	 */
	private float startY = -1;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Builds the header once: a hidden small spinner beside a text whose fixed 50 dp height sets
	 * the header height. It then collapses the header and adds it as a header that cannot be
	 * selected and has no data.
	 */
	private void init(Context context) {
		headHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				context.getResources().getDisplayMetrics());

		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.HORIZONTAL);
		headView.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		tipsTextView = new TextView(context);
		tipsTextView.setText("下拉刷新");
		tipsTextView.setPadding(headHeight / 5, 0, 0, 0);
		tipsTextView.setGravity(Gravity.CENTER_VERTICAL);
		headView.addView(progressBar);
		// 表头的高度由文字的固定高度决定，顶部负padding把它收起
		headView.addView(tipsTextView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, headHeight));
		setHeadPadding(-headHeight);
		addHeaderView(headView, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新结束，收起表头
	 */
	public void onRefreshComplete() {
		state = STATE_DONE;
		changeHeaderView();
	}

	/**
	 * 以代码方式开始刷新：显示表头并回调onRefresh()
	 */
	private void refresh() {
		state = STATE_REFRESHING;
		changeHeaderView();
		if (refreshListener != null) {
			// The header stays open after this call until onRefreshComplete() is called.
			refreshListener.onRefresh();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a press made while the first row is visible may start a pull at once.
			startY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == STATE_REFRESHING) {
				break;
			}
			// A pull can also begin partway through a gesture, once the list has scrolled back to
			// its first row, measured from that point.
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = event.getY();
			}
			if (startY >= 0) {
				// Header exposure is half the finger travel. For example, if headHeight is 100 px,
				// a 200 px drag gives pulled 100 and STATE_RELEASE, while 150 px gives 75 and
				// STATE_PULL.
				int pulled = (int) ((event.getY() - startY) / RATIO);
				if (pulled > 0) {
					state = pulled >= headHeight ? STATE_RELEASE : STATE_PULL;
					tipsTextView.setText(state == STATE_RELEASE ? "松开刷新" : "下拉刷新");
					// Padding moves from -headHeight (hidden) up through 0 and beyond, so a long
					// pull opens the header past its own height.
					setHeadPadding(pulled - headHeight);
					// Keeps the header row at the top while its padding changes.
					setSelection(0);
				} else if (state != STATE_DONE) {
					state = STATE_DONE;
					changeHeaderView();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a release-state pull starts a refresh and a shorter pull collapses. A refresh
			// already running is left as it is.
			if (state == STATE_RELEASE) {
				refresh();
			} else if (state == STATE_PULL) {
				state = STATE_DONE;
				changeHeaderView();
			}
			// Forces the next gesture to find a new start point.
			startY = -1;
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Only REFRESHING and DONE are drawn here. PULL and RELEASE text and padding are set directly
	 * in onTouchEvent.
	 */
	private void changeHeaderView() {
		switch (state) {
		case STATE_REFRESHING:
			setHeadPadding(0);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText("正在刷新...");
			break;
		case STATE_DONE:
		default:
			setHeadPadding(-headHeight);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		}
	}

	private void setHeadPadding(int top) {
		headView.setPadding(0, top, 0, 0);
	}
}
