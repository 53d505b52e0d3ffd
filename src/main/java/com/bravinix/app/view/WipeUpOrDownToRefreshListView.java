/*
 * A ListView that turns a pull-down at the top of the list into a "load new" request and a pull-up
 * at the bottom, a tap on the footer, or a scroll coming to rest at the end into a "load more"
 * request. onTouchEvent moves the header through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and
 * REFRESHING by changing its top padding, and arms pullingUp for the footer. Both kinds of request
 * go through startLoadNew or startLoadMore, which check the mode and isBusy, so only one load runs
 * at a time. The owner's listener is called, and loadCompleted resets headerState, loadingMore and
 * pullingUp and redraws both rows.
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
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 可下拉刷新、上拉加载更多的ListView。
 * Mode.Both: pull the top down to load new (onLoadNew) and pull/scroll past the bottom to load
 * more (onLoadMore); Mode.Up_Only: load more only; Mode.None: neither. A header row (pull-down
 * hint) and a footer row (load-more hint) are added before any adapter is set, so their item ids
 * are -1 in item clicks. The owner calls loadCompleted() when its request has finished.
 */
public class WipeUpOrDownToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public enum Mode {
        None, Up_Only, Both
    }

    public interface OnLoadingListener {
        void onLoadNew();

        void onLoadMore();
    }

    // 手指移动距离与头部下拉距离之比
    private static final int RATIO = 2;

    /**
     * Header states: DONE is collapsed, PULL_TO_REFRESH is partly shown, RELEASE_TO_REFRESH is
     * pulled past its full height, and REFRESHING stays fully shown until loadCompleted.
     */
    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    private Mode mode = Mode.Both;
    private OnLoadingListener onLoadingListener;

    private LinearLayout headerView;
    private TextView headerText;
    private ProgressBar headerProgress;
    /**
     * The header's natural height, measured once in init; a top padding of minus this value
     * collapses the row.
     */
    private int headerHeight;
    private int headerState = DONE;

    private LinearLayout footerView;
    private LinearLayout footerContent;
    private TextView footerText;
    private ProgressBar footerProgress;
    /**
     * True from startLoadMore until loadCompleted; isBusy uses it to block a second load of either
     * kind.
     */
    private boolean loadingMore = false;

    /**
     * An upward move must go past this many pixels before it counts as a pull-up at the bottom.
     */
    private int touchSlop;
    /**
     * The y that pull distances are measured from: the down position, or the position where the
     * list reached the top during a move.
     */
    private float startY;
    private boolean recordingDown = false;
    /**
     * Set once the finger has moved up past the slop at the bottom with data present; releasing
     * the finger while it is set starts load more.
     */
    private boolean pullingUp = false;
    /**
     * The previous scroll state, so that onScrollStateChanged can see a change from moving to
     * idle.
     */
    private int scrollState = SCROLL_STATE_IDLE;

    public WipeUpOrDownToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public WipeUpOrDownToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WipeUpOrDownToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int padding = dp(12);

        // 下拉刷新的头部
        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.HORIZONTAL);
        headerView.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(View.GONE);
        headerText = new TextView(context);
        headerText.setTextColor(Color.GRAY);
        headerText.setPadding(padding, padding, padding, padding);
        headerText.setText("下拉刷新");
        headerView.addView(headerProgress);
        headerView.addView(headerText);
        headerView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Measuring with UNSPECIFIED specs gives the natural height before any layout pass;
        // without this, getMeasuredHeight would return 0 and the header would not start collapsed.
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerView.getMeasuredHeight();
        // With wrap_content height, a top padding equal to minus the content height makes the row
        // take no space.
        setHeaderPadding(-headerHeight);
        addHeaderView(headerView, null, false);

        // 上拉加载更多的尾部
        footerView = new LinearLayout(context);
        footerView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // An inner row holds the footer's content, so it can be set to GONE while footerView stays
        // in the list.
        footerContent = new LinearLayout(context);
        footerContent.setOrientation(LinearLayout.HORIZONTAL);
        footerContent.setGravity(Gravity.CENTER);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerProgress.setVisibility(View.GONE);
        footerText = new TextView(context);
        footerText.setTextColor(Color.GRAY);
        footerText.setPadding(padding, padding, padding, padding);
        footerText.setText("上拉加载更多");
        footerContent.addView(footerProgress);
        footerContent.addView(footerText);
        footerView.addView(footerContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A tap on the footer goes through the same checks as a pull-up: mode, busy and at least
        // one data row.
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footerView, null, false);

        super.setOnScrollListener(this);
        // Hides the footer content at once if the mode cannot load more.
        updateFooter();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setRefreshMode(Mode mode) {
        // A null mode is taken as None.
        this.mode = mode == null ? Mode.None : mode;
        // A header that is refreshing is left open until loadCompleted; any other state collapses
        // when load new is no longer allowed.
        if (!canLoadNew() && headerState != REFRESHING) {
            headerState = DONE;
            updateHeader();
        }
        updateFooter();
    }

    public void setOnLoadingListener(OnLoadingListener onLoadingListener) {
        this.onLoadingListener = onLoadingListener;
    }

    /**
     * 加载结束：收起头部，尾部恢复为"上拉加载更多"
     */
    public void loadCompleted() {
        // Also called straight from startLoadNew and startLoadMore when no listener is set, so the
        // rows do not stay in the loading state.
        headerState = DONE;
        loadingMore = false;
        pullingUp = false;
        updateHeader();
        updateFooter();
    }

    private boolean canLoadNew() {
        return mode == Mode.Both;
    }

    private boolean canLoadMore() {
        return mode == Mode.Both || mode == Mode.Up_Only;
    }

    private boolean isBusy() {
        return headerState == REFRESHING || loadingMore;
    }

    // 除头尾以外的数据项数目
    private int getDataCount() {
        // For example, with 12 rows, 1 header and 1 footer, this gives 10.
        return getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    private boolean isAtTop() {
        // Position 0 is the header row; its top at or below the top padding means the list is
        // scrolled fully up. An empty list counts as at the top.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
    }

    private boolean isAtBottom() {
        int childCount = getChildCount();
        if (childCount == 0) {
            return true;
        }
        // The last position is the footer row, and its bottom must sit within the bottom padding.
        return getLastVisiblePosition() == getCount() - 1
                && getChildAt(childCount - 1).getBottom() <= getHeight() - getListPaddingBottom();
    }

    private void startLoadNew() {
        if (!canLoadNew() || isBusy()) {
            return;
        }
        // The state is set before the callback, so a listener that calls loadCompleted
        // synchronously still ends in DONE.
        headerState = REFRESHING;
        updateHeader();
        if (onLoadingListener != null) {
            onLoadingListener.onLoadNew();
        } else {
            loadCompleted();
        }
    }

    private void startLoadMore() {
        // An empty data set never asks for more.
        if (!canLoadMore() || isBusy() || getDataCount() == 0) {
            return;
        }
        loadingMore = true;
        updateFooter();
        if (onLoadingListener != null) {
            onLoadingListener.onLoadMore();
        } else {
            loadCompleted();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Masking removes the pointer index bits from the action.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                // A pull-down counts from the down position only if the gesture starts at the top;
                // otherwise the move case sets the start point once the top is reached.
                recordingDown = isAtTop();
                pullingUp = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float y = ev.getY();
                if (!recordingDown && isAtTop()) {
                    // 滚到顶部后继续下拉，从这里开始计算
                    recordingDown = true;
                    startY = y;
                }
                float dy = y - startY;
                if (canLoadNew() && !isBusy() && recordingDown && dy > 0 && isAtTop()) {
                    // For example, with a header height of 40 a 60-pixel pull gives 30 - 40 = -10
                    // (PULL_TO_REFRESH), and a 100-pixel pull gives 50 - 40 = 10
                    // (RELEASE_TO_REFRESH, with extra space above the text).
                    int top = (int) (dy / RATIO) - headerHeight;
                    headerState = top >= 0 ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
                    setHeaderPadding(top);
                    updateHeaderText();
                    // Keeps the growing header at the top, and returning true keeps the list from
                    // scrolling with the finger.
                    setSelection(0);
                    return true;
                } else if (headerState == PULL_TO_REFRESH || headerState == RELEASE_TO_REFRESH) {
                    // 往回推过了起点
                    headerState = DONE;
                    updateHeader();
                }
                // A negative dy is an upward move; for example, with a slop of 16 a dy of -20 arms
                // the pull-up.
                if (canLoadMore() && !isBusy() && dy < -touchSlop && isAtBottom() && getDataCount() > 0) {
                    if (!pullingUp) {
                        pullingUp = true;
                        footerText.setText("松开加载更多");
                    }
                } else if (pullingUp && dy >= 0) {
                    pullingUp = false;
                    updateFooter();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                recordingDown = false;
                if (headerState == RELEASE_TO_REFRESH || headerState == PULL_TO_REFRESH) {
                    // the pull was this view's gesture: the list gets a cancel, not a tap on a row
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                // Releasing past the full height starts a refresh; a shorter pull just collapses
                // the header.
                if (headerState == RELEASE_TO_REFRESH) {
                    startLoadNew();
                } else if (headerState == PULL_TO_REFRESH) {
                    headerState = DONE;
                    updateHeader();
                }
                if (pullingUp) {
                    pullingUp = false;
                    startLoadMore();
                }
                break;
        }
        // The list still gets the event, as a cancel if the pull was this view's gesture.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int newState) {
        // 用户滚动/甩动到最底部停下时加载更多
        if (newState == SCROLL_STATE_IDLE && scrollState != SCROLL_STATE_IDLE
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
        scrollState = newState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * A negative value collapses the header, 0 shows it at full height, and a positive value adds
     * space above it.
     */
    private void setHeaderPadding(int top) {
        headerView.setPadding(0, top, 0, 0);
    }

    private void updateHeader() {
        // PULL_TO_REFRESH and RELEASE_TO_REFRESH keep the padding that the move set; only the text
        // is updated for them.
        if (headerState == REFRESHING) {
            setHeaderPadding(0);
        } else if (headerState == DONE) {
            setHeaderPadding(-headerHeight);
        }
        updateHeaderText();
    }

    private void updateHeaderText() {
        switch (headerState) {
            case RELEASE_TO_REFRESH:
                headerProgress.setVisibility(View.GONE);
                headerText.setText("松开刷新");
                break;
            case REFRESHING:
                headerProgress.setVisibility(View.VISIBLE);
                headerText.setText("正在刷新...");
                break;
            default:
                headerProgress.setVisibility(View.GONE);
                headerText.setText("下拉刷新");
                break;
        }
    }

    private void updateFooter() {
        // In Mode.None the footer row stays in the list, but its content is GONE.
        footerContent.setVisibility(canLoadMore() ? View.VISIBLE : View.GONE);
        if (loadingMore) {
            footerProgress.setVisibility(View.VISIBLE);
            footerText.setText("正在加载...");
        } else {
            footerProgress.setVisibility(View.GONE);
            footerText.setText("上拉加载更多");
        }
    }
}
