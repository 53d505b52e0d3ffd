/*
 * Base activity that wraps each subclass layout inside a shared frame. The frame holds a title bar
 * with a back area, a menu strip and a content area. onCreate inflates that frame, and both
 * setContentView overloads put the subclass view into its content area before installing the whole
 * frame. The title, menu, busy-dialog and overlay-page helpers all act on views found in that
 * frame. A busy flag ties the dialog to a timeout task, and the resume and pause callbacks clear
 * all notifications and report page starts and ends to the analytics agent.
 */
package com.bravinix.app.activity.other;

import android.app.Dialog;
import android.app.NotificationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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

public abstract class ReturnFragmentActivity extends FragmentActivity {
	/**
	 * Timeout in milliseconds (30 seconds) that the timeout task sleeps before checking the busy
	 * flag.
	 */
	private long WAIT_TIME = 30000;
	/**
	 * Types accepted by inPage; any other value hides the image and shows only the message.
	 */
	public static final int PAGE_LOADING = 1;
	public static final int PAGE_FAIL = 2;

	private View contentView;
	public LinearLayout actionBar;
	public LinearLayout titleLL;
	public LinearLayout menuLL;
	private TextView titleTV;
	public FrameLayout mainFL;
	private View pageView;

	/**
	 * Set by inBusy and cleared by outBusy; the timeout task acts only if it is still set when the
	 * wait ends.
	 */
	private boolean busyFlag;
	private Dialog dialog;

	private SwipeBackLayout swipeBackLayout;
	private boolean swipeFlag = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// swipeFlag is read only here, so setCanSwipe takes effect only if it runs before this
		// point.
		if (swipeFlag) { // 允许滑动返回
			swipeBackLayout = new SwipeBackLayout(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			swipeBackLayout.setLayoutParams(params);
			swipeBackLayout.attachToActivity(this);
		}

		// Frame for every page; setContentView relies on it, so subclasses must call
		// super.onCreate before setting their content.
		contentView = View.inflate(this, R.layout.activity_return, null);
		actionBar = (LinearLayout) contentView.findViewById(R.id.main_actionbar);
		titleTV = (TextView) contentView.findViewById(R.id.return_tv1);
		titleLL = (LinearLayout) contentView.findViewById(R.id.return_ll1);
		menuLL = (LinearLayout) contentView.findViewById(R.id.return_ll2);
		pageView = View.inflate(this, R.layout.return_page, null);

		titleTV.setText(getResources().getString(R.string.app_name));
		// Tapping the title area closes the activity; setReturnable can turn this off and hide the
		// arrow.
		titleLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ExitAppUtils.getInstance().addActivity(this);
		dialog = new XiaomuBusyDialog(ReturnFragmentActivity.this);
	}

	@Override
	public void setContentView(int layoutResID) {
		View view = View.inflate(this, layoutResID, null);
		setContentView(view);
	}

	@Override
	public void setContentView(View view) {
		// mainFL is only assigned here, so inPage and outPage need a prior setContentView call.
		mainFL = (FrameLayout) contentView.findViewById(R.id.return_main);
		mainFL.addView(view);
		super.setContentView(contentView);
	}
	

	public void cancelNotify() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	public void cancelNotify(int id) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
	}

	public LinearLayout getReturnActionBar() {
		return actionBar;
	}

	@Override
	public void setTitle(int resId) {
		titleTV.setText(getResources().getString(resId));
	}

	public void setTitle(String resString) {
		titleTV.setText(resString);
	}

	public void addMenuItem(ReturnMenuItem item) {
		menuLL.addView(item.getView());
	}

	public void clearMenuItem() {
		menuLL.removeAllViews();
	}

	public void setReturnable(boolean b) {
		if (b) {
			titleLL.setClickable(true);
			titleLL.findViewById(R.id.return_iv1).setVisibility(View.VISIBLE);
		} else {
			titleLL.setClickable(false);
			titleLL.findViewById(R.id.return_iv1).setVisibility(View.GONE);
		}
	}

	public void inBusy() {
		dialog.show();
		busyFlag = true;
	}

	public void outBusy() {
		busyFlag = false;
		dialog.dismiss();
	}

	public void inPage(int type, String message) {
		// Removing first lets the same overlay be shown again without it already having a parent,
		// and re-adding puts it last, so it draws on top of the content in the FrameLayout.
		mainFL.removeView(pageView);
		ImageView iv = (ImageView) pageView.findViewById(R.id.page_iv1);
		TextView tv = (TextView) pageView.findViewById(R.id.page_tv1);
		switch (type) {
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
			break;
		}
		// A null or empty message hides the text line.
		if (message == null || message.equals("")) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(message);
		}
		mainFL.addView(pageView);
	}

	public void inPage(int type, String message, View.OnClickListener listener) {
		inPage(type, message);
		// The listener stays on the shared overlay view until another call replaces it.
		pageView.setOnClickListener(listener);
	}

	public void outPage() {
		mainFL.removeView(pageView);
	}

	public void setCanSwipe(boolean b) {
		swipeFlag = b;
	}

	/**
	 * The filter accepts every request, so every queued request is cancelled before the user is
	 * told the operation timed out.
	 */
	protected void timeOutAction() {
		RequestManager.getRequestQueue().cancelAll(
				new RequestQueue.RequestFilter() {
					@Override
					public boolean apply(Request<?> request) {
						return true;
					}
				});
		Toast.makeText(this, "操作超时", Toast.LENGTH_SHORT).show();
	}

	private class timeOutTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				Thread.sleep(WAIT_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the main thread after the wait; if outBusy was called in the meantime nothing
		 * happens.
		 */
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
		// Dismissing a still-showing dialog before the activity goes away keeps its window from
		// leaking.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Notifications are cleared both on resume and on pause.
		cancelNotify();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		cancelNotify();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

}
