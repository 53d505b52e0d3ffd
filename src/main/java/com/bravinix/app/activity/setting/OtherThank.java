/*
 * Fetches a list of thank-you entries from the server and shows them in a pull-to-refresh list,
 * both when the screen opens and on each pull. onCreate calls init, which binds a ThankAdapter to
 * the shared mData list, and then starts the otherthank AsyncTask. The task signs and sends the
 * request and parses the reply off the UI thread. Its onPostExecute then refills mData on the UI
 * thread and notifies the adapter. The progress bar and the pull-to-refresh state are driven by
 * the task's pre- and post-execute callbacks.
 */
package com.bravinix.app.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.app.activity.R;
import com.bravinix.app.adapter.ThankAdapter;
import com.bravinix.app.parser.OtherThankParser;
import com.bravinix.app.types.ThankType;
import com.bravinix.app.utils.IEasy;
import com.bravinix.app.utils.IEasyHttpApiV1;
import com.bravinix.app.utils.ParamsManager;
import com.bravinix.app.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtherThank extends Activity implements View.OnClickListener {

	private Context context = this;
	private ImageButton mback;
	private TextView txt_other_thank_title;
	private ImageView img_other_thank_title;
	private ProgressBar refresh_progress1;
	private PullToRefreshListView mListView;
	private ThankAdapter mAdapter;

	/**
	 * The ThankAdapter holds this same list instance, so it is cleared and refilled in place
	 * rather than reassigned, followed by notifyDataSetChanged.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private String columnCode = "zhixie";
	/**
	 * Starts at 1 and the refresh listener resets it to 1; onPostExecute ends the pull-to-refresh
	 * state only when it equals 1.
	 */
	private int page = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mategroups_item_image_grid);
		// init has to run before the task starts, since onPreExecute and onPostExecute use
		// refresh_progress1, mListView and mAdapter.
		init();
		// 初始化数据
		new otherthank().execute();
	}

	/** 初始化view */
	public void init() {
		refresh_progress1 = (ProgressBar) findViewById(R.id.im_groupInfo_keepSilentBg_Ll);
		mListView = (PullToRefreshListView) findViewById(R.id.im_groupinfo_size);
		txt_other_thank_title = (TextView) findViewById(R.id.other_order_detail_list_meta_ordernote);
		mback = (ImageButton) findViewById(R.id.other_order_detail_list_meta_money);
		img_other_thank_title = (ImageView) findViewById(R.id.other_order_detail_list_meta_status_rel);
		txt_other_thank_title.setText("致谢");
		mAdapter = new ThankAdapter(context, mData);
		mListView.setAdapter(mAdapter);

		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				page = 1;
				new otherthank().execute();
			}
		});
		mback.setOnClickListener(this);
		txt_other_thank_title.setOnClickListener(this);
	}

	/**
	 * 解析获取到的数据
	 * @param result
	 * @return
	 */
	private List<ThankType> parserList(String result) {
		OtherThankParser other_thank_parser = new OtherThankParser(result);
		List<ThankType> list = other_thank_parser.praserList();
		return list;
	}

	/**
	 * 把内容放入到mData上 用于让所有View适应于所有数据
	 * @param list
	 */
	private void initData(List<ThankType> list) {
		try {
			HashMap<String, Object> map = null;
			// Each ThankType becomes one map with the keys title, content and pic, which the
			// adapter reads. Entries are appended, so callers clear mData first.
			for (int i = 0; i < list.size(); i++) {
				map = new HashMap<String, Object>();
				map.put("title", list.get(i).getThanktitle());
				map.put("content", list.get(i).getThankcontent());
				map.put("pic", list.get(i).getPicUrl());
				mData.add(map);
				System.out.print("OtherThank----------------------"+mData);
			}
		} catch (Exception e) {
			// Any exception, for example a null list, ends the loop and keeps the entries added so
			// far.
			System.out.println("PhotoList is wrong !");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public class otherthank extends AsyncTask<Void, Void, String> {
		List<ThankType> list;

		@Override
		protected String doInBackground(Void... params) {
			// A fresh timestamp and an MD5 signature built from it are computed for every request,
			// and both are sent with columnCode.
			String timessp = ParamsManager.getTimestamp();
			String sign = ParamsManager.getMd5sign("APP_ID" + timessp + "1SECRET1");
			IEasy iEasy = new IEasy(new IEasyHttpApiV1("http://app.campus.example"));

			String result = iEasy.Thank(sign, timessp, columnCode);
			// The parsed list is kept in a field so that onPostExecute, on the UI thread, can read
			// it.
			list = parserList(result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// 刷新成功或者失败都隐藏进度条
			refresh_progress1.setVisibility(View.GONE);
			mListView.invalidateViews();
			// There are three outcomes. A null list shows the failure toast and keeps the old
			// rows. An empty list shows the no-updates toast and keeps the old rows. A non-empty
			// list replaces all rows.
			if (list != null) {
				if (list.size() == 0) {
					Toast.makeText(context, "暂无更新", Toast.LENGTH_SHORT).show();
				} else {
					mData.clear();
					initData(list);
				}
			} else {
				Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
			}
			if (page == 1) {
				mListView.onRefreshComplete();
			} else {
				mListView.setSelection(mListView.getSelectedItemPosition());
			}
			// This runs in every branch, so the adapter sees whatever mData holds after the clear
			// and refill.
			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPreExecute() {
			// 显示进度条
			refresh_progress1.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.other_order_detail_list_meta_money:
			// 返回
			finish();
			break;
		case R.id.other_order_detail_list_meta_ordernote:
			// 返回
			finish();
			break;
		}
	}
}
