package com.bravinix.app.im.news;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravinix.app.activity.ImuMainActivity;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.mateGroups.MyMsgs;
import com.bravinix.app.activity.other.ImuFragment;
import com.bravinix.app.backGroundService.androidpn.model.Friendship;
import com.bravinix.app.backGroundService.androidpn.model.Group;
import com.bravinix.app.backGroundService.androidpn.utils.FriendsHelp;
import com.bravinix.app.backGroundService.androidpn.utils.GroupsHelp;
import com.bravinix.app.backGroundService.androidpn.utils.TimeUtil;
import com.bravinix.app.data.Service;
import com.bravinix.app.im.chat.ChatActivity;
import com.bravinix.app.im.common.ImNet;
import com.bravinix.app.im.contact.addFriend.AddFriendActivity;
import com.bravinix.app.im.db.MessagesDB;
import com.bravinix.app.im.db.NewsDB;
import com.bravinix.app.im.serviceAccounts.ServiceAccountsActivity;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.view.MyNetworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息页（主页第二个标签）：每个会话一行，按最近消息排列。
 * <p>
 * The first rows are the notice sources that have something (IMU, school and third-party service
 * accounts, circle notices), followed by the chats from NewsDB (friends, friend requests, groups),
 * 30 more each time the list is scrolled to its end. Each row shows its unread count, and the sum
 * goes to the tab badge through ImuMainActivity.showMsg. The rows are rebuilt on every resume and
 * on every message broadcast.
 */
public class NewsFragment extends ImuFragment implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {

	private static final String MSG_ACTION = "com.bravinix.imu.im.chat.msg.action";
	/**
	 * Rows per NewsDB.getFriendChats page.
	 */
	private static final int PAGE_SIZE = 30;
	/**
	 * The notice sources shown above the chats, with their titles.
	 */
	private static final int[] NOTICE_TYPES = { 2, 3, 4, 6 };
	private static final String[] NOTICE_TITLES = { "IMU", "校园服务号", "第三方服务号", "圈子消息" };

	private ImuMainActivity mainActivity;
	private ListView listView;
	private TextView emptyView;
	private NewsAdapter adapter;
	private final List<Row> rows = new ArrayList<Row>();
	/**
	 * Chat pages loaded so far, and whether the last one was full (so another may follow).
	 */
	private int pages;
	private boolean morePages;
	private BroadcastReceiver msgUpdateReceiver;
	/**
	 * Friends, groups and service accounts are fetched once per login.
	 */
	private boolean contactsRequested;

	public NewsFragment() {
		super();
	}

	public NewsFragment(ImuMainActivity mainActivity) {
		super();
		this.mainActivity = mainActivity;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof ImuMainActivity) {
			mainActivity = (ImuMainActivity) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_news, container, false);
		listView = (ListView) rootView.findViewById(R.id.im_news_lv);
		emptyView = (TextView) rootView.findViewById(R.id.im_news_empty);
		adapter = new NewsAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		return rootView;
	}

	@Override
	protected void onStatusChange(Status fromStatus, Status toStatus) {
		switch (toStatus) {
		case NO_LOGIN:
			contactsRequested = false;
			rows.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			showBadge(0);
			break;
		case VISIBLE:
		case INVISIBLE:
			// The rows come from the local tables, so they are built at once even while another
			// tab is showing; the badge needs them.
			if (!contactsRequested && getActivity() != null) {
				contactsRequested = true;
				ImNet.getInstance(getActivity().getApplicationContext()).requestContacts();
			}
			reload();
			loadFinish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (msgUpdateReceiver == null) {
			msgUpdateReceiver = new MsgUpdateReceiver();
		}
		getActivity().registerReceiver(msgUpdateReceiver, new IntentFilter(MSG_ACTION));
		if (Service.getInstance().isLanding()) {
			reload();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (msgUpdateReceiver != null) {
			getActivity().unregisterReceiver(msgUpdateReceiver);
		}
	}

	/**
	 * Rebuilds the rows from the tables: the notice sources, then as many chat pages as were
	 * shown before. Then the badge is updated.
	 */
	private void reload() {
		if (getActivity() == null || adapter == null || !Service.getInstance().isLanding()) {
			return;
		}
		Context context = getActivity();
		rows.clear();
		NewsDB newsDB = NewsDB.getInstance(context);
		for (int i = 0; i < NOTICE_TYPES.length; i++) {
			NewData last = newsDB.getLastNotificationByType(NOTICE_TYPES[i]);
			if (last != null) {
				rows.add(new Row(last, NOTICE_TITLES[i], noticeUnread(context, NOTICE_TYPES[i])));
			}
		}
		int wanted = Math.max(pages, 1);
		pages = 0;
		morePages = true;
		while (pages < wanted && morePages) {
			addChatPage(context);
		}
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);

		int total = 0;
		for (Row row : rows) {
			total += row.unread;
		}
		showBadge(total);
	}

	/**
	 * Appends the next page of chat rows.
	 */
	private void addChatPage(Context context) {
		List<NewData> chats = NewsDB.getInstance(context).getFriendChats(pages);
		pages++;
		morePages = chats != null && chats.size() == PAGE_SIZE;
		if (chats == null) {
			return;
		}
		for (NewData news : chats) {
			rows.add(new Row(news, chatTitle(context, news), chatUnread(context, news)));
		}
	}

	/**
	 * Unread messages of a notice source: for service accounts the sum over every account of that
	 * kind, for circle notices the unread notices.
	 */
	private int noticeUnread(Context context, int messageType) {
		if (messageType == 6) {
			return NewsDB.getInstance(context).getCountNoReadedByType(6);
		}
		int count = 0;
		for (NewData news : NewsDB.getInstance(context).getNotificationByType(messageType, 0)) {
			count += MessagesDB.getInstanceChat(context, Service.imId).getCountNoReadedByID(otherId(news));
		}
		return count;
	}

	private int chatUnread(Context context, NewData news) {
		switch (news.getMessageType()) {
		case 1:
			return MessagesDB.getInstanceChat(context, Service.imId).getCountNoReadedByID(otherId(news));
		case 7:
			return MessagesDB.getInstanceGroupChat(context, Service.imId).getCountNoReadedByID(news.getGroupId());
		default:
			return 0;
		}
	}

	/**
	 * The group name for a group chat, else the friend's name, else the name in the message, else
	 * the id.
	 */
	private String chatTitle(Context context, NewData news) {
		if (news.getMessageType() == 7) {
			Group group = GroupsHelp.getInstance(context).getGroup(news.getGroupId());
			return group != null ? group.getName() : "群聊";
		}
		Friendship friendship = FriendsHelp.getInstance(context).getFriendship(otherId(news));
		if (friendship != null && friendship.getName() != null && !friendship.getName().equals("")) {
			return friendship.getName();
		}
		if (news.getFromId() != Service.imId && news.getFromName() != null && !news.getFromName().equals("")) {
			return news.getFromName();
		}
		return "" + otherId(news);
	}

	/**
	 * The other side of a one-to-one conversation.
	 */
	private static long otherId(NewData news) {
		return news.getFromId() == Service.imId ? news.getToId() : news.getFromId();
	}

	private void showBadge(int count) {
		if (mainActivity != null) {
			mainActivity.showMsg(count);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < 0 || position >= rows.size()) {
			return;
		}
		Row row = rows.get(position);
		NewData news = row.news;
		Intent intent;
		switch (news.getMessageType()) {
		case 1:
			intent = new Intent(getActivity(), ChatActivity.class);
			intent.putExtra(ChatActivity.FRIEND_ID, otherId(news));
			intent.putExtra(ChatActivity.CHAT_TYPE, 1);
			intent.putExtra(ChatActivity.FRIEND_NAME, row.title);
			break;
		case 7:
			intent = new Intent(getActivity(), ChatActivity.class);
			intent.putExtra(ChatActivity.FRIEND_ID, news.getGroupId());
			intent.putExtra(ChatActivity.CHAT_TYPE, 7);
			intent.putExtra(ChatActivity.FRIEND_NAME, row.title);
			break;
		case 2:
		case 3:
		case 4:
			intent = new Intent(getActivity(), ServiceAccountsActivity.class);
			intent.putExtra("Type", news.getMessageType());
			intent.putExtra("friendName", row.title);
			break;
		case 5:
			intent = new Intent(getActivity(), AddFriendActivity.class);
			break;
		case 6:
			NewsDB.getInstance(getActivity()).setAllReaded(6);
			intent = new Intent(getActivity(), MyMsgs.class);
			break;
		default:
			return;
		}
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// At the end of the list the next page of chats is added, if there may be one.
		if (scrollState == SCROLL_STATE_IDLE && morePages && getActivity() != null
				&& view.getLastVisiblePosition() >= rows.size() - 1) {
			addChatPage(getActivity());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private class MsgUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			reload();
		}
	}

	/**
	 * One list row: the latest message, the title to show and the unread count.
	 */
	private static class Row {
		final NewData news;
		final String title;
		final int unread;

		Row(NewData news, String title, int unread) {
			this.news = news;
			this.title = title;
			this.unread = unread;
		}
	}

	private class NewsAdapter extends BaseAdapter {
		private final Context mContext;

		NewsAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.im_common_item, null);
				holder = new ViewHolder();
				holder.head = (MyNetworkImageView) convertView.findViewById(R.id.im_common_head);
				holder.title = (TextView) convertView.findViewById(R.id.im_common_title);
				holder.content = (TextView) convertView.findViewById(R.id.im_common_content);
				holder.count = (TextView) convertView.findViewById(R.id.im_common_count);
				holder.time = (TextView) convertView.findViewById(R.id.im_common_time);
				holder.dot = (FrameLayout) convertView.findViewById(R.id.im_common_dot);
				holder.status = (Button) convertView.findViewById(R.id.im_show_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Row row = rows.get(position);
			NewData news = row.news;

			holder.head.setShape(MyNetworkImageView.SHAPE_CIRCLE);
			switch (news.getMessageType()) {
			case 2:
			case 3:
			case 4:
				setIcon(holder.head, R.drawable.im_add_service);
				break;
			case 6:
				setIcon(holder.head, R.drawable.im_news_quan);
				break;
			case 7: {
				Group group = GroupsHelp.getInstance(mContext).getGroup(news.getGroupId());
				holder.head.setDefaultImageResId(R.drawable.im_group_avatar_default);
				holder.head.setErrorImageResId(R.drawable.im_group_avatar_default);
				holder.head.setImageUrl(group != null ? NetImg.addDomain(group.getGroupPic()) : "");
				break;
			}
			default: {
				Friendship friendship = FriendsHelp.getInstance(mContext).getFriendship(otherId(news));
				holder.head.setDefaultImageResId(R.drawable.im_avatar_default);
				holder.head.setErrorImageResId(R.drawable.im_avatar_default);
				holder.head.setImageUrl(friendship != null ? NetImg.addDomain(friendship.getAvatar()) : "");
				break;
			}
			}

			holder.title.setText(row.title);
			String content;
			switch (news.getMessageType()) {
			case 2:
			case 3:
			case 4:
				// Service rows show the latest item's title, as the account list does.
				content = news.getTitle();
				break;
			case 5:
				content = "好友请求";
				break;
			default:
				content = news.getContent();
				break;
			}
			if (!news.isStatus()) {
				content = "[发送失败]" + (content != null ? content : "");
			}
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(content);

			if (news.getGmtCreated() != null) {
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(TimeUtil.getDescriptionTime(news.getGmtCreated()));
			} else {
				holder.time.setVisibility(View.GONE);
			}

			if (row.unread > 0) {
				holder.dot.setVisibility(View.VISIBLE);
				holder.count.setText(row.unread < 100 ? "" + row.unread : "99+");
			} else {
				holder.dot.setVisibility(View.GONE);
			}
			holder.status.setVisibility(View.GONE);
			return convertView;
		}
	}

	/**
	 * Shows a fixed icon through the placeholder, so that a recycled row's pending avatar load
	 * cannot replace it.
	 */
	private static void setIcon(MyNetworkImageView head, int resId) {
		head.setDefaultImageResId(resId);
		head.setErrorImageResId(resId);
		head.setImageUrl("");
	}

	static final class ViewHolder {
		MyNetworkImageView head;
		TextView title;
		TextView content;
		TextView count;
		TextView time;
		FrameLayout dot;
		Button status;
	}
}
