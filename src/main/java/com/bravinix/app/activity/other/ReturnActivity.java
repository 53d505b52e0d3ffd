/*
 * An abstract base activity that wraps each subclass layout in a shared frame with a title bar, a
 * menu area and a main FrameLayout, with swipe-back when enabled. It offers a busy dialog, a
 * full-page loading or failure overlay on top of the content, and menu items from ReturnMenuItem.
 * Every instance registers with ExitAppUtils in onCreate and leaves it in onDestroy, and it
 * reports page start and end to Umeng analytics in onResume and onPause.
 */
package com.bravinix.app.activity.other;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.app.activity.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.bravinix.app.dialog.XiaomuBusyDialog;
import com.bravinix.app.net.RequestManager;
import com.bravinix.app.utils.ExitAppUtils;
import com.bravinix.app.view.SwipeBackLayout;
import com.umeng.analytics.MobclickAgent;

public abstract class ReturnActivity extends Activity {
    public LinearLayout actionBar;
    public LinearLayout titleLL;
    public LinearLayout menuLL;
    public FrameLayout mainFL;
    private View contentView;
    private TextView titleTV;
    /**
     * Read only in onCreate, so setCanSwipe has to be called before super.onCreate for it to
     * matter.
     */
    private boolean swipeFlag = true;
    private View pageView;
    public static final int PAGE_LOADING = 1;
    public static final int PAGE_FAIL = 2;
    private boolean busyFlag;
    /**
     * 10000 * 3 ms is 30 seconds.
     */
    private long WAIT_TIME = 10000 * 3;
    private SwipeBackLayout swipeBackLayout;
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (swipeFlag) {
            swipeBackLayout = new SwipeBackLayout(this);
            ViewGroup.LayoutParams linearParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            swipeBackLayout.setLayoutParams(linearParams);
            swipeBackLayout.attachToActivity(this);
        }
        // The shared frame is inflated once; every setContentView call places the subclass view
        // inside its return_main container.
        contentView = View.inflate(this, R.layout.activity_return, null);
        actionBar = (LinearLayout) contentView.findViewById(R.id.main_actionbar);
        titleTV = (TextView) contentView.findViewById(R.id.return_tv1);
        titleLL = (LinearLayout) contentView.findViewById(R.id.return_ll1);
        menuLL = (LinearLayout) contentView.findViewById(R.id.return_ll2);
        pageView = View.inflate(this, R.layout.return_page, null);
        String title = getResources().getString(R.string.app_name);
        titleTV.setText(title);
        titleLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReturnActivity.this.finish();
            }
        });
        ExitAppUtils.getInstance().addActivity(this);
        // The dialog is created here, so inBusy and outBusy work only after onCreate.
        dialog = new XiaomuBusyDialog(this);
    }

    @Override
    public void setContentView(int layoutId) {
        // Inflates without a parent and passes the view to the View overload, so both overloads
        // end up in the same frame.
        View view = View.inflate(this, layoutId, null);
        this.setContentView(view);

    }

    @Override
    public void setContentView(View view) {
        mainFL = (FrameLayout) contentView.findViewById(R.id.return_main);
        // Each call adds another child to mainFL instead of replacing the one already there.
        mainFL.addView(view);
        super.setContentView(contentView);
    }

    public LinearLayout getReturnActionBar() {
        return actionBar;
    }

    @Override
    public void setTitle(int titleId) {
        titleTV.setText(getResources().getString(titleId));

    }

    public void setTitle(String titleString) {
        titleTV.setText(titleString);

    }

    public void addMenuItem(ReturnMenuItem menuItem) {
        // Items are appended in the order they are added; clearMenuItem removes all of them.
        menuLL.addView(menuItem.getView());
    }

    public void clearMenuItem() {
        menuLL.removeAllViews();
    }

    /**
     * 设置左上角Title是否可点击关闭页面
     *
     * @param isReturnable
     */
    public void setReturnable(boolean isReturnable) {

        // Hiding return_iv1 and making the title area unclickable stops the title from closing the
        // page.
        if (!isReturnable) {

            titleLL.setClickable(false);
            titleLL.findViewById(R.id.return_iv1).setVisibility(View.GONE);
        } else {
            titleLL.setClickable(true);
            titleLL.findViewById(R.id.return_iv1).setVisibility(View.VISIBLE);
        }

    }

    /**
     * 显示忙碌对话框
     */
    public void inBusy() {

        dialog.show();
        // busyFlag is what timeOutTask checks to decide whether a timeout still applies.
        busyFlag = true;
    }

    public void outBusy() {
        busyFlag = false;
        dialog.dismiss();
    }

    /**
     * 满屏动画
     */
    public void inPage(int state, String text) {
        // pageView is added last, so in the FrameLayout it covers the content; an unknown state
        // hides the image and shows only the text.
        mainFL.removeView(pageView);// 防止多次叠加
        ImageView iv = (ImageView) pageView.findViewById(R.id.page_iv1);
        TextView tv = (TextView) pageView.findViewById(R.id.page_tv1);
        switch (state) {
            case PAGE_LOADING:
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.loading);
                break;
            case PAGE_FAIL:
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.loaded_fail);
                break;
            default:
                iv.setVisibility(View.GONE);
        }
        if (text != null && !text.equals("")) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        } else {
            tv.setVisibility(View.GONE);
        }
        mainFL.addView(pageView);
    }

    public void inPage(int state, String text, View.OnClickListener onClickListener) {
        inPage(state, text);
        // The listener stays on pageView through later two-argument calls, because that overload
        // never clears it.
        pageView.setOnClickListener(onClickListener);
    }

    public void outPage() {
        mainFL.removeView(pageView);
    }

    /**
     * 设置是否能手势返回退出
     *
     * @param swipeFlag
     */
    public void setCanSwipe(boolean swipeFlag) {
        this.swipeFlag = swipeFlag;
    }

    /**
     * 超时需要做的事
     */
    protected void timeOutAction() {
        RequestManager.getRequestQueue().cancelAll(
                new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return true; //直接取消请求队列中所有请求，包括正在与服务器通信过程的请求
                    }
                });
        Toast.makeText(this, "操作超时", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sleeps WAIT_TIME off the UI thread; then, on the UI thread, if the activity is still busy,
     * it cancels all queued requests and closes the busy dialog.
     */
    private class timeOutTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(WAIT_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (busyFlag) {
                timeOutAction();
                outBusy();
            }
        }
    }

    @Override
    protected void onDestroy() {
        ExitAppUtils.getInstance().delActivity(this);
        dialog.dismiss();
        System.gc();
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The page is recorded under the runtime subclass's simple name, so each screen is tracked
        // on its own; onPause pairs this with onPageEnd.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

}
