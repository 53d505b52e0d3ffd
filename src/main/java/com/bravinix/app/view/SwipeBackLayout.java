package com.bravinix.app.view;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Wraps an activity's whole window content (attachToActivity) and lets a rightward swipe drag it
 * away: released past a third of the width, or flung to the right, the content slides out and the
 * activity finishes; otherwise it slides back. A swipe that starts on a view that can itself
 * scroll to the left is left to that view.
 */
public class SwipeBackLayout extends FrameLayout {

	private static final int MIN_FLING_VELOCITY = 1000; // pixels per second
	private static final int ANIMATION_DURATION = 250;

	private Activity mActivity;
	private final Scroller mScroller;
	private final int mTouchSlop;
	private VelocityTracker mVelocityTracker;

	private float mDownX;
	private float mDownY;
	private boolean mDragging;
	private boolean mFinishing;

	public SwipeBackLayout(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new Scroller(context, new DecelerateInterpolator());
	}

	/**
	 * Moves the window's content into this layout and puts this layout in its place.
	 */
	public void attachToActivity(Activity activity) {
		mActivity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View decorChild = decor.getChildAt(0);
		decor.removeView(decorChild);
		addView(decorChild);
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mFinishing) {
			return true;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getRawX();
			mDownY = ev.getRawY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getRawX() - mDownX;
			float dy = ev.getRawY() - mDownY;
			if (dx > mTouchSlop && dx > Math.abs(dy) * 2
					&& !canScrollLeft(this, (int) ev.getX(), (int) ev.getY())) {
				mDragging = true;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mFinishing) {
			return true;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getRawX();
			mDownY = event.getRawY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getRawX() - mDownX;
			if (!mDragging && dx > mTouchSlop && dx > Math.abs(event.getRawY() - mDownY) * 2) {
				mDragging = true;
			}
			if (mDragging) {
				scrollTo(-(int) Math.max(0, dx), 0);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				int offset = -getScrollX();
				if (offset > getWidth() / 3 || velocity > MIN_FLING_VELOCITY) {
					scrollOut();
				} else {
					scrollBack();
				}
			}
			mDragging = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void scrollOut() {
		mFinishing = true;
		int startX = getScrollX();
		mScroller.startScroll(startX, 0, -getWidth() - startX, 0, ANIMATION_DURATION);
		postInvalidate();
	}

	private void scrollBack() {
		int startX = getScrollX();
		mScroller.startScroll(startX, 0, -startX, 0, ANIMATION_DURATION);
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
			if (mScroller.isFinished() && mFinishing && mActivity != null) {
				mActivity.finish();
				mActivity.overridePendingTransition(0, 0);
			}
		}
	}

	/**
	 * @return whether a view under (x, y) inside view can scroll its content to the left
	 */
	private static boolean canScrollLeft(View view, int x, int y) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			int scrollX = view.getScrollX();
			int scrollY = view.getScrollY();
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				int cx = x + scrollX - child.getLeft();
				int cy = y + scrollY - child.getTop();
				if (child.getVisibility() == VISIBLE && cx >= 0 && cx < child.getWidth() && cy >= 0
						&& cy < child.getHeight() && canScrollLeft(child, cx, cy)) {
					return true;
				}
			}
		}
		return view.canScrollHorizontally(-1);
	}
}
