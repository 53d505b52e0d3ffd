/*
 * Shows the app's "about" entries in a pull-to-refresh list, fetched from the server by a
 * background task. onCreate builds the views and starts one otherthank task, and each pull starts
 * another. The task's doInBackground signs and sends the request and parses the reply into
 * ThankType items. Its onPostExecute then runs on the UI thread and rebuilds mData. mData is the
 * list that AboutAdapter was given in init, so the rows change by clearing and refilling that same
 * list and then calling notifyDataSetChanged.
 */
package com.bravinix.app.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.app.activity.R;
import com.bravinix.app.adapter.AboutAdapter;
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

/**
 * 
 * @ClassName:OtherAbout
 * @Description:关于本应用
 */
public class OtherAbout extends Activity implements View.OnClickListener{

	private ImageButton mback;//返回按钮
	private TextView mtitle;//标题栏
	/**
	 * The activity itself, used to build the adapter and to show toasts from inside the inner
	 * task.
	 */
	private Context context = this;
	
	private ProgressBar refresh_progress1;//ListView加载时默认显示的进度条
	
	private AboutAdapter mAdapter;
	/**
	 * Shared by reference with mAdapter, so it must be changed in place (cleared and refilled),
	 * not replaced, for the list to update.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private PullToRefreshListView mListView;
	/**
	 * Column code sent with every request to pick which content the server returns.
	 */
	private String columnCode = "guanyubenyingyong";//固定值
	/**
	 * Starts at 1 and is not changed in this class, so onPostExecute always takes the
	 * onRefreshComplete branch.
	 */
	private int page=1;
	
	// Activity创建时调用的方法
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//取消顶部标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置内容视图
		setContentView(R.layout.other_about);
		//初始化组件
		init();
		//进行AsyncTask的加载
		new otherthank().execute();
	}
	
	//初始化组件
	public void init(){
		mback = (ImageButton)this.findViewById(R.id.im_groupinfo_2code);
		mtitle = (TextView)this.findViewById(R.id.im_groupinfo_nickName);
		refresh_progress1 = (ProgressBar)findViewById(R.id.im_groupInfo_keepSilentBg_Ll);
		mListView = (PullToRefreshListView)this.findViewById(R.id.im_groupinfo_size);
		
		mtitle.setText("关于本应用");
		
		mAdapter = new AboutAdapter(context, mData);
		mListView.setAdapter(mAdapter);
		
		mback.setOnClickListener(this);
		mtitle.setOnClickListener(this);
		
		//ListView拉动刷新
		mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
					// Each pull starts a fresh task instance, because an AsyncTask can only be
					// executed once; onPreExecute shows the progress bar again.
					new otherthank().execute();
				}
			});
	}
	
	//OtherThank个人中心-> 关于本应用
	public class otherthank extends AsyncTask<Void, Void, String> {
		/**
		 * Written in doInBackground and read in onPostExecute: null takes the failure toast, an
		 * empty list keeps the current rows.
		 */
		List<ThankType> list;
		// 在后台用来做异步操作的方法，执行完会自动返回一个String类型的数据
		@Override
		protected String doInBackground(Void... params) {

			String time = ParamsManager.getTimestamp();//获取时间戳
			// The signature is an MD5 of a fixed prefix, the timestamp and a fixed suffix, and the
			// same timestamp is sent with it.
			String sign = ParamsManager.getMd5sign("scnu" + time + "1SECRET1");//scnu+时间戳+密钥，MD5编码加密
			
			// 对接的URL地址
			IEasy iEasy = new IEasy(new IEasyHttpApiV1("http://app.campus.example"));
			
			String re = iEasy.Thank(sign, time, columnCode);
			//对返回的JSON数据进行解析并且返回
			list = parserList(re);
			return re;
		}

		// doInBackground执行完后自动执行，参数为其返回值,更新UI线程
		protected void onPostExecute(String result) {
			//ProgressBar为不显示
			refresh_progress1.setVisibility(View.GONE);
			//提示相关错误信息
			if(list!=null){//判断是否加载成功
				// A successful reply with no items leaves the old rows on screen and only shows
				// the "no update" toast.
				if(list.size()==0){
					Toast.makeText(context, "暂无更新", Toast.LENGTH_SHORT).show();
				}else{
					//先清空数据列表，再初始化数据列表
					mData.clear();
					// Clearing first means a repeated refresh replaces the rows instead of
					// appending duplicates.
					initData(list);
				}
			}else{
				Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
			}
			
			//结束刷新
			if (page == 1){
				mListView.onRefreshComplete();
			}else{
				mListView.setSelection(mListView.getSelectedItemPosition());
			}
			
			// Runs after every branch, so the adapter is told to redraw even when nothing changed.
			mAdapter.notifyDataSetChanged();
		}

		// Task开始之前调用的函数
		protected void onPreExecute() {
			//ProgressBar为显示
			refresh_progress1.setVisibility(View.VISIBLE);
		}

	}
	
	private List<ThankType> parserList(String content) {
		//解析JSON信息
		OtherThankParser parser = new OtherThankParser(content);
		//返回解析后的List<ThankType>数据
		return parser.praserList();
	}
	
	private void initData(List<ThankType> list) {
		// If an item throws partway through, the exception is caught; rows already added stay in
		// mData and the rest are skipped.
		try {
			for(int i=0;i<list.size();i++){
				//往数据列表里添加title、content字段
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("title", list.get(i).getThanktitle());
				map.put("content", list.get(i).getThankcontent());
				mData.add(map);
			}
		} catch (Exception e) {
			System.out.println("PhotoList is wrong !");
		}
	}
	
	// 销毁时调用的方法
	public void onDestroy() {
		super.onDestroy();
	}
	
	//为监听器设置单击监听方法
	@Override
	public void onClick(View v) {
		// The back button and the title both close the activity.
		switch (v.getId()) {
		case R.id.im_groupinfo_2code:
			finish();
			break;
			
		case R.id.im_groupinfo_nickName:
			finish();
			break;
		}
	}
}
