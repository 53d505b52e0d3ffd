package com.bravinix.app.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.app.activity.other.ImuFragment;
import com.bravinix.app.activity.other.ReturnFragmentActivity;
import com.bravinix.app.activity.other.ReturnMenuItem;
import com.bravinix.app.activity.setting.ProfileFragment;
import com.bravinix.app.activity.setting.com.zxing.activity.CaptureActivity;
import com.bravinix.app.backGroundService.androidpn.client.ConnectionListenerImp;
import com.bravinix.app.cache.volley.mediacache.MediaCacheUtil;
import com.bravinix.app.data.Config;
import com.bravinix.app.data.Service;
import com.bravinix.app.im.contact.ContactActivity;
import com.bravinix.app.im.news.NewsFragment;
import com.bravinix.app.types.Action;
import com.bravinix.app.types.ActionManager;
import com.bravinix.app.utils.PreferencesHelper;
import com.bravinix.app.utils.Update;
import com.bravinix.app.utils.setting.DefaultBitmap;
import com.bravinix.app.view.MyViewPager;

import java.util.ArrayList;

public class ImuMainActivity extends ReturnFragmentActivity implements
		View.OnClickListener {

	/**
	 * 底部导航标签数量
	 */
	private final int COUNT = 4;
	/**
	 * 显示当前所在索引
	 */
	private int currIndex = 0;


	private MyPagerAdapter adapter;
	/**
	 * action仓库
	 */
	private ActionManager manager;

	public MyViewPager pager;

	private LinearLayout[] tabRL;

	private TextView[] tagTV;

	private ImageView[] tabIVw;

	private ImageView[] tabIVb;

	private LinearLayout actionBarLL;

	private TextView msgTV;

	private ArrayList<Fragment> fragmentList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setCanSwipe(false);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		setReturnable(false);

		addMenuItem(new ReturnMenuItem(ImuMainActivity.this).show(MenuItem.SHOW_AS_ACTION_ALWAYS)
				.setIcon(R.drawable.menu_scan_group)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(ImuMainActivity.this,
								CaptureActivity.class);
						startActivityForResult(i, 0);
					}
				}));
		addMenuItem(new ReturnMenuItem(ImuMainActivity.this).show(MenuItem.SHOW_AS_ACTION_ALWAYS)
				.setIcon(R.drawable.imumainactivity_contacts)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(ImuMainActivity.this,
								ContactActivity.class);
						startActivity(i);
					}
				}));

		Update.start(this,false);

		initVar();
		setListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		initView();
	}

	@Override
	public void finish() {
		super.finish();
		// The media cache is cleared here and again in onDestroy.
		MediaCacheUtil.Cache.getInstance().clear(
				getApplicationContext());
		System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MediaCacheUtil.Cache.getInstance().clear(
				getApplicationContext());
		DefaultBitmap.releaseAllBitmap();
		System.gc();
	}

	/**
	 * 变量初始化
	 */
	public void initVar() {
		actionBarLL = getReturnActionBar();
		actionBarLL.setVisibility(View.GONE);
		msgTV = (TextView) findViewById(R.id.tv5);
		tabRL = new LinearLayout[] { (LinearLayout) findViewById(R.id.ll1),
				(LinearLayout) findViewById(R.id.ll2),
				(LinearLayout) findViewById(R.id.ll3),
				(LinearLayout) findViewById(R.id.ll4) };

		tagTV = new TextView[] { (TextView) findViewById(R.id.tv1),
				(TextView) findViewById(R.id.tv2),
				(TextView) findViewById(R.id.tv3),
				(TextView) findViewById(R.id.tv4) };
		pager = (MyViewPager) findViewById(R.id.pager);

		tabIVw = new ImageView[] { (ImageView) findViewById(R.id.iv1w),
				(ImageView) findViewById(R.id.iv2w),
				(ImageView) findViewById(R.id.iv3w),
				(ImageView) findViewById(R.id.iv4w) };

		tabIVb = new ImageView[] { (ImageView) findViewById(R.id.iv1b),
				(ImageView) findViewById(R.id.iv2b),
				(ImageView) findViewById(R.id.iv3b),
				(ImageView) findViewById(R.id.iv4b) };
		manager = new ActionManager(this);

		fragmentList = new ArrayList<Fragment>();
		WebFragment pageFragment = new WebFragment(Config.MAIN_PAGE);
		pageFragment.setNeedLogin(false);
		fragmentList.add(pageFragment);
		fragmentList.add(new NewsFragment(this));
		fragmentList
				.add(new WebFragment(
						"http://api.campusapp.example:80/imu-server/webapp/find.html?sysType=1&spId=1"));
		fragmentList.add(new ProfileFragment());
		adapter = new MyPagerAdapter(getSupportFragmentManager(), fragmentList);

		pager.setAdapter(adapter);
		// A limit of 4 with 4 pages keeps every fragment alive, so no tab is destroyed when off
		// screen.
		pager.setOffscreenPageLimit(4);

	}

	/**
	 * 初始化布局
	 */
	public void initView() {
		// Without a login, each resume returns to tab 0, the only tab that does not redirect to
		// LoginActivity.
		if (!Service.getInstance().isLanding()) {
			pager.setCurrentItem(0, false);
		}
	}

	public void notifyFragment() {
		for (Fragment f : fragmentList) {
			if (f instanceof ImuFragment) {
				((ImuFragment) f).refresh();
			}
		}
	}

	private void setListener() {
		for (int i = 0; i < tagTV.length; i++) {
			tagTV[i].setTag(i);
			tagTV[i].setOnClickListener(this);
			tabRL[i].setTag(i);
			tabRL[i].setOnClickListener(this);
		}
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	public void onClick(View view) {
		// The tag is the tab index set in setListener, so setListener must run after initVar has
		// filled the arrays.
		pager.setCurrentItem(Integer.valueOf(view.getTag().toString()), false);
	}

	private long firstTime = 0;

	// ////////////////////////////////////////////
	// / 监听事件重写 ////
	// //////////////////////////////////////////
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键退出事件
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {

			// Back on any other tab returns to tab 0. On tab 0 two presses within 2000 ms exit.
			// Since firstTime starts at 0, the first press always shows the hint.
			if (currIndex != 0) {
				pager.setCurrentItem(0, false);
			} else {
				long secondtime = System.currentTimeMillis();
				if (secondtime - firstTime > 2000) {
					Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT)
							.show();
					firstTime = System.currentTimeMillis();
				} else {
					finish();
				}
			}
			return true;
		}
		return false;
	}

	// ////////////////////////////////////////////
	// / ViewPagerAdapter框架 ////
	// //////////////////////////////////////////
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private FragmentManager fm;
		private ArrayList<Fragment> fragments;

		public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			this.fm = fm;
			this.fragments = fragments;
		}

		/**
		 * Removes the old fragments and executes the transaction right away. This happens before
		 * the new list is used, so stale fragments are not reattached.
		 */
		public void replaceFragments(ArrayList<Fragment> fragments) {
			if (this.fragments != null) {
				FragmentTransaction ft = fm.beginTransaction();
				for (Fragment f : this.fragments) {
					ft.remove(f);
				}
				ft.commit();
				fm.executePendingTransactions();
			}

			this.fragments = fragments;
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page reports as changed, so notifyDataSetChanged rebuilds all pages after
			// replaceFragments.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

	}

	// ////////////////////////////////////////////
	// / OnPageChangeListener重写 ////
	// //////////////////////////////////////////
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Idle tab text colour is (73, 73, 73) and selected is (36, 170, 254). The differences are
		 * -37, 97 and 181.
		 */
		int red1 = 73;
		int green1 = 73;
		int blue1 = 73;
		int red2 = 36;
		int green2 = 170;
		int blue2 = 254;
		int redDif = red2 - red1;
		int greenDif = green2 - green1;
		int blueDif = blue2 - blue1;

		boolean scrollFlag = false;

		@Override
		@TargetApi(11)
		public void onPageSelected(int position) {
			// 判断登录
			if (!Service.getInstance().isLanding() && position != 0) {
				Intent i = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(i);
			}

			// Must run before currIndex is updated, because changeActionBar reads the previous
			// index to decide whether to show the bar.
			changeActionBar(position);
			// Resets the old tab before highlighting the new one. If both are the same tab, the
			// highlight wins.
			tagTV[currIndex].setTextColor(Color.rgb(red1, green1, blue1));
			tagTV[position].setTextColor(Color.rgb(red2, green2, blue2));
			if (Build.VERSION.SDK_INT >= 11) {
				tabIVw[currIndex].setAlpha(1f);
				tabIVb[currIndex].setAlpha(0f);
				tabIVw[position].setAlpha(0f);
				tabIVb[position].setAlpha(1f);
			} else {
				Drawable cw = tabIVw[currIndex].getDrawable();
				cw.setAlpha(255);
				tabIVw[currIndex].setImageDrawable(cw);

				Drawable cb = tabIVb[currIndex].getDrawable();
				cb.setAlpha(0);
				tabIVb[currIndex].setImageDrawable(cb);

				Drawable aw = tabIVw[position].getDrawable();
				aw.setAlpha(0);
				tabIVw[position].setImageDrawable(aw);

				Drawable ab = tabIVb[position].getDrawable();
				ab.setAlpha(255);
				tabIVb[position].setImageDrawable(ab);
			}
			currIndex = position;
		}

		/**
		 * Fades the current tab toward the idle colour and the next tab toward the selected one as
		 * the swipe proceeds. At proportion 0.5 the current tab gets (54, 121, 163), from 36 +
		 * 37*0.5, 170 - 97*0.5 and 254 - 181*0.5, truncated. The last tab has no right neighbour,
		 * hence the COUNT - 1 guards. Icons only cross-fade on API 11+.
		 */
		@TargetApi(11)
		@Override
		public void onPageScrolled(int position, float proportion,
				int positionOffsetPixels) {
			tagTV[position]
					.setTextColor(Color.rgb(
							(int) (red2 - redDif * proportion),
							(int) (green2 - greenDif * proportion),
							(int) (blue2 - blueDif * proportion)));
			if (position != COUNT - 1) {
				tagTV[position + 1]
						.setTextColor(Color.rgb(
								(int) (red1 + redDif * proportion),
								(int) (green1 + greenDif * proportion),
								(int) (blue1 + blueDif * proportion)));
			}
			if (Build.VERSION.SDK_INT >= 11) {
				tabIVw[position].setAlpha(proportion);
				tabIVb[position].setAlpha(1 - proportion);
				if (position != COUNT - 1) {
					tabIVw[position + 1].setAlpha(1 - proportion);
					tabIVb[position + 1].setAlpha(proportion);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			// state=1：标签开始滑动
			case ViewPager.SCROLL_STATE_DRAGGING:
			// state=2：标签自由滑动
			case ViewPager.SCROLL_STATE_SETTLING:
				scrollFlag = true;
				break;
			// state=0：标签静止
			case ViewPager.SCROLL_STATE_IDLE:
				// After a drag or fling settles, every tab is repainted to its final state. This
				// clears any half-faded colours left by onPageScrolled.
				if (scrollFlag) {
					int i = 0;
					for (i = 0; i < COUNT; i++) {
						if (i == currIndex) {
							tagTV[i].setTextColor(Color.rgb(red2, green2, blue2));
							tabIVw[i].setAlpha(0f);
							tabIVb[i].setAlpha(1f);
						} else {
							tagTV[i].setTextColor(Color.rgb(red1, green1, blue1));
							tabIVw[i].setAlpha(1f);
							tabIVb[i].setAlpha(0f);
						}
					}
				}
				scrollFlag = false;
				break;
			}
		}

		private void changeCursor(int position) {
		}

		private void changeActionBar(int position) {
			switch (position) {
			case 0:
				setTitle("校园");
				break;
			case 1:
				// Tab 1 shows the current connection status as its title.
				setTitle(ConnectionListenerImp.connStatus);
				break;
			case 2:
				setTitle("发现");
				break;
			case 3:
				setTitle("我的");
				break;
			}
			// 隐藏actionBar
			if (position == 0) {
				actionBarLL.setVisibility(View.GONE);
			} else { // 显示actionBar
				// The bar is only made visible when arriving from tab 0. Moves between other tabs
				// leave it as is.
				if (currIndex == 0) {
					actionBarLL.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 处理扫描结果
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			Action action = new Action(scanResult);
			manager.start(action);
		}
	}

	public void showMsg(int msg) {
		// Zero or negative hides the badge. 100 or more shows "99+".
		if (msg > 0) {
			msgTV.setVisibility(View.VISIBLE);
			if (msg < 100) {
				msgTV.setText(String.valueOf(msg));
			} else {
				msgTV.setText("99+");
			}
		} else {
			msgTV.setVisibility(View.GONE);
		}
	}

	public int getCurrIndex() {
		return currIndex;
	}

	/**
	 * 如果需要更新IM数据库，则在此删除旧数据库
	 */
	public void initIMDatabase() {
		PreferencesHelper ph = new PreferencesHelper(this,
				"global_setting");
		int version = ph.getInt("sqlVersion", 0);
		PackageInfo packageInfo;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		// Runs only while the flag is still 0 and versionCode is below 15. The finally block sets
		// the flag even if a delete throws, so this never runs twice. A failed package lookup
		// returns before setting it.
		if (version == 0 && packageInfo.versionCode < 15) {
			try {
				deleteDatabase(Service.getInstance().getImId()
						+ "-messagesDB");
				deleteDatabase(Service.getInstance().getImId()
						+ "-newsDB");
				deleteDatabase(Service.getInstance().getImId()
						+ "-contactsDB");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ph.setInt("sqlVersion", 1);
			}
		}
	}

	public MyViewPager getViewPager() {
		return pager;
	}

	private class ShowActionBarTask extends AsyncTask<Void, Integer, Void> {
		private final int duration = 200;

		private final int frame = 20;

		private LinearLayout.LayoutParams layoutParams;
		private int height;

		@Override
		protected void onPreExecute() {
			if (actionBarLL.getVisibility() == View.VISIBLE)
				cancel(true);
			else {
				layoutParams = (LinearLayout.LayoutParams)actionBarLL.getLayoutParams();
				height = layoutParams.height;
				layoutParams.topMargin = -height;
				actionBarLL.setVisibility(View.VISIBLE);
				actionBarLL.requestLayout();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			int count = 4;
			int time = 50;
			int step = height / count;
			for (int i = 0; i < count; i++) {
				publishProgress((i + 1) * step);

				try {
					Thread.sleep(time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			layoutParams.topMargin = values[0] - height;
			actionBarLL.requestLayout();
		}

		@Override
		protected void onPostExecute(Void result) {
		}

	}

}
