/*
 * Lays out three stacked containers and slides the top, full-width one sideways to reveal a menu
 * beneath it on the left or right. mCenterOffset is the one position value. Drags set it directly
 * through setCenterOffset, while showLeftView and a finger release animate it with a Scroller that
 * a self-reposting Runnable steps. updateState sets the open flags as soon as a target is chosen,
 * before the animation ends, so the flags describe where the menu is heading. onLayout rebuilds
 * the offset from those flags while nothing moves, so an open menu stays open across size changes.
 */
package com.bravinix.app.timeTable;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 滑动菜单：左右两个菜单放在底层，中间的内容层在上面左右滑动，露出下面的菜单。
 * The three containers are created and attached in the constructor, so a view handed to
 * setLeftView/setCenterView/setRightView is in the window at once and fragment transactions can
 * target ids inside it (R.id.left_frame, R.id.center_frame) right after.
 * hasClickLeft is true while the left menu is open; showLeftView() toggles it.
 */
public class SlidingMenu extends ViewGroup {

    private static final int SNAP_DURATION = 300;
    // 菜单占屏幕宽度的比例
    private static final float MENU_WIDTH_RATIO = 0.6f;
    /**
     * Fling speed in pixels per second, the unit produced by computeCurrentVelocity(1000) in
     * onTouchEvent; a faster release snaps in the fling's direction whatever the position.
     */
    private static final int SNAP_VELOCITY = 600;
    /**
     * Milliseconds between animation steps, about 60 steps per second.
     */
    private static final int FRAME_DELAY = 16;

    private FrameLayout mLeftContainer;
    private FrameLayout mRightContainer;
    private FrameLayout mCenterContainer;

    //左侧菜单是否打开
    public boolean hasClickLeft = false;
    /**
     * Right-menu counterpart of hasClickLeft, set only through updateState.
     */
    private boolean hasClickRight = false;

    /**
     * Gesture permissions; by default only the left menu can be dragged open.
     */
    private boolean canSlideLeft = true;
    private boolean canSlideRight = false;

    // 中间层的水平偏移: >0 露出左侧菜单, <0 露出右侧菜单
    private int mCenterOffset = 0;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private float mLastX;
    private float mDownX;
    private float mDownY;
    /**
     * True once horizontal movement passes mTouchSlop within a gesture; reset on each down and
     * after release.
     */
    private boolean mIsBeingDragged = false;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mLeftContainer = new FrameLayout(context);
        mRightContainer = new FrameLayout(context);
        mCenterContainer = new FrameLayout(context);
        // 中间层不透明，关闭菜单时遮住下面的菜单
        mCenterContainer.setBackgroundColor(Color.WHITE);
        // Menus start hidden and are shown only while the center is off zero or a menu is open;
        // see setCenterOffset.
        mLeftContainer.setVisibility(View.INVISIBLE);
        mRightContainer.setVisibility(View.INVISIBLE);

        // 顺序决定绘制层次：菜单在下，内容在上
        addView(mLeftContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mRightContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mCenterContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLeftView(View view) {
        setContent(mLeftContainer, view);
    }

    public void setRightView(View view) {
        setContent(mRightContainer, view);
    }

    public void setCenterView(View view) {
        setContent(mCenterContainer, view);
    }

    private void setContent(FrameLayout container, View view) {
        // Clearing first makes a second call replace the content instead of stacking it; a null
        // view just leaves the container empty.
        container.removeAllViews();
        if (view != null) {
            container.addView(view, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * 设置是否允许手势滑出左/右菜单（按钮调用 showLeftView 不受影响）
     */
    public void setCanSliding(boolean left, boolean right) {
        canSlideLeft = left;
        canSlideRight = right;
    }

    /**
     * 打开或关闭左侧菜单
     */
    public void showLeftView() {
        if (hasClickLeft) {
            smoothScrollTo(0);
        } else {
            smoothScrollTo(getMenuWidth());
        }
    }

    private int getMenuWidth() {
        int width = getWidth();
        // Before the first layout getWidth() is 0, so the screen width is used instead; e.g. 1080
        // px gives a 648 px menu.
        if (width == 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        return (int) (width * MENU_WIDTH_RATIO);
    }

    private void smoothScrollTo(int target) {
        // Cancels a running animation and its pending step, so two animations do not step the
        // Scroller at once.
        stopAnimation();
        // State is updated before the dx check so the flags follow the target even when the center
        // already sits there.
        updateState(target);
        int dx = target - mCenterOffset;
        if (dx == 0) {
            return;
        }
        mScroller.startScroll(mCenterOffset, 0, dx, 0, SNAP_DURATION);
        post(mScrollRunnable);
    }

    private void stopAnimation() {
        removeCallbacks(mScrollRunnable);
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    private void updateState(int target) {
        hasClickLeft = target > 0;
        hasClickRight = target < 0;
        // Only shows a menu here; hiding happens in setCenterOffset once the center has moved back
        // over it.
        if (target > 0 || mCenterOffset > 0) {
            mLeftContainer.setVisibility(View.VISIBLE);
        }
        if (target < 0 || mCenterOffset < 0) {
            mRightContainer.setVisibility(View.VISIBLE);
        }
    }

    private void setCenterOffset(int offset) {
        mCenterOffset = offset;
        // The menu stays visible while the center still uncovers part of it on the way closed
        // (offset > 0), and from the first frame of opening because hasClickLeft is already true.
        mLeftContainer.setVisibility(offset > 0 || hasClickLeft ? View.VISIBLE : View.INVISIBLE);
        mRightContainer.setVisibility(offset < 0 || hasClickRight ? View.VISIBLE : View.INVISIBLE);
        layoutCenter();
        invalidate();
    }

    // 动画按帧推进（不依赖绘制回调）
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            boolean more = mScroller.computeScrollOffset();
            setCenterOffset(mScroller.getCurrX());
            // Reposted until the Scroller reports the end; the last run has already applied the
            // final position.
            if (more && !mScroller.isFinished()) {
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Menus get 60% of the width, e.g. 648 of 1080 px; the center gets the full width.
        int menuWidth = (int) (width * MENU_WIDTH_RATIO);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        mLeftContainer.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), heightSpec);
        mRightContainer.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), heightSpec);
        mCenterContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int menuWidth = mLeftContainer.getMeasuredWidth();
        mLeftContainer.layout(0, 0, menuWidth, height);
        // The right menu is pinned to the right edge, so a negative offset uncovers it.
        mRightContainer.layout(width - mRightContainer.getMeasuredWidth(), 0, width, height);
        // 尺寸改变(如旋转)后保持菜单的开合状态
        if (mScroller.isFinished() && !mIsBeingDragged) {
            mCenterOffset = hasClickLeft ? menuWidth : hasClickRight ? -mRightContainer.getMeasuredWidth() : 0;
        }
        layoutCenter();
    }

    private void layoutCenter() {
        int width = getWidth();
        int height = getHeight();
        // The center keeps its full width and is only shifted, so part of it runs off screen while
        // a menu is open.
        mCenterContainer.layout(mCenterOffset, 0, mCenterOffset + width, height);
    }

    //----------------------------------手势滑动----------------------------------

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mIsBeingDragged = false;
                // 菜单打开时点在内容层上：拦截下来用于关闭菜单
                if (isOnOpenedCenter(ev.getX())) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // Takes over only for a mostly horizontal move past the slop in a permitted
                // direction: dx 40 with dy 15 passes, dy 25 does not.
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) * 2 && canDrag(dx)) {
                    mIsBeingDragged = true;
                    mLastX = ev.getX();
                    return true;
                }
                break;
        }
        return false;
    }

    private boolean isOnOpenedCenter(float x) {
        return (hasClickLeft && x >= mCenterOffset) || (hasClickRight && x <= getWidth() + mCenterOffset);
    }

    private boolean canDrag(float dx) {
        // With a menu open, either direction may drag, so the user can push it closed.
        if (hasClickLeft || hasClickRight) {
            return true;
        }
        return (dx > 0 && canSlideLeft) || (dx < 0 && canSlideRight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                // Claims the gesture only if it could close or open a menu; returning false lets
                // the rest of the gesture go elsewhere.
                return isOnOpenedCenter(ev.getX()) || canSlideLeft || canSlideRight;
            case MotionEvent.ACTION_MOVE:
                float deltaX = ev.getX() - mLastX;
                // Needed because a gesture that starts here never passed the drag test in
                // onInterceptTouchEvent.
                if (!mIsBeingDragged && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mIsBeingDragged = true;
                }
                if (mIsBeingDragged) {
                    mLastX = ev.getX();
                    // Moves by the step since the last event, then clamps to [-right width, left
                    // width]; a side that may not slide and is not open clamps to 0.
                    int offset = (int) (mCenterOffset + deltaX);
                    int max = (canSlideLeft || hasClickLeft) ? mLeftContainer.getWidth() : 0;
                    int min = (canSlideRight || hasClickRight) ? -mRightContainer.getWidth() : 0;
                    offset = Math.max(min, Math.min(max, offset));
                    setCenterOffset(offset);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    // Velocity in pixels per second, the same unit as SNAP_VELOCITY.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    smoothScrollTo(getSnapTarget(velocity));
                } else if (isOnOpenedCenter(ev.getX())) {
                    // 点击露出的内容层：关闭菜单
                    smoothScrollTo(0);
                } else {
                    // 动画被按下打断：回到当前状态对应的位置
                    smoothScrollTo(hasClickLeft ? mLeftContainer.getWidth()
                            : hasClickRight ? -mRightContainer.getWidth() : 0);
                }
                mIsBeingDragged = false;
                // The tracker is recycled after each gesture and obtained again on the next event.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }

    private int getSnapTarget(float velocity) {
        int leftWidth = mLeftContainer.getWidth();
        int rightWidth = mRightContainer.getWidth();
        // Velocity wins first, then halfway: with a 648 px menu, a slow release at 400 px opens
        // (400 > 324), at 300 px closes; a fast fling back closes from anywhere.
        if (mCenterOffset > 0) {
            if (velocity > SNAP_VELOCITY) return leftWidth;
            if (velocity < -SNAP_VELOCITY) return 0;
            return mCenterOffset > leftWidth / 2 ? leftWidth : 0;
        } else if (mCenterOffset < 0) {
            if (velocity < -SNAP_VELOCITY) return -rightWidth;
            if (velocity > SNAP_VELOCITY) return 0;
            return -mCenterOffset > rightWidth / 2 ? -rightWidth : 0;
        }
        // At offset 0 nothing is uncovered, so it stays closed.
        return 0;
    }
}
