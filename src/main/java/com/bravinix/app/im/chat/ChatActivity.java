/*
 * Displays one conversation, either a chat or a group chat chosen by the chatType extra, from
 * messages in the local message database held in allMsgs, which the inner adapter renders through
 * ViewFactory. onResume reloads the list, marks it read and registers two broadcast receivers.
 * onPause unregisters them, marks it read again and stops voice playback. Scrolling while idle
 * with the load-more header as the first visible row posts a handler message that puts an older
 * page in front of the list and restores the scroll position. Picture URLs and voice messages are
 * indexed alongside allMsgs, so that the end of one voice clip can start the next unheard one.
 */
package com.bravinix.app.im.chat;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.bravinix.app.activity.LoginActivity;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ReturnFragmentActivity;
import com.bravinix.app.activity.other.ReturnMenuItem;
import com.bravinix.app.activity.setting.OtherPersonalData_OthersShow;
import com.bravinix.app.adapter.ImageLoaderAdapter;
import com.bravinix.app.backGroundService.androidpn.model.Friendship;
import com.bravinix.app.backGroundService.androidpn.model.Group;
import com.bravinix.app.backGroundService.androidpn.model.Msg;
import com.bravinix.app.backGroundService.androidpn.model.MsgJson;
import com.bravinix.app.backGroundService.androidpn.utils.FriendsHelp;
import com.bravinix.app.backGroundService.androidpn.utils.GroupsHelp;
import com.bravinix.app.backGroundService.androidpn.utils.TimeUtil;
import com.bravinix.app.backGroundService.androidpn.utils.VoiceChatUtil;
import com.bravinix.app.data.Service;
import com.bravinix.app.im.common.ChatControlerCallBack;
import com.bravinix.app.im.common.MsgManager;
import com.bravinix.app.im.common.ResizeLayout;
import com.bravinix.app.im.contact.myGroups.GroupInfoActivity;
import com.bravinix.app.im.db.MessagesDB;
import com.bravinix.app.im.db.NewsDB;
import com.bravinix.app.utils.ImuJson;
import com.bravinix.app.utils.TestUtils;
import com.bravinix.app.utils.imuuploadimage.NetImg;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the chat controller callback for the voice button and data changes, as the emoji
 * picker's listener, and as the list's scroll listener.
 */
public class ChatActivity extends ReturnFragmentActivity implements ChatControlerCallBack,
		EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener,
		OnScrollListener
{

	public static final String TAG = ChatActivity.class.getName();

	/**
	 * Intent extra keys read in onCreate and written by SPReceiver; when absent, the ids default
	 * to -1 and the chat type defaults to 1.
	 */
	public static final String MY_ID = "myId";
	public static final String MY_NAME = "myName";
	public static final String FRIEND_ID = "friendId";
	public static final String FRIEND_NAME = "friendName";
	public static final String CHAT_TYPE = "chatType";

	private ChatAdapter viewAdapter;
	/**
	 * Messages in display order, shared by the adapter, both receivers and the paging handler; the
	 * picture and voice indexes below are built from it.
	 */
	private List<Msg> allMsgs;
	/**
	 * URLs of every picture message in allMsgs, in list order, handed whole to ViewFactory;
	 * rebuilt by filledData.
	 */
	private List<String> pictureAdresses;
	/**
	 * Voice messages in list order; voiceMsgMap maps each one's local file path to its index here,
	 * so a playback broadcast carrying a path can find the next clip.
	 */
	private List<Msg> voiceMsgList;
	private Map<String, Integer> voiceMsgMap;

	/**
	 * Created lazily in registerReceiver and reused across pause and resume cycles; the filters
	 * are cached the same way.
	 */
	private BroadcastReceiver msgUpdateReceiver = null;
	private BroadcastReceiver voiceStatusReceiver = null;
	private IntentFilter msgUpdateIntentFilter = null;
	private IntentFilter voiceStatusIntentFilter = null;

	// data
	private long friendId;
	/**
	 * 7 selects the group message store and group lookups; 1 and any other value use the chat
	 * store.
	 */
	private int chatType;
	private String nickName;

	/**
	 * -1 when not passed, in which case check skips the comparison with the current IM id.
	 */
	private long myID;
	private String myName;

	// view
	private ResizeLayout rootView;
	private ListView chatListView;
	private EditText inputMessage;
	private Fragment biaoqingView;
	private ProgressBar loadingView;
	private LinearLayout moredataLL;
	private ImageView voiceDialog;

	// key board part
	public static final int ON_PRESSED_VOICE_BUTTON = 2;
	/**
	 * Handler codes, used together with code 1 (volume level) and code 4 (load older page); code 2
	 * hides the voice dialog and code 3 selects the first row after the header.
	 */
	public static final int ON_RELEASED_VOICE_BUTTON = 3;
	/**
	 * Set from how far the root layout shrinks when the keyboard opens, and then applied as the
	 * emoji panel height.
	 */
	private int keyboardHeight = 0;
	private int fullListviewHeight = 0;
	private int realListviewHeight = 0;

	private int visibleItemCount; // 当前窗口可见项总数
	/**
	 * Holds firstVisibleItem from onScroll, where position 0 is the load-more header; stays -1
	 * until the first scroll callback.
	 */
	private int visibleLastIndex = -1; // 第一个可视项的索引
	/**
	 * Scroll anchor saved by refresh before paging: the pixel top of the first child and the first
	 * visible list position.
	 */
	int top;
	int position;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_chat_message);
		// 测试
		TestUtils.getInstance().start(this);

		// 获取数据
		friendId = getIntent().getLongExtra(FRIEND_ID, -1);
		// A missing type becomes 1, so the chat store is used.
		chatType = getIntent().getIntExtra(CHAT_TYPE, 1);
		nickName = getIntent().getStringExtra(FRIEND_NAME);
		myID = getIntent().getLongExtra(MY_ID, -1);
		myName = getIntent().getStringExtra(MY_NAME);
		// check runs before initView, so login and friendship redirects and the title are settled
		// before the views are wired.
		check();
		// 初始化各项
		initView();
		// 初始化加载更多数据布局
		chatListView.addHeaderView(moredataLL);
		// ListView滑动加载数据
		chatListView.setOnScrollListener(this);
		// 聊天内容
		viewAdapter = new ChatAdapter(this);
		// The load-more header was added before the adapter was attached; no messages are loaded
		// here, as onResume does that.
		chatListView.setAdapter(viewAdapter);

		// 测试
		TestUtils.getInstance().end(this);
	}

	/**
	 * Starts the login screen when the service reports no login or when a passed myId differs from
	 * the current IM id. For type 1 it also opens the profile screen when the id is not a friend,
	 * and both types then pick a title.
	 */
	private void check()
	{
		// 检查是否登录
		if (!Service.getInstance().isLanding())
		{
			startActivity(new Intent(this, LoginActivity.class));
		}
		if (myID != -1 && myID != Service.getInstance().getImId())
		{
			startActivity(new Intent(this, LoginActivity.class));
		}

		if (chatType == 1)
		{
			// 检查是不是好友，不是就跳转到个人信息
			if (!FriendsHelp.getInstance(this).isFriend(friendId))
			{
				Intent intent = new Intent(this, OtherPersonalData_OthersShow.class);
				intent.putExtra("userId", "" + friendId);
				startActivity(intent);
			}
			// 检查对方的昵称
			if (nickName != null && !nickName.equals("") && !nickName.equals("null"))
			{
				setTitle(nickName);
			}
			else
			{
				// Title fallback when the extra is null, empty or the literal string "null": the
				// friendship's nickname, then its friend name, then the numeric friend id; an
				// unknown friendship leaves the title unchanged.
				Friendship friendship = FriendsHelp.getInstance(this).getFriendship(friendId);
				if (friendship != null)
				{
					if (friendship.getNickName() != null && !friendship.getNickName().equals(""))
					{
						setTitle(friendship.getNickName());
					}
					else if (friendship.getFriendName() != null && !friendship.getFriendName().equals(""))
					{
						setTitle(friendship.getFriendName());
					}
					else
					{
						setTitle(friendship.getFriendId() + "");
					}
				}
			}
		}
		if (chatType == 7)
		{
			if (nickName != null && !nickName.equals("") && !nickName.equals("null"))
			{
				setTitle(nickName);
			}
			else
			{
				// Group fallback uses the stored group name; when the group is unknown the title
				// is left unchanged.
				Group group = GroupsHelp.getInstance(this).getGroup(friendId);
				if (group != null)
				{
					setTitle(group.getName());
				}
			}
		}
	}

	/**
	 * Wires the views and the resize listener, inflates the load-more header from its own layout,
	 * and creates the four empty lists, which must exist before onResume calls initRecentContact.
	 */
	private void initView()
	{
		rootView = (ResizeLayout) findViewById(R.id.im_chat_root);
		rootView.setOnResizeListener(resizeListener);
		chatListView = (ListView) findViewById(R.id.im_chat_message_lv);
		voiceDialog = (ImageView) findViewById(R.id.im_chat_voice_dialog_iv);
		inputMessage = (EditText) findViewById(R.id.im_chat_input_et);
		biaoqingView = getSupportFragmentManager().findFragmentById(R.id.im_chat_emojicons);

		// 加载更多数据
		moredataLL = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.im_moredata, null);
		// The spinner stays hidden until refresh shows it, and the paging handler hides it again.
		loadingView = (ProgressBar) moredataLL.findViewById(R.id.im_chat_loading);
		loadingView.setVisibility(View.GONE);

		chatListView.setDivider(null);
		// Focusing the text field closes the emoji panel, so the keyboard and the panel are not
		// shown at the same time.
		inputMessage.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				if (hasFocus)
				{
					biaoqingView.getView().setVisibility(View.GONE);
				}
			}
		});
		if (chatType == 7)
		{
			showGroupInfoBtn();
		}
		else
		{
			showFriendInfoBtn();
		}

		allMsgs = new ArrayList<Msg>();
		pictureAdresses = new ArrayList<String>();
		voiceMsgMap = new HashMap<String, Integer>();
		voiceMsgList = new ArrayList<Msg>();
	}

	/**
	 * Replaces allMsgs with the first page read from the store of the current account, reverses
	 * it, and rebuilds the picture and voice indexes from the result; with friendId -1 the list
	 * stays empty.
	 */
	public void initRecentContact()
	{
		allMsgs.clear();
		if (friendId != -1)
		{
			switch (chatType)
			{
			case 1:
				allMsgs.addAll(MessagesDB.getInstanceChat(this, "" + Service.getInstance().getImId()).getChatByID(friendId, 0, 0));
				break;
			case 7:
				allMsgs.addAll(MessagesDB.getInstanceGroupChat(this, "" + Service.getInstance().getImId()).getChatByID(friendId, 0, 0));
				break;
			default:
				allMsgs.addAll(MessagesDB.getInstanceChat(this, "" + Service.getInstance().getImId()).getChatByID(friendId, 0, 0));
				break;
			}
			Collections.reverse(allMsgs);
			filledData(allMsgs);
		}
	}

	/** 预读取数据 * */
	void filledData(List<Msg> msgList)
	{
		// Clears all three indexes before refilling them, so a call after any bulk change keeps
		// every index position matching list order.
		pictureAdresses.clear();
		voiceMsgMap.clear();
		voiceMsgList.clear();
		for (Msg msg : msgList)
		{
			filledData(msg);
		}
	}

	/**
	 * Type 2 parses the JSON content for its media URL, and the URL gets a domain added when the
	 * message was sent to the current user. Type 5 appends the message to voiceMsgList and maps
	 * its local file path to the new index, and a repeated path replaces the earlier mapping.
	 * Other types add nothing.
	 */
	void filledData(Msg msg)
	{
		switch (msg.getContentType())
		{
		case 2:
			MsgJson msgJson = (MsgJson) ImuJson.fromJson(msg.getContent(), MsgJson.class);
			String url = msgJson.getMediaUrl();
			if (msg.getToId() == Service.imId)
			{
				url = NetImg.addDomain(url);

			}
			pictureAdresses.add(url);
			break;
		case 5:
			File file = VoiceChatUtil.getInstance(this).getVoiceFileLocal(msg);
			voiceMsgList.add(msg);
			// Example: with two voice messages already indexed, a third one is stored under its
			// file path with index 2.
			voiceMsgMap.put(file.getPath(), voiceMsgList.size() - 1);
			break;
		default:
			break;
		}
	}

	/** 显示群资料信息按钮 **/
	private void showGroupInfoBtn()
	{
		// Adds a title-bar item that opens group info, passing friendId as a string under
		// "friendId".
		addMenuItem(new ReturnMenuItem(this).show(2).setIcon(R.drawable.im_group_info_btn)
				.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(ChatActivity.this, GroupInfoActivity.class);
						intent.putExtra("friendId", "" + friendId);
						startActivity(intent);
					}
				}));
	}

	private void showFriendInfoBtn()
	{
		// Same as the group button, but opens the profile screen with friendId as the "userId"
		// string.
		addMenuItem(new ReturnMenuItem(this).show(2).setIcon(R.drawable.im_friend_info_btn)
				.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(ChatActivity.this, OtherPersonalData_OthersShow.class);
						intent.putExtra("userId", "" + friendId);
						startActivity(intent);
					}
				}));
	}

	/**
	 * Marks rows read in the message store and the news table only while the id is still a friend
	 * or a group. The data-change broadcast goes out whenever friendId is set, even when nothing
	 * was marked.
	 */
	private void setAllReaded()
	{
		if (friendId != -1)
		{
			if (FriendsHelp.getInstance(this).containFriend(friendId)
					|| GroupsHelp.getInstance(this).contain(friendId))
			{
				// 设置未读消息为已读
				switch (chatType)
				{
				case 1:
					MessagesDB.getInstanceChat(this, "" + Service.getInstance().getImId())
							.setAllReaded(friendId);
					break;
				case 7:
					MessagesDB.getInstanceGroupChat(this, "" + Service.getInstance().getImId())
							.setAllReaded(friendId);
					break;
				default:
					MessagesDB.getInstanceChat(this, "" + Service.getInstance().getImId())
							.setAllReaded(friendId);
					break;
				}
				// 设置“新消息”表中消息状态为已读
				NewsDB.getInstance(this).setReadedFlag(chatType, friendId);
			}
			MsgManager.getInstance().sendDateChangeBroadcast(this);
		}
	}

	/**
	 * Unregisters the receivers added in onResume, marks the conversation read and stops any voice
	 * playback before the screen leaves.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		unregisterReceiver();
		setAllReaded();
		VoiceChatUtil.getInstance(this).stopPlaying();

	}

	/**
	 * Closes the screen with no animation when the id is neither a friend nor a group; otherwise
	 * it reloads from the database and marks everything read. Receivers are registered in both
	 * cases and the list is moved near its end.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// 测试
		TestUtils.getInstance().start(this);
		// 检测权限
		if (!FriendsHelp.getInstance(this).isFriend(friendId)
				&& !GroupsHelp.getInstance(this).contain(friendId))
		{
			// 既不是好友也不是群，关闭聊天界面
			finish();
			// Zero resource ids turn off the closing transition.
			overridePendingTransition(0, 0);
		}
		else
		{
			// 初始化聊天内容
			initRecentContact();
			// 设置所有消息为已读
			setAllReaded();
		}

		registerReceiver();
		// 更新聊天内容
		if (viewAdapter != null)
		{
			viewAdapter.notifyDataSetChanged();
			// List positions include the header, so index allMsgs.size() - 1 is counted from the
			// header row, with the list's top coordinate as the offset.
			chatListView.setSelectionFromTop(allMsgs.size() - 1, chatListView.getTop());
		}

		// 测试
		TestUtils.getInstance().end(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Adds a single item; the text it copies comes from the static TextViewHolder.copyText, not
	 * from the menu info.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater();
		// Item id 0 is the only item, so onContextItemSelected does not check which item was
		// chosen.
		menu.add(0, 0, 0, "复制文字");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The static text is cleared after copying, so a later selection with nothing newly stored
		// copies an empty string.
		copyText(TextViewHolder.copyText);
		// 清空
		TextViewHolder.copyText = "";
		return true;
	}

	private void copyText(String message)
	{
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(message);
	}

	/**
	 * On ACTION_DOWN inside the chat list, hides the keyboard and the emoji panel before normal
	 * dispatch. Other actions go to the window first and fall back to onTouchEvent when no view
	 * consumes them.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			View v = getCurrentFocus();
			if (isShouldHideInput(ev))// 点击聊天列表时收起键盘和表情
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null && v != null)
				{
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				if (biaoqingView != null)
				{
					biaoqingView.getView().setVisibility(View.GONE);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev))
		{
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Hit-tests the event against the list's rectangle in window coordinates, using strict
	 * comparisons, so a touch exactly on an edge counts as outside. Example: a list at (0,120)
	 * sized 720x900 spans y 120 to 1020, so y=500 returns true and y=1100 false.
	 */
	public boolean isShouldHideInput(MotionEvent event)
	{
		boolean result = false;
		View[] Views =
		{ chatListView };
		for (int i = 0; i < Views.length; i++)
		{
			if (Views[i] != null)
			{
				int[] leftTop1 =
				{ 0, 0 };
				Views[i].getLocationInWindow(leftTop1);
				int left1 = leftTop1[0];
				int top1 = leftTop1[1];
				int bottom1 = top1 + Views[i].getHeight();
				int right1 = left1 + Views[i].getWidth();

				if (event.getX() > left1
						&& event.getX() < right1
						&& event.getY() > top1
						&& event.getY() < bottom1)
				{
					// 点击的是聊天列表区域
					result = true;
					break;
				}
				else
				{
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Returns friendId boxed; MsgUpdateReceiver compares message ids against this value.
	 */
	public Long getFriendId()
	{
		return friendId;
	}

	/**
	 * View type is the message content type and 8 types are declared, so the adapter expects every
	 * content type to be in 0..7.
	 */
	private class ChatAdapter extends ImageLoaderAdapter
	{
		private Context mContext;

		private ChatAdapter(Context mContext)
		{
			this.mContext = mContext;
		}

		@Override
		public int getCount()
		{
			return allMsgs.size();
		}

		@Override
		public Object getItem(int i)
		{
			return allMsgs.get(i);
		}

		@Override
		public long getItemId(int i)
		{
			return i;
		}

		@Override
		public int getItemViewType(int position)
		{
			return allMsgs.get(position).getContentType();
		}

		@Override
		public int getViewTypeCount()
		{
			return 8;
		}

		/**
		 * Shows a time label for the first message and whenever the gap to the previous one is two
		 * minutes or more, measured in whole minutes. Example: a gap of 119 s gives 119000/1000/60
		 * = 1, so no label; a gap of 120 s gives 2 and a label.
		 */
		@Override
		public View getView(int position, View view, ViewGroup viewGroup)
		{
			Msg msg = allMsgs.get(position);
			// consider the time relation
			if (position >= 1
					&& (msg.getGmtCreated().getTime() - allMsgs.get(position - 1)
							.getGmtCreated().getTime()) / 1000 / 60 < 2)
			{
				return ViewFactory.getInstance(mContext).setPictureAdresses(pictureAdresses)
						.create(view, msg, isLoadImages());
			}
			else
			{
				return ViewFactory.getInstance(mContext)
						.setTime(TimeUtil.getDescriptionTime(msg.getGmtCreated()))
						.setPictureAdresses(pictureAdresses).create(view, msg, isLoadImages());
			}
		}
	}

	/**
	 * Forwards each scroll state to the image-loading adapter; when scrolling stops with the
	 * header as the first visible position, it loads an older page first.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		switch (scrollState)
		{
		case OnScrollListener.SCROLL_STATE_IDLE:
			viewAdapter.scrollStateIdle(2);
			// 加载更多数据
			if (visibleLastIndex == 0)
			{
				refresh();
			}
			viewAdapter.notifyDataSetChanged();
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			viewAdapter.scrollStateTouchScroll();
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			viewAdapter.scrollStateFling();
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Only records the values; paging is decided in onScrollStateChanged once scrolling goes
		// idle.
		this.visibleItemCount = visibleItemCount;
		this.visibleLastIndex = firstVisibleItem;
	}

	/** 加载更多数据的页码 **/
	private int requestPage = 0;

	/**
	 * Advances the page counter, which is never reset here, saves the scroll anchor, shows the
	 * spinner, then posts code 4 so the query runs in a later handler pass after the spinner
	 * change.
	 */
	private void refresh()
	{
		requestPage++;
		View v = chatListView.getChildAt(0);
		top = (v == null) ? 0 : v.getTop();
		position = chatListView.getFirstVisiblePosition();
		loadingView.setVisibility(View.VISIBLE);
		handler.obtainMessage(4).sendToTarget();
	}

	/**
	 * Created on the main thread, so every case runs on the UI thread and may touch views
	 * directly.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1:
				// set the voice dialog
				int db = msg.arg1;
				voiceDialog.setVisibility(View.VISIBLE);
				if (db > 35)
				{
					voiceDialog.setBackgroundResource(R.drawable.im_chat_voice_dialog_5);
					voiceDialog.setAlpha(30.0f);
				}
				else if (db > 30)
				{
					voiceDialog.setBackgroundResource(R.drawable.im_chat_voice_dialog_4);
					voiceDialog.setAlpha(30.0f);
				}
				else if (db > 20)
				{
					voiceDialog.setBackgroundResource(R.drawable.im_chat_voice_dialog_3);
					voiceDialog.setAlpha(30.0f);
				}
				else if (db > 10)
				{
					voiceDialog.setBackgroundResource(R.drawable.im_chat_voice_dialog_2);
					voiceDialog.setAlpha(30.0f);
				}
				else
				{
					voiceDialog.setBackgroundResource(R.drawable.im_chat_voice_dialog_1);
					voiceDialog.setAlpha(30.0f);
				}
				break;
			case ON_PRESSED_VOICE_BUTTON:
				voiceDialog.setVisibility(View.INVISIBLE);
				break;

			case ON_RELEASED_VOICE_BUTTON:
				// Records the pixel top of the first row after the header, then selects that row.
				View v = chatListView.getChildAt(chatListView.getHeaderViewsCount());
				top = (v == null) ? 0 : v.getTop();
				chatListView.setSelectionAfterHeaderView();
				break;
			case 4:
				// The list is disabled while the page is read and merged, and re-enabled at the
				// end of this case whatever the result.
				chatListView.setEnabled(false);
				List<Msg> tempList = null;
				switch (chatType)
				{
				case 1:
					// Example of the third argument: with 17 messages loaded and requestPage 1 it
					// is 17 - 1 * 15 = 2.
					tempList = MessagesDB.getInstanceChat(ChatActivity.this,
							Service.getInstance().getImId())
							.getChatByID(friendId, requestPage, allMsgs.size() - requestPage * 15);
					break;
				case 7:
					tempList = MessagesDB.getInstanceGroupChat(ChatActivity.this,
							Service.getInstance().getImId())
							.getChatByID(friendId, requestPage, allMsgs.size() - requestPage * 15);
					break;
				default:
					tempList = MessagesDB.getInstanceChat(ChatActivity.this,
							Service.getInstance().getImId())
							.getChatByID(friendId, requestPage, allMsgs.size() - requestPage * 15);
					break;
				}

				// A null result leaves the list unchanged. Otherwise the older rows are reversed
				// and inserted in front, and every index is rebuilt because picture and voice
				// positions have shifted.
				if (tempList != null)
				{
					Collections.reverse(tempList);
					allMsgs.addAll(0, tempList);
					filledData(allMsgs);
					viewAdapter.notifyDataSetChanged();

					// The old first row is now tempList.size() positions further down, plus the
					// header count. Example: position 1 with 10 rows loaded and one header gives
					// 12. The offset is the saved top plus getOffsetY's pixel correction.
					chatListView.setSelectionFromTop(
							(position + tempList.size()) + chatListView.getHeaderViewsCount(),
							top + getOffsetY(visibleLastIndex, position + tempList.size()));
				}
				loadingView.setVisibility(View.GONE);
				chatListView.setEnabled(true);
				break;
			default:
				break;
			}
		}
	};

	/** 滑到列表第一项 **/
	private void selectFirst()
	{
		// Code 3 takes the ON_RELEASED_VOICE_BUTTON branch, which selects the first row after the
		// header.
		handler.obtainMessage(3).sendToTarget();
	}

	/**
	 * 设置偏移量，加载更多数据时保持原来的位置
	 * 
	 * @param firstVisiblePos
	 *            列表当前第一项
	 * @param position
	 *            列表第一项加上放进list中的数据后的第一项
	 */
	private int getOffsetY(int firstVisiblePos, int position)
	{
		// Adds pixel heights: the visible time label of the first visible row with its margins,
		// when the restored message is under two minutes after the one before it, plus the header
		// and its spinner's margins. Returns 0 when position is 0.
		int y = 0;
		if (position > 0)
		{
			View firstVisibleItem;
			// When the header is the first visible row it is child 0, so the first message row is
			// child 1.
			if (firstVisiblePos == 0)
			{
				firstVisibleItem = chatListView.getChildAt(1);
			}
			else
			{
				firstVisibleItem = chatListView.getChildAt(0);
			}
			// position indexes allMsgs here, after the new page has been inserted.
			Msg msg = allMsgs.get(position);
			Msg prevMsg = allMsgs.get(position - 1);
			if ((msg.getGmtCreated().getTime() - prevMsg.getGmtCreated().getTime()) / 1000 / 60 < 2)
			{
				View timeView = firstVisibleItem.findViewById(R.id.im_chat_time);
				if (timeView != null && timeView.getVisibility() == View.VISIBLE)
				{
					LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) timeView.getLayoutParams();
					y += timeView.getHeight() + param.topMargin + param.bottomMargin;
				}
			}
			if (moredataLL != null)
			{
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) moredataLL
						.findViewById(R.id.im_chat_loading).getLayoutParams();
				y += moredataLL.getHeight() + param.topMargin + param.bottomMargin;
			}

		}
		return y;
	}

	public void addMsg(Msg msg)
	{
		// Appends only; the picture and voice indexes and the adapter are not updated here.
		allMsgs.add(msg);
	}

	public void showSoftInputFromWindow()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Forces the keyboard onto the input field only when a view has focus and the input method
		// is active.
		if (getCurrentFocus() != null && imm.isActive() && inputMessage != null)
		{
			imm.showSoftInput(inputMessage, InputMethodManager.SHOW_FORCED);
		}
	}

	public void hideSoftInputFromWindow()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null && imm.isActive())
		{
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/** 监听键盘弹出与收起 **/
	private ResizeLayout.OnResizeListener resizeListener = new ResizeLayout.OnResizeListener()
	{
		@Override
		public void OnResize(int w, int h, int oldw, int oldh)
		{
			// A zero old size means the first layout pass, which must not be taken as the keyboard
			// opening.
			if (oldw == 0 || oldh == 0)
			{
				return;
			}
			// 弹出键盘，计算高度
			if (h < oldh)
			{
				reCountListHeight();
				// The drop in height is taken as the keyboard height. Example: 1800 to 1100 gives
				// 700 px for the emoji panel.
				keyboardHeight = oldh - h;
				setbiaoqingViewHeight(keyboardHeight);
				// 滑到列表底端
				chatListView.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Posted, so the scroll to the last item runs after the list has been laid
						// out at its new height.
						chatListView.smoothScrollToPositionFromTop(viewAdapter.getCount() - 1, 0);
					}
				});
			}
			else
			{
				reCountListHeight();
			}
		}
	};

	private void reCountListHeight()
	{
	}

	private void setbiaoqingViewHeight(int keyboardHeight)
	{
		ViewGroup.LayoutParams biaoqingParams = biaoqingView.getView().getLayoutParams();
		// Reads the field rather than the argument; both hold the same value at the only call
		// shown.
		biaoqingParams.height = this.keyboardHeight;
		biaoqingView.getView().setLayoutParams(biaoqingParams);
	}

	@Override
	public void onBackPressed()
	{
		// Back first closes an open emoji panel and only leaves the screen when the panel is
		// already hidden.
		if (biaoqingView.getView().getVisibility() == View.VISIBLE)
		{
			biaoqingView.getView().setVisibility(View.GONE);

		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onDataChange(Msg msg)
	{
		viewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPressedVoiceButton(int maxAmplitude)
	{
		Message message = handler.obtainMessage();
		message.what = 1;

		// Turns the amplitude into a rough level: divide by 600, then take 20·log10 of quotients
		// above 1, else 0. Example: 36000/600 = 60 and 20·log10(60) ≈ 35.6, which truncates to 35
		// and selects image 4.
		int db = maxAmplitude / 600;
		if (db > 1)
		{
			db = (int) (20 * Math.log10(db));
		}
		else
		{
			db = 0;
		}
		message.arg1 = db;
		message.sendToTarget();
	}

	@Override
	public void onReleasedVoiceButton()
	{
		Message message = handler.obtainMessage();
		// Code 2 is the handler branch that hides the volume dialog.
		message.what = 2;
		message.sendToTarget();
	}

	@Override
	public void onEmojiconBackspaceClicked(View v)
	{
		// Both emoji callbacks edit inputMessage through the library's static helpers.
		EmojiconsFragment.backspace(inputMessage);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon)
	{
		EmojiconsFragment.input(inputMessage, emojicon);
	}

	/**
	 * Paired with unregisterReceiver in onPause; the receivers run on the main thread, so they can
	 * change allMsgs and the views directly.
	 */
	void registerReceiver()
	{
		if (msgUpdateReceiver == null)
		{
			msgUpdateReceiver = new MsgUpdateReceiver();
		}
		if (voiceStatusReceiver == null)
		{
			voiceStatusReceiver = new VoicePlayStatusReceiver();
		}
		registerReceiver(msgUpdateReceiver, getMsgUpdateIntentFilter());
		registerReceiver(voiceStatusReceiver, getVoiceStatusIntentFilter());
	}

	void unregisterReceiver()
	{
		if (msgUpdateReceiver != null)
		{
			unregisterReceiver(msgUpdateReceiver);
		}
		if (voiceStatusReceiver != null)
		{
			unregisterReceiver(voiceStatusReceiver);
		}
	}

	/**
	 * A count of 1 merges the one message; any other count, including a missing one (-1), reloads
	 * the whole list from the database. Types 1 and 7 merge only messages for the open peer or
	 * group. Types 5 and 8 close the screen when the friendship or the group membership is gone.
	 */
	class MsgUpdateReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// check it's the right msg
			Msg msg = (Msg) intent.getSerializableExtra("MSG");
			int count = intent.getIntExtra("count", -1);
			if (msg != null)
			{
				if (count == 1)
				{
					switch (msg.getMessageType())
					{
					case 1:
						if (msg.getFromId() == getFriendId() || msg.getToId() == getFriendId())
						{
							// contains and indexOf use Msg.equals, so an equal message is replaced
							// at its old index rather than added twice.
							if (allMsgs.contains(msg))
							{
								int index = allMsgs.indexOf(msg);
								allMsgs.remove(index);
								allMsgs.add(index, msg);
							}
							else
							{
								allMsgs.add(msg);
							}
						}
						break;
					case 7:
						if (msg.getGroupId() == getFriendId())
						{
							if (allMsgs.contains(msg))
							{
								int index = allMsgs.indexOf(msg);
								allMsgs.remove(index);
								allMsgs.add(index, msg);
							}
							else
							{
								allMsgs.add(msg);
							}
						}
						break;
					case 5:
						// 如果当前聊天的朋友不是朋友了，这里删除对方时，退出聊天界面
						if (!FriendsHelp.getInstance(ChatActivity.this).isFriend(friendId))
						{
							Toast.makeText(getApplicationContext(), "抱歉，对方已把你删除", Toast.LENGTH_LONG)
									.show();
							finish();
						}
						break;
					case 8:
						// 你已经退出群
						if (!GroupsHelp.getInstance(getApplicationContext()).contain(
								msg.getGroupId()))
						{
							Toast.makeText(getApplicationContext(), "抱歉，你被移出该群", Toast.LENGTH_LONG)
									.show();
							finish();
						}
						break;
					default:
						break;
					}
					// Adds the received message's picture URL or voice file to the indexes after
					// the list is changed.
					filledData(msg);
				}
				// 重新从本地数据库加载全部消息
				else
				{
					initRecentContact();
				}

				// Scrolls to the end only when the received message sits last in the list, so
				// replacing an older message does not move the view.
				if (allMsgs.indexOf(msg) == (allMsgs.size() - 1))
				{
					chatListView.post(new Runnable()
					{
						@Override
						public void run()
						{
							chatListView.setSelectionFromTop(viewAdapter.getCount() - 1, 0);
						}
					});
				}
			}
			// Refreshes even when the broadcast carried no message.
			viewAdapter.notifyDataSetChanged();
		}
	}

	class VoicePlayStatusReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// check it's the right msg
			String voiceurl = intent.getStringExtra("playedSource");
			int status = intent.getIntExtra("playStatus", -1);
			// Acts on status 5 only, for a path found in voiceMsgMap; it marks the message
			// listened and saves it, and already listened messages start no further playback.
			if (voiceurl != null && !voiceurl.equals("")
					&& status == 5
					&& voiceMsgMap.containsKey(voiceurl))
			{
				int index = voiceMsgMap.get(voiceurl);
				Msg msg = voiceMsgList.get(index);
				if (msg != null && !msg.isListened())
				{
					msg.setListened(true);
					MessagesDB.getInstance(ChatActivity.this, msg).saveMsg(msg);
					// 播完自动播下一条
					for (int s = index; s < voiceMsgList.size() - 1; s++)
					{
						// Scans forward from the clip just played and plays the first unheard one.
						// Example: voice indexes 0 to 3, finishing 1 with 2 already heard plays 3.
						// The return skips the adapter refresh.
						Msg nextMsg = voiceMsgList.get(s + 1);
						if (!nextMsg.isListened())
						{
							VoiceChatUtil.getInstance(ChatActivity.this).startPlaying(
									VoiceChatUtil.getInstance(ChatActivity.this)
											.getVoiceFileLocal(nextMsg).getPath());
							return;
						}
					}
				}
			}
			if (viewAdapter != null)
			{
				viewAdapter.notifyDataSetChanged();
			}
		}
	}

	private IntentFilter getMsgUpdateIntentFilter()
	{
		// Built once and reused by every registration.
		if (msgUpdateIntentFilter == null)
		{
			msgUpdateIntentFilter = new IntentFilter();
			msgUpdateIntentFilter.addAction("com.bravinix.imu.im.chat.msg.action");
		}
		return msgUpdateIntentFilter;
	}

	private IntentFilter getVoiceStatusIntentFilter()
	{
		if (voiceStatusIntentFilter == null)
		{
			voiceStatusIntentFilter = new IntentFilter();
			voiceStatusIntentFilter.addAction("com.bravinix.imu.im.media.voice.action");
		}
		return voiceStatusIntentFilter;
	}

	public static class SPReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// No chat type is copied into the new intent, so onCreate falls back to 1;
			// FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a receiver context,
			// not an activity.
			if (intent.getAction().equals("com.bravinix.imu.im.chat.sp.action"))
			{
				Intent intent1 = new Intent(context, ChatActivity.class);
				intent1.putExtra(FRIEND_ID, intent.getLongExtra(FRIEND_ID, -1));
				intent1.putExtra(FRIEND_NAME, intent.getStringExtra(FRIEND_NAME));
				intent1.putExtra(MY_ID, intent.getLongExtra(MY_ID, -1));
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.getApplicationContext().startActivity(intent1);
			}
		}
	}

}
