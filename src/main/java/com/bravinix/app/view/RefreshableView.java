/*
 * A vertical LinearLayout whose first child is a header built in code and hidden by a negative top
 * margin equal to its height. Dragging down from the content's top raises that margin, bringing
 * the header into view and pushing the content down. The header text follows three looks tied to
 * the status. A release past zero margin calls the listener and keeps the header open until
 * finishRefreshing().
 */
package com.bravinix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Vertical layout with a pull-down header above its content (the child given in the layout file).
 * When the content is at its top, pulling down shows the header; released after the header is
 * fully shown, it stays shown and PullToRefreshListener.onRefresh() is called, until
 * finishRefreshing() hides it again.
 */
public class RefreshableView extends LinearLayout {

	public interface PullToRefreshListener {
		void onRefresh();
	}

	private static final int STATUS_HIDDEN = 0;
	private static final int STATUS_PULL_TO_REFRESH = 1;
	private static final int STATUS_RELEASE_TO_REFRESH = 2;
	private static final int STATUS_REFRESHING = 3;

	/** The header moves half as far as the finger. */
	private static final float PULL_RATIO = 2f;

	private final LinearLayout header;
	private final TextView headerText;
	private final ProgressBar headerProgress;
	private final int touchSlop;
	/**
	 * Set once in the constructor; every margin calculation uses it as the hidden position.
	 */
	private int headerHeight;

	private PullToRefreshListener listener;
	private int status = STATUS_HIDDEN;
	private float downY;
	private float downX;
	/**
	 * True once the current gesture counts as a pull; cleared on each intercepted press and on
	 * release.
	 */
	private boolean pulling;

	public RefreshableView(Context context) {
		this(context, null);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float density = context.getResources().getDisplayMetrics().density;

		header = new LinearLayout(context);
		header.setOrientation(HORIZONTAL);
		header.setGravity(Gravity.CENTER);
		int padding = (int) (12 * density);
		header.setPadding(padding, padding, padding, padding);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.GONE);
		header.addView(headerProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		headerText = new TextView(context);
		headerText.setPadding(padding, 0, 0, 0);
		headerText.setText("下拉可以刷新");
		header.addView(headerText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// The header is measured once with no limits to find its natural height, and at least 48
		// dp is kept.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = Math.max(header.getMeasuredHeight(), (int) (48 * density));
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// Index 0 puts the header ahead of inflated children, so the content becomes child 1.
		params.topMargin = -headerHeight;
		addView(header, 0, params);
	}

	public void setOnRefreshListener(PullToRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * Hides the header after a refresh.
	 */
	public void finishRefreshing() {
		setStatus(STATUS_HIDDEN);
		setHeaderMargin(-headerHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Both handlers use screen coordinates, so they measure from the same point.
			downX = ev.getRawX();
			downY = ev.getRawY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - downY;
			// Takes over only a downward move past the slop that is steeper than it is wide, while
			// not refreshing and with the content at its top. For example, dy 30 with dx 10
			// intercepts, but dy 30 with dx 40 does not.
			if (status != STATUS_REFRESHING && dy > touchSlop && dy > Math.abs(ev.getRawX() - downX)
					&& contentAtTop()) {
				pulling = true;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			// Claims the press so that later moves reach this view when no child handles them.
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getRawY() - downY;
			// Starts a pull here for gestures no child took, which never passed through the
			// intercept check.
			if (!pulling && status != STATUS_REFRESHING && dy > touchSlop && contentAtTop()) {
				pulling = true;
			}
			if (pulling) {
				// Margin is half the drag minus the header height. With a 100 px header, dy 260
				// gives 30 (release state) and dy 120 gives -40 (pull state). There is no upper
				// clamp, so the header can move past its height.
				int margin = (int) (dy / PULL_RATIO) - headerHeight;
				setHeaderMargin(Math.max(-headerHeight, margin));
				setStatus(margin >= 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH);
			}
			// Moves are consumed even when no pull is active.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				if (status == STATUS_RELEASE_TO_REFRESH) {
					// Margin 0 keeps the header fully shown during the refresh.
					setHeaderMargin(0);
					setStatus(STATUS_REFRESHING);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					finishRefreshing();
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * @return whether the content (the child after the header) shows its top
	 */
	private boolean contentAtTop() {
		// With no content child, the top counts as reached.
		if (getChildCount() < 2) {
			return true;
		}
		View content = getChildAt(1);
		// Requires both that the content cannot scroll up and that its own scrollY is not
		// positive.
		return !content.canScrollVertically(-1) && content.getScrollY() <= 0;
	}

	/**
	 * setLayoutParams requests a new layout, so the new margin takes effect.
	 */
	private void setHeaderMargin(int margin) {
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		params.topMargin = margin;
		header.setLayoutParams(params);
	}

	private void setStatus(int newStatus) {
		// Returns early when the status is unchanged, so text and spinner are only updated on a
		// change; HIDDEN and PULL look the same.
		if (status == newStatus) {
			return;
		}
		status = newStatus;
		switch (status) {
		case STATUS_PULL_TO_REFRESH:
		case STATUS_HIDDEN:
			headerText.setText("下拉可以刷新");
			headerProgress.setVisibility(View.GONE);
			break;
		case STATUS_RELEASE_TO_REFRESH:
			headerText.setText("释放立即刷新");
			headerProgress.setVisibility(View.GONE);
			break;
		case STATUS_REFRESHING:
			headerText.setText("正在刷新...");
			headerProgress.setVisibility(View.VISIBLE);
			break;
		}
	}
}
