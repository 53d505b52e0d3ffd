/*
 * Shows the user's group chats in a list headed by a "new group" row, with a search box above it.
 * The list is filled from the local store through GroupsHelp on create and on every resume. A
 * network call then replaces that store with the server's groups, refreshes the list, and rewrites
 * each group's message setting from its isVoice flag. Tapping a group opens ChatActivity, the
 * header opens CreateGroupActivity, and the search button opens SearchResaultActivity. The
 * adapter, the list click handler and the network listener all read or refill the one shared
 * groupList.
 */
package com.bravinix.app.im.contact.myGroups;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ReturnActivity;
import com.bravinix.app.backGroundService.androidpn.model.Group;
import com.bravinix.app.backGroundService.androidpn.model.Groups;
import com.bravinix.app.backGroundService.androidpn.model.MsgSetting;
import com.bravinix.app.backGroundService.androidpn.utils.GroupsHelp;
import com.bravinix.app.backGroundService.androidpn.utils.MsgSettingHelp;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.data.Constants;
import com.bravinix.app.im.chat.ChatActivity;
import com.bravinix.app.im.common.ImNet;
import com.bravinix.app.net.ImuResponse;
import com.bravinix.app.utils.BitmapUtils;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.utils.setting.CircleBitmap;
import com.bravinix.app.view.MyNetworkImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddGroupActivity extends ReturnActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private RelativeLayout createGroupItem;// 创建新群组
	/**
	 * The same list object is cleared and refilled, never replaced, so the adapter always reads
	 * current contents once notifyDataSetChanged runs.
	 */
	private List<Group> groupList;// 群组列表
	private ImageView searchButton;// 查找按钮
	private EditText searchContent;// 查找内容
	private ListView listView;
	public AddGroupAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_add_group);
		// initData runs before initView so groupList exists when the adapter is built; adapter is
		// still null here, so no notify happens.
		initData();
		initView();
		// The sync starts only after initView because its success listener calls
		// adapter.notifyDataSetChanged.
		syncNet();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume makes a group added through GroupsHelp by CreateGroupActivity
		// appear on return; on first show this runs right after onCreate's load.
		initData();
	}

	private void initView() {
		setTitle("群聊");
		searchButton = (ImageView) findViewById(R.id.im_group_search_btn);
		searchContent = (EditText) findViewById(R.id.im_group_search_edt);
		listView = (ListView) findViewById(R.id.im_addgroup_lv);
		createGroupItem = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.im_common_item, null);
		createGroupItem.setBackgroundResource(R.drawable.im_item_background1);
		((MyNetworkImageView) createGroupItem.findViewById(R.id.im_common_head))
				.setImageResource(R.drawable.im_group_create);
		((EmojiconTextView) createGroupItem.findViewById(R.id.im_common_title))
				.setText("新建群聊");
		// The header is added before setAdapter, an order that older platform versions require.
		listView.addHeaderView(createGroupItem);

		adapter = new AddGroupAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		searchButton.setOnClickListener(this);
		createGroupItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddGroupActivity.this,
						CreateGroupActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initData() {
		if (groupList == null) {
			groupList = new ArrayList<Group>();
		}
		groupList.clear();
		groupList.addAll(GroupsHelp.getInstance(this).getGroupList());
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	private void syncNet() {
		ImNet.myGroupList(new MyGroupListener(this), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_group_search_btn:
			Intent intent = new Intent(this, SearchResaultActivity.class);
			// Empty or all-whitespace input is refused with a toast; otherwise the untrimmed text
			// is sent.
			if (!searchContent.getText().toString().trim().equals("")) {
				intent.putExtra(SearchResaultActivity.SEARCH_CONTENT,
						searchContent.getText().toString());
				startActivity(intent);
			} else {
				Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ChatActivity.class);
		// The position counts header rows, so with the one header, position 1 maps to groupList
		// index 0.
		intent.putExtra("friendId",
				groupList.get(position - listView.getHeaderViewsCount()).getId());
		// The same 7 is the type passed to MsgSettingHelp.getSetting in the sync listener.
		intent.putExtra("chatType", 7);
		startActivity(intent);
	}

	/**
	 * Even positions get background2 and odd ones background1; since the header uses background1,
	 * the first group at position 0 continues the alternation.
	 */
	public void setBackground(View v, int position) {
		if (position % 2 == 0) {
			v.setBackgroundResource(R.drawable.im_item_background2);
		} else {
			v.setBackgroundResource(R.drawable.im_item_background1);
		}
	}

	/**
	 * Composes the default avatar with the selection marker through CircleBitmap.getSelectedBitmap
	 * and writes the result as selected-sample.jpg under the avatar save path.
	 */
	void testbitmap() {
		Bitmap b1 = BitmapUtils.drawable2Bitmap(getResources().getDrawable(
				R.drawable.im_avatar_default));
		Bitmap b2 = BitmapUtils.drawable2Bitmap(getResources().getDrawable(
				R.drawable.im_common_selected));
		Bitmap b3 = CircleBitmap.getSelectedBitmap(b1, b2, 128, getResources()
				.getColor(R.color.blue_pressed), 4);
		BitmapUtils.saveBitmap2file(b3, new File(
				Constants.AVATAR_EXACTLY_SAVE_PATH_IN_SDCARD
						+ "/selected-sample.jpg"));
	}

	class MyGroupListener extends ImuResponse<Groups> {
		Context mContext;

		MyGroupListener(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		public void onImuResponseSuccess(Groups response) {
			// A null response or a null group list leaves both the store and the screen unchanged.
			if (response != null && response.getGroup() != null) {
				// delAll before addGroupList makes the store mirror the server, so groups dropped
				// there vanish locally; the screen is then reloaded from the store, not from the
				// response.
				GroupsHelp.getInstance(mContext).delAll();
				GroupsHelp.getInstance(mContext).addGroupList(
						response.getGroup());
				groupList.clear();
				groupList.addAll(GroupsHelp.getInstance(mContext)
						.getGroupList());
				adapter.notifyDataSetChanged();
				// All three flags follow isVoice together: 1 turns voice, vibrate and notification
				// on; any other value turns all three off.
				for (Group group : response.getGroup()) {
					MsgSetting msgSetting = MsgSettingHelp.getInstance(mContext)
							.getSetting(group.getId(), 7);
					if (group.getIsVoice() == 1) {
						MsgSettingHelp.getInstance(mContext).add(
								msgSetting.setVoice(true).setVibrate(true)
										.setNotification(true));
					} else {
						MsgSettingHelp.getInstance(mContext).add(
								msgSetting.setVoice(false).setVibrate(false)
										.setNotification(false));
					}
				}
			}
		}

		@Override
		public void onImuResponseFail(Groups response) {
		}

		@Override
		public void onResponseFinally() {
		}
	}

	public class AddGroupAdapter extends BaseAdapter {
		Context mContext;

		public AddGroupAdapter(Context context) {
			super();
			mContext = context;
		}

		@Override
		public int getCount() {
			// The count covers only groups; ListView adds the header row itself.
			return groupList.size();
		}

		@Override
		public Object getItem(int position) {
			return groupList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Group group = groupList.get(position);
			ViewHolder holder = null;
			// Views are recycled, and their child lookups are cached in a ViewHolder kept as the
			// view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.im_common_item, null);
				holder.head = (MyNetworkImageView) convertView
						.findViewById(R.id.im_common_head);
				holder.title = (TextView) convertView
						.findViewById(R.id.im_common_title);
				holder.content = (TextView) convertView
						.findViewById(R.id.im_common_content);
				holder.time = (TextView) convertView
						.findViewById(R.id.im_common_time);
				holder.noReadedCount = (TextView) convertView
						.findViewById(R.id.im_common_count);
				holder.dot = (FrameLayout) convertView
						.findViewById(R.id.im_common_dot);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Image settings are reapplied on every bind, so a recycled row shows the group
			// default while this group's picture loads or if it fails.
			holder.head.setShape(2);
			holder.head
					.setDefaultImageResId(R.drawable.im_group_avatar_default);
			holder.head.setErrorImageResId(R.drawable.im_group_avatar_default);
			holder.head.setImageUrl(NetImg.addDomain(group.getGroupPic()));
			holder.title.setText(group.getGroupName());
			setBackground(convertView, position);
			return convertView;
		}

		final class ViewHolder {
			MyNetworkImageView head;
			TextView title;
			TextView content;
			TextView time;
			TextView noReadedCount;
			FrameLayout dot;
		}
	}

}
