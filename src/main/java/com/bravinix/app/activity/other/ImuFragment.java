/*
 * A lazy-loading fragment that swaps the children of its root view between the real content, a
 * not-logged-in placeholder and a loading placeholder. onViewCreated takes a snapshot of the
 * root's children. refresh runs on resume, on each visibility-hint change and from loadFinish; it
 * works out the status from login state, whether loading has finished and the visibility hint.
 * Subclasses react in onStatusChange, which refresh posts to the root view, and they call
 * loadFinish once their data is in.
 */
package com.bravinix.app.activity.other;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.bravinix.app.activity.R;
import com.bravinix.app.data.Service;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @ClassName: ImuFragment
 * @Description: 懒加载Fragment
 *
 */
public class ImuFragment extends Fragment {

    public enum Status {
        NORMAL,
        NO_LOGIN,
        INVISIBLE,
        VISIBLE
    }

    /**
     * null means nothing has been shown yet, so the first refresh after a view is created always
     * applies a status.
     */
    private Status currentStatus = null;
    private ViewGroup contentViewGroup;
    private ArrayList<View> contentViewList;
    private View noLoginView;
    private View loadingView;
    private AtomicBoolean hasLoad = new AtomicBoolean(false); //已经加载过
    /**
     * needLogin and needVisible decide whether the placeholders replace the content; both are
     * saved across recreation.
     */
    private boolean needLogin = true;
    private boolean needVisible = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVar(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only a ViewGroup root is handled; with any other root contentViewGroup stays null and
        // refresh does nothing.
        if (view instanceof ViewGroup) {
            this.contentViewGroup = (ViewGroup) view;
            contentViewList.clear();
            for (int i = 0; i < contentViewGroup.getChildCount(); i++) {
                contentViewList.add(contentViewGroup.getChildAt(i));
            }
            // A recreated view starts without a shown status; placeholders leave any earlier root.
            currentStatus = null;
            if (noLoginView.getParent() instanceof ViewGroup) ((ViewGroup) noLoginView.getParent()).removeView(noLoginView);
            if (loadingView.getParent() instanceof ViewGroup) ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        refresh();
    }

    /**
     * 初始化变量 可被继承
     */
    public void initVar(Bundle savedInstanceState) {
        contentViewList = new ArrayList<View>();
        if (savedInstanceState != null) {
            needLogin = savedInstanceState.getBoolean("needLogin", needLogin);
            needVisible = savedInstanceState.getBoolean("needVisible", needVisible);
        }
        noLoginView = View.inflate(getActivity(), R.layout.fragment_not_login_n, null);
        loadingView = View.inflate(getActivity(), R.layout.fragment_loading, null);
    }

    /**
     * 刷新
     */
    public void refresh() {
        final Status status = checkStatus();
        // Nothing happens when the status is unchanged or before a view exists, for example when
        // setUserVisibleHint is called before onViewCreated.
        if (currentStatus == status || contentViewGroup == null || contentViewList == null) {
            return;
        }
        // Logging out clears the loaded mark, so after the next login the status goes back to
        // VISIBLE or INVISIBLE and the subclass loads again.
        if (status == Status.NO_LOGIN && hasLoad.get()) {
            hasLoad.set(false);
        }
        final Status fromStatus = currentStatus;
        // onStatusChange is posted so that it runs later on the UI thread, after this view swap;
        // fromStatus is null on the first change.
        contentViewGroup.post(new Runnable() {
            @Override
            public void run() {
                onStatusChange(fromStatus, status);
            }
        });
        // VISIBLE and INVISIBLE both show the loading view, so moving between them leaves the
        // children alone. For example, INVISIBLE→VISIBLE skips setView but still fires
        // onStatusChange, which lets a subclass start loading when it is shown.
        if (!(currentStatus == Status.INVISIBLE && status == Status.VISIBLE)
                && !(status == Status.INVISIBLE && currentStatus == Status.VISIBLE))
            setView(status);
        currentStatus = status;
    }

    /**
     * 检测状态
     *
     * @return
     */
    public Status checkStatus() {
        // Order of checks: not logged in gives NO_LOGIN; logged in but not loaded gives VISIBLE or
        // INVISIBLE from the visibility hint; logged in and loaded gives NORMAL.
        return !Service.getInstance().isLanding() ? Status.NO_LOGIN :
                !hasLoad.get() ? (getUserVisibleHint() ? Status.VISIBLE : Status.INVISIBLE) : Status.NORMAL;
    }

    /**
     * 状态变化
     *
     * @param fromStatus
     * @param toStatus
     */
    protected void onStatusChange(Status fromStatus, Status toStatus) {
    }

    /**
     * 设置页面
     *
     * @param status
     */
    public void setView(Status status) {
        switch (status) {
            case NORMAL:
                // The snapshot children are added back in their original order.
                contentViewGroup.removeAllViews();
                for (View child : contentViewList) {
                    contentViewGroup.addView(child);
                }
                break;
            case NO_LOGIN:
                // When needLogin or needVisible is false, the current children stay as they are
                // instead of being replaced.
                if (needLogin) {
                    contentViewGroup.removeAllViews();
                    contentViewGroup.addView(noLoginView);
                }
                break;
            case INVISIBLE:
            case VISIBLE:
                if (needVisible) {
                    contentViewGroup.removeAllViews();
                    contentViewGroup.addView(loadingView);
                }
                break;
        }
    }

    /**
     * 在该Fragment中作网络请求和数据加载完成后调用该方法
     */
    public void loadFinish() {
        // Marks the data as loaded, so checkStatus gives NORMAL and the real content comes back
        // while logged in.
        hasLoad.set(true);
        refresh();
    }

    /**
     * 保存needLogin和needVisible,重建时在initVar中恢复
     *
     * @param outState Bundle in which to place your saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState == null) {
            outState = new Bundle();
        }
        // These keys match the ones read in initVar.
        outState.putBoolean("needLogin", needLogin);
        outState.putBoolean("needVisible", needVisible);
    }

    /**
     * 设置需要检测登录
     *
     * @param needLogin
     */
    public void setNeedLogin(boolean needLogin) {
        // Takes effect at the next status change, since it does not call refresh.
        this.needLogin = needLogin;
    }

    /**
     * 设置需要显示加载中
     *
     * @param needVisible
     */
    public void setNeedVisible(boolean needVisible) {
        this.needVisible = needVisible;
    }
}
