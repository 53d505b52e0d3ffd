/*
 * Shows the IM contact screen: confirmed friends sorted by pinyin, four fixed header rows that
 * open other screens, a side letter bar for jumping to a letter, and a search box that filters the
 * list. Friend data comes from FriendsHelp. onCreate asks ImNet for the friend list, and a
 * broadcast receiver posts message 2 to the handler, which reloads confirmedList from FriendsHelp,
 * sorts it and refreshes the adapter. A long press starts a friend deletion; on success the
 * listener clears local records and posts message 1. Because the header rows come first, list
 * positions subtract getHeaderViewsCount before indexing friend data.
 */
package com.bravinix.app.im.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ReturnActivity;
import com.bravinix.app.activity.setting.OtherPersonalData_OthersShow;
import com.bravinix.app.backGroundService.androidpn.model.Friendship;
import com.bravinix.app.backGroundService.androidpn.utils.FriendsHelp;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.data.Service;
import com.bravinix.app.im.common.ImNet;
import com.bravinix.app.im.contact.addFriend.AddFriendActivity;
import com.bravinix.app.im.contact.addServiceAccount.AddServiceAccountActivity;
import com.bravinix.app.im.contact.myClass.MyClassActivity;
import com.bravinix.app.im.contact.myGroups.AddGroupActivity;
import com.bravinix.app.im.db.MessagesDB;
import com.bravinix.app.im.db.NewsDB;
import com.bravinix.app.net.ImuResponse;
import com.bravinix.app.parser.SuperParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 联系人Activity
 *
 */
public class ContactActivity extends ReturnActivity implements AdapterView.OnItemClickListener {

	/**
	 * Header rows built in addFixedButton; each opens its own screen through its own click
	 * listener.
	 */
	LinearLayout addFriend,addService,myClass,myGroup;

	private static final int PAGE_SIZE = 50;

	/**
	 * 显示联系人列表的ListView
	 */
	private ListView sortListView;

	private FriendsHelp friendsHelp = FriendsHelp.getInstance(this);

	/**
	 * The adapter is built over this list object, and the handler clears and refills it in place
	 * so the adapter keeps reading the same reference; deletion also indexes and removes from it.
	 */
	private List<Friendship> confirmedList = new ArrayList<Friendship>();

	/**
	 * A null receiver means it is not registered; onPause sets it back to null after
	 * unregistering.
	 */
	private BroadcastReceiver msgUpdateReceiver = null;
	private IntentFilter msgUpdateIntentFilter = null;

	private ClearEditText mClearEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_contact);
		setTitle("通讯录");
		initObjects();
		initViews();

		/**
		 * 请求好友列表
		 */
		ImNet.getInstance(this).requestFriendList();


	}

	@Override
	protected void onResume() {
		// initObjects already registers in onCreate, so this null check stops a second
		// registration on the first onResume.
		if (msgUpdateReceiver == null) {
			msgUpdateReceiver = new MsgUpdateReceiver(this);
			registerReceiver(msgUpdateReceiver, getMsgUpdateIntentFilter());
		}
		// Reloads the list on every resume, so friends changed in screens opened from here show on
		// return.
		handler.obtainMessage(2).sendToTarget();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The finally clears the field even if unregisterReceiver throws, so the next onResume
		// registers again.
		try {
			if (msgUpdateReceiver != null) {
				unregisterReceiver(msgUpdateReceiver);
			}
		} finally {
			msgUpdateReceiver = null;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean bol = false;
		// On ACTION_DOWN the keyboard is hidden when the touch falls inside contactView, then the
		// touch is dispatched normally; other actions go to the window first and fall back to
		// onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {//获取当前获得焦点的View
			// Focus is read before dispatch so the window token belongs to the view that currently
			// owns the keyboard.
			View v = getCurrentFocus();
			//根据坐标，判断是否想要隐藏键盘
			if (isShouldHideInput(ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//获取输入法管理
				if (imm != null && v != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);//隐藏软盘
				}
			}
			bol = super.dispatchTouchEvent(ev);
		} else {
			bol = getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
		}

		return bol;
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	public boolean isShouldHideInput(MotionEvent event) {
		View[] Views = new View[] {contactView};//此处可增加对多个view的触摸事件捕获
		View v;
		for (int i = 0 ; i < Views.length ; i++) {
			v = Views[i];
			if (v != null) {
				// The bounds test is strict, so a touch exactly on an edge does not count: for a
				// view at top 200 with height 1600, y = 200 and y = 1800 both fall outside.
				int[] leftTop = {0, 0};
				//获取当前view的location位置
				v.getLocationInWindow(leftTop);
				int left = leftTop[0];
				int top = leftTop[1];
				int bottom = top + v.getHeight();
				int right = left + v.getWidth();
				//如果手指在该区域内则隐藏键盘
				if (event.getX() > left && event.getX() < right
						&& event.getY() > top && event.getY() < bottom) {
					return true;
				}
			}

		}
		// Also returned while contactView is still null, before initViews runs.
		return false;
	}

	FrameLayout contactView;

	/**
	 * Must run before initViews and before any message reaches the handler, because filtering and
	 * sorting use characterParser and pinyinComparator.
	 */
	private void initObjects() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		if (msgUpdateReceiver == null) {
			msgUpdateReceiver = new MsgUpdateReceiver(this);
			registerReceiver(msgUpdateReceiver, getMsgUpdateIntentFilter());
		}
	}

	private void initViews() {
		sortListView = (ListView) findViewById(R.id.contact_lv);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		contactView = (FrameLayout) findViewById(R.id.im_contact_fl);
		sideBar.setTextView(dialog);

		// The headers are added before setAdapter, which older Android versions require for
		// addHeaderView.
		addFixedButton();

		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// getPositionForSection returns -1 when no friend starts with the touched letter.
				// Adapter positions exclude the headers, so with four headers a first "B" at
				// adapter index 3 becomes list position 7.
				if (position != -1) {
					sortListView.setSelection(position + sortListView.getHeaderViewsCount());
				}

			}
		});

		registerForContextMenu(sortListView); // 长按删除好友

		adapter = new SortAdapter(this, confirmedList);

		sortListView.setAdapter(adapter);
		sortListView.setOnItemClickListener(this);
		// This listener replaces the one installed by registerForContextMenu, so long-pressing a
		// row shows the single item with id 0 added here.
		sortListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu contextMenu, View view,
											ContextMenu.ContextMenuInfo contextMenuInfo) {
				// 在这里添加菜单上每一项
				contextMenu.add(0, 0, 0, "删除");
			}
		});


		//根据输入框输入值的改变来过滤搜索
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		// Each change filters the full list from FriendsHelp, not the list currently shown, so
		// deleting characters brings earlier matches back.
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString(), friendsHelp.getConfirmedFriends());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	void addFixedButton(){

		addFriend=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.im_contact_item, null);

		ImageView icon=(ImageView)addFriend.findViewById(R.id.im_head_img);
		icon.setImageResource(R.drawable.im_add_friend);

		TextView tv=(TextView)addFriend.findViewById(R.id.im_name_tv);
		tv.setText("新朋友");

		TextView tv2=(TextView)addFriend.findViewById(R.id.im_catalog_tv);
		tv2.setVisibility(View.GONE);

		addFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(ContactActivity.this,AddFriendActivity.class));
			}
		});

		sortListView.addHeaderView(addFriend);

		addService=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.im_contact_item,null);
		icon=(ImageView)addService.findViewById(R.id.im_head_img);
		icon.setImageResource(R.drawable.im_add_service);
		tv=(TextView)addService.findViewById(R.id.im_name_tv);
		tv.setText("服务号");

		tv2=(TextView)addService.findViewById(R.id.im_catalog_tv);
		tv2.setVisibility(View.GONE);

		addService.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(ContactActivity.this,AddServiceAccountActivity.class));
			}
		});
		sortListView.addHeaderView(addService);

		myClass=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.im_contact_item,null);
		icon=(ImageView)myClass.findViewById(R.id.im_head_img);
		icon.setImageResource(R.drawable.im_my_class);
		tv=(TextView)myClass.findViewById(R.id.im_name_tv);
		tv.setText("班级");

		tv2=(TextView)myClass.findViewById(R.id.im_catalog_tv);
		tv2.setVisibility(View.GONE);

		myClass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(ContactActivity.this,MyClassActivity.class));
			}
		});
		sortListView.addHeaderView(myClass);

		myGroup=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.im_contact_item,null);
		icon=(ImageView)myGroup.findViewById(R.id.im_head_img);
		icon.setImageResource(R.drawable.im_my_group);
		tv=(TextView)myGroup.findViewById(R.id.im_name_tv);
		tv.setText("群聊");

		tv2=(TextView)myGroup.findViewById(R.id.im_catalog_tv);
		tv2.setVisibility(View.GONE);

		myGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(ContactActivity.this,AddGroupActivity.class));
			}
		});
		sortListView.addHeaderView(myGroup);

	}


	private SortAdapter adapter;

	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

	private SideBar sideBar;
	private TextView dialog;

	/**
	 * Created on the main thread, so both cases run there. Case 1 only redraws after confirmedList
	 * was edited directly; case 2 rebuilds it from FriendsHelp and sorts it.
	 */
	Handler handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

				case 1:
					adapter.notifyDataSetChanged();
					break;

				case 2:
					confirmedList.clear();
					confirmedList.addAll(friendsHelp.getConfirmedFriends());
					Collections.sort(confirmedList, pinyinComparator);
					adapter.notifyDataSetChanged();
					break;

				default:
					break;
			}
		}
	};

	/**
	 * An empty filter takes the list from FriendsHelp.filledData. Otherwise a friend matches when
	 * the name contains the text or the name's spelling from characterParser starts with it,
	 * ignoring case. The result is sorted and handed to the adapter through updateListView.
	 */
	private void filterData(String filterStr,List<Friendship> friendList) {
		List<Friendship> filterDateList = new ArrayList<>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = FriendsHelp.getInstance(this).filledData(friendList);
		} else {
			filterDateList.clear();
			for (Friendship sortModel : friendList) {
				String name = sortModel.getFriendName();
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).toLowerCase()
						.startsWith(filterStr.toString().toLowerCase())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	/**
	 * Built once and reused across every registration.
	 */
	private IntentFilter getMsgUpdateIntentFilter() {
		if (msgUpdateIntentFilter == null) {
			msgUpdateIntentFilter = new IntentFilter();
			// 监听：消息更新
			msgUpdateIntentFilter.addAction("com.bravinix.imu.im.chat.msg.action");
		}
		return msgUpdateIntentFilter;
	}

	/**
	 * Only schedules a reload; onReceive runs on the main thread and the reload itself happens
	 * later through the handler.
	 */
	class MsgUpdateReceiver extends BroadcastReceiver {
		Context mContext;

		MsgUpdateReceiver(Context context) {
			super();
			this.mContext = context;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			handler.obtainMessage(2).sendToTarget();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		Intent data=new Intent(this, OtherPersonalData_OthersShow.class);
		data.putExtra("userId",""+((Friendship)adapter.getItem(i-sortListView.getHeaderViewsCount())).getFriendId());
		startActivity(data);
	}

	/**
	 * 长按列表项->弹出菜单项->点击删除好友
	 *
	 * @param menu
	 * @param v
	 * @param menuInfo
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.im_msg_menu, menu);
	}

	/**
	 * 弹出菜单项响应
	 *
	 * @param item
	 * @return
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position counts the header rows, the same as click positions.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int pos = info.position;
		// 固定的头部按钮不是好友，不可删除
		if (pos < sortListView.getHeaderViewsCount()) {
			return true;
		}
		// The busy state is ended by the error listener, by onResponseFinally, or on success.
		inBusy();
		// The request uses Friendship.getId(), while the local cleanup uses getFriendId(). The
		// same Friendship object goes to the listener so that success can remove it from
		// confirmedList.
		ImNet.deleFriend(confirmedList.get(pos-sortListView.getHeaderViewsCount()).getId(),
				new DeleFriendListener(this,confirmedList.get(pos-sortListView.getHeaderViewsCount())) , new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Toast.makeText(ContactActivity.this,"删除好友失败，请重试!",Toast.LENGTH_SHORT).show();
						outBusy();
					}
				} );
		return true;
	}

	/**
	 * Handles the delete response and clears everything kept locally for the removed friend.
	 */
	private class DeleFriendListener extends ImuResponse<SuperParser>{

		Friendship friendship;

		private DeleFriendListener(Context context,Friendship friend) {
			super(context);
			this.context = context;
			this.friendship=friend;
		}

		private Context context;


		@Override
		public void onImuResponseSuccess(SuperParser s) {
			// On success the friend's type-1 news entries are deleted, the friend is removed from
			// FriendsHelp, the friend's chat history is deleted, and the friend is dropped from
			// confirmedList.
			System.out.println("onResponse:" + s);
			outBusy();
			//更新删除聊天记录
			NewsDB.getInstance(ContactActivity.this).deleteTargetMsg(1, friendship.getFriendId());
			friendsHelp.del(friendship);
			// The chat database is opened for the current IM account id from Service, so only that
			// account's history with the friend is deleted.
			MessagesDB.getInstanceChat(context,Service.getInstance().getImId()+"").deleMsgHistory(1,friendship.getFriendId());
			confirmedList.remove(friendship);
			outBusy();
			// Message 1 only redraws because confirmedList has already been edited; message 2
			// would rebuild it from FriendsHelp.
			handler.obtainMessage(1).sendToTarget();
		}

		@Override
		public void onImuResponseFail(SuperParser superParser) {

		}

		@Override
		public void onResponseFinally() {
			outBusy();
		}
	}
}
