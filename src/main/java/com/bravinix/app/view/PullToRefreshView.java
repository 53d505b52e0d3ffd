/*
 * Stacks a header bar, the single scrollable child and a footer bar, and shifts all three
 * vertically by one offset to reveal either bar. onInterceptTouchEvent records the press and takes
 * over the gesture once the finger passes the touch slop towards an edge the content has reached.
 * onTouchEvent then moves the offset at half the finger's speed. Releasing with a bar fully shown
 * enters a refreshing state and calls the matching listener; the complete methods return to idle.
 * A pull only starts in a direction whose listener is set.
 */
package com.bravinix.app.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 包住一个可滚动视图（在布局中写为唯一的子视图）的下拉/上拉刷新容器：内容在顶部时下拉露出头部，
 * 松开即刷新（OnHeaderRefreshListener）；内容在底部时上拉露出尾部，松开即加载更多
 * （OnFooterRefreshListener）。刷新完成后调用 onHeaderRefreshComplete / onFooterRefreshComplete 收起。
 */
public class PullToRefreshView extends ViewGroup {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	/**
	 * Only one holds at a time. PULL states follow the finger, and REFRESHING states keep a bar
	 * open until the matching complete call.
	 */
	private static final int IDLE = 0;
	private static final int PULL_HEADER = 1;
	private static final int PULL_FOOTER = 2;
	private static final int HEADER_REFRESHING = 3;
	private static final int FOOTER_REFRESHING = 4;
	/** 手指移动距离与视图移动距离之比 */
	private static final float RESISTANCE = 0.5f;

	/**
	 * The inflated layout's first child. When it is null, the content counts as both at its top
	 * and at its bottom.
	 */
	private View content;
	private final LinearLayout header, footer;
	private final TextView headerText, headerUpdated, footerText;
	private final ProgressBar headerProgress, footerProgress;

	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;

	private int state = IDLE;
	/** 内容的纵向位移：正数露出头部，负数露出尾部 */
	private int offset;
	/**
	 * lastY is the y of the previous event and is used for per-move deltas; downY is the press
	 * point used for the slop test.
	 */
	private float lastY;
	private float downY;
	private final int touchSlop;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		headerProgress = new ProgressBar(context);
		headerText = newText(context, 15);
		headerUpdated = newText(context, 12);
		headerUpdated.setVisibility(GONE);
		header = newBar(context, headerProgress, headerText, headerUpdated);

		footerProgress = new ProgressBar(context);
		footerText = newText(context, 15);
		footer = newBar(context, footerProgress, footerText, null);

		showIdleText();
	}

	private static TextView newText(Context context, int sp) {
		TextView tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setTextColor(Color.GRAY);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	/**
	 * A horizontal bar holding a hidden 30 dp spinner and a column of texts, with 10 dp padding;
	 * sub is optional and the footer passes none.
	 */
	private LinearLayout newBar(Context context, ProgressBar progress, TextView text, TextView sub) {
		int pad = dp(10);
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER);
		bar.setPadding(pad, pad, pad, pad);
		progress.setVisibility(GONE);
		bar.addView(progress, new LinearLayout.LayoutParams(dp(30), dp(30)));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		texts.setPadding(pad, 0, 0, 0);
		texts.addView(text);
		if (sub != null)
			texts.addView(sub);
		bar.addView(texts);
		return bar;
	}

	private int dp(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The content is taken before the bars are added, so it is the layout's own child and the
		// bars come after it.
		if (getChildCount() > 0)
			content = getChildAt(0);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	/**
	 * 显示头部的刷新状态（不回调监听器，由调用方自己发起刷新）。
	 */
	public void headerRefreshing() {
		state = HEADER_REFRESHING;
		headerProgress.setVisibility(VISIBLE);
		headerText.setText("正在刷新...");
		// Before the first measure the header height is 0, so 60 dp is used in its place; unlike a
		// release, this never calls the listener.
		setOffset(header.getMeasuredHeight() > 0 ? header.getMeasuredHeight() : dp(60));
	}

	private void footerRefreshing() {
		state = FOOTER_REFRESHING;
		footerProgress.setVisibility(VISIBLE);
		footerText.setText("正在加载...");
		// The negative offset lifts the content by the footer height so the footer shows at the
		// bottom.
		setOffset(-footer.getMeasuredHeight());
	}

	public void onHeaderRefreshComplete() {
		// An unfinished header pull is also ended here. Other states are ignored, so a header
		// complete while the footer loads has no effect.
		if (state == HEADER_REFRESHING || state == PULL_HEADER)
			reset();
	}

	/**
	 * 收起头部，并把 lastUpdated 显示为上次刷新时间（空串时不显示）。
	 */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		setLastUpdated(lastUpdated);
		onHeaderRefreshComplete();
	}

	public void onFooterRefreshComplete() {
		if (state == FOOTER_REFRESHING || state == PULL_FOOTER)
			reset();
	}

	public void setLastUpdated(CharSequence lastUpdated) {
		// Null or empty hides the second header line.
		if (lastUpdated == null || lastUpdated.length() == 0) {
			headerUpdated.setVisibility(GONE);
		} else {
			headerUpdated.setText(lastUpdated);
			headerUpdated.setVisibility(VISIBLE);
		}
	}

	/**
	 * Returns both bars to their idle look and the content to offset 0, whichever side was active.
	 */
	private void reset() {
		state = IDLE;
		headerProgress.setVisibility(GONE);
		footerProgress.setVisibility(GONE);
		showIdleText();
		setOffset(0);
	}

	private void showIdleText() {
		headerText.setText("下拉刷新");
		footerText.setText("上拉加载更多");
	}

	/**
	 * The offset is applied only in onLayout, so a new layout pass is requested.
	 */
	private void setOffset(int value) {
		offset = value;
		requestLayout();
		invalidate();
	}

	private boolean contentAtTop() {
		return content == null || !content.canScrollVertically(-1);
	}

	private boolean contentAtBottom() {
		return content == null || !content.canScrollVertically(1);
	}

	/**
	 * 手指从按下处移动到 y 后，是否开始拉头部或尾部。
	 */
	private boolean tryStartPull(float y) {
		// Only from idle; a running refresh blocks new pulls.
		if (state != IDLE)
			return false;
		float dy = y - downY;
		// Moves within the touch slop are still taps or undecided.
		if (Math.abs(dy) < touchSlop)
			return false;
		// Direction picks the bar, and it needs both a listener and the content at that edge. For
		// example, dy +20 with the content at its top and a header listener gives PULL_HEADER.
		if (dy > 0 && headerListener != null && contentAtTop()) {
			state = PULL_HEADER;
		} else if (dy < 0 && footerListener != null && contentAtBottom()) {
			state = PULL_FOOTER;
		} else {
			return false;
		}
		// Deltas start from here, so the slop distance is not added to the offset.
		lastY = y;
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture from the content, which then receives a
			// cancel.
			return tryStartPull(ev.getY());
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 内容不处理的按下（如空列表）也接收后续移动，以便拉动
			downY = lastY = event.getY();
			// Claims the press only when idle with a listener set, so later moves reach this view
			// even when the content does not take the press.
			return state == IDLE && (headerListener != null || footerListener != null);
		case MotionEvent.ACTION_MOVE: {
			float y = event.getY();
			// Still idle and no pull started: the move is consumed with no effect.
			if (state == IDLE && !tryStartPull(y))
				return true;
			// Half of the movement since the last event. For example, a 30 px move shifts the
			// offset by 15 px; truncation makes a 1 px move shift nothing.
			int delta = (int) ((y - lastY) * RESISTANCE);
			lastY = y;
			if (state == PULL_HEADER) {
				// Clamped at 0, so a header pull never reveals the footer; the text changes once
				// the offset reaches the header's measured height.
				setOffset(Math.max(0, offset + delta));
				headerText.setText(offset >= header.getMeasuredHeight() ? "松开刷新" : "下拉刷新");
				return true;
			} else if (state == PULL_FOOTER) {
				// Clamped at 0 from above, the mirror image of the header case.
				setOffset(Math.min(0, offset + delta));
				footerText.setText(-offset >= footer.getMeasuredHeight() ? "松开加载" : "上拉加载更多");
				return true;
			}
			// Reached only while a refresh runs; the move is left unconsumed.
			return false;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == PULL_HEADER) {
				// A fully shown header starts the refresh and stays open, while a shorter pull
				// springs back.
				if (offset >= header.getMeasuredHeight()) {
					headerRefreshing();
					if (headerListener != null)
						headerListener.onHeaderRefresh(this);
				} else {
					reset();
				}
				return true;
			} else if (state == PULL_FOOTER) {
				// Compares the footer's exposed height, the negated offset, with its measured
				// height.
				if (-offset >= footer.getMeasuredHeight()) {
					footerRefreshing();
					if (footerListener != null)
						footerListener.onFooterRefresh(this);
				} else {
					reset();
				}
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Bars are measured at full width and natural height; the content gets exactly this view's
		// size, so it fills the view at offset 0.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int barWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int barHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		header.measure(barWidthSpec, barHeightSpec);
		footer.measure(barWidthSpec, barHeightSpec);
		if (content != null) {
			content.measure(barWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		// The header sits just above the content and the footer just below, all moved by offset.
		// At offset 0 both bars lie outside the view; at offset equal to the header height the
		// header fills the top.
		header.layout(0, offset - header.getMeasuredHeight(), width, offset);
		if (content != null)
			content.layout(0, offset, width, offset + height);
		footer.layout(0, offset + height, width, offset + height + footer.getMeasuredHeight());
	}
}
