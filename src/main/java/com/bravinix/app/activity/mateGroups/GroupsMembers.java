/*
 * Shows a group's members in a grid built from three parallel lists (avatar, name, id) passed in
 * as intent extras, together with creator, unjoined and official flags. onCreate must run initVar
 * before initView and setListener, since both read the lists and the grid that initVar sets up.
 * When the current user's id is among the members and the group is not official, an empty trailing
 * entry is added and drawn as an "add" tile that opens AddMembers. Its result is spliced back in
 * before that tile. The creator can long-press another member to remove them through
 * MateGroupRequest, and each list change redraws the grid by calling initView again.
 */
package com.bravinix.app.activity.mateGroups;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ReturnActivity;
import com.bravinix.app.activity.setting.OtherPersonalData_OthersShow;
import com.bravinix.app.adapter.ImageLoaderAdapter;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.data.Service;
import com.bravinix.app.listener.ImageLoaderOnScrollListener;
import com.bravinix.app.net.MateGroupRequest;
import com.bravinix.app.parser.SuperParser;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.view.MyNetworkImageView;

import java.util.ArrayList;

/**
 * 圈子成员
 */
public class GroupsMembers extends ReturnActivity {
	/**
	 * Menu item id added in onCreateContextMenu and matched in onContextItemSelected.
	 */
	private static final int DELETE = 1;
	/**
	 * These keys are used in both directions: to read the extras at start, to fill the bundle sent
	 * to AddMembers, and to read the lists it returns.
	 */
	public static final String AVATAR = "avatar";
	public static final String NAME = "name";
	public static final String ID = "id";
	public static final String UNJOINED = "isUnjoined";
	public static final String ISCREATOR = "isCreator";
	public static final String ISOFFICAL = "isOffical";
	public static final String GROUP_ID = "groupId";

	GridView membersGV;
	/**
	 * The three lists are parallel: index i in each describes the same member, so every add or
	 * remove must touch all three at the same index.
	 */
	ArrayList<String> avaterList, nameList;
	ArrayList<String> idList;
	private String groupId;
	private boolean isCreator, isUnjoined, isOffical;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groups_members);
		setTitle("圈子成员");
		initVar();
		getData();
		initView();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化变量
	 */
	private void initVar() {
		membersGV = (GridView) findViewById(R.id.gv1);
		// A missing extra counts as unjoined, which keeps the add tile from being drawn.
		isUnjoined = this.getIntent().getBooleanExtra(UNJOINED, true);
		isCreator = this.getIntent().getBooleanExtra(ISCREATOR, false);
		isOffical = this.getIntent().getBooleanExtra(ISOFFICAL, false);
		avaterList = this.getIntent().getStringArrayListExtra(AVATAR);
		nameList = this.getIntent().getStringArrayListExtra(NAME);
		idList = this.getIntent().getStringArrayListExtra(ID);
		groupId = getIntent().getStringExtra(GROUP_ID);

		// 成员可添加新成员：末尾追加一个空的“添加”项
		if (idList.contains(String.valueOf(Service.getInstance().getImId()))
				&& !isOffical) {
			// The empty id is the marker the click handler tests for. idList must arrive non-null
			// because contains is called on it.
			avaterList.add("");
			nameList.add("");
			idList.add("");
		}
	}

	private void getData() {

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// A new adapter is built on every call, so calling initView again after the lists change
		// is what refreshes the grid.
		GroupsMembersAdapter adapter = new GroupsMembersAdapter();
		membersGV.setOnScrollListener(new ImageLoaderOnScrollListener(adapter));
		membersGV.setAdapter(adapter);
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		registerForContextMenu(membersGV);
		membersGV
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Only the trailing placeholder has an empty id, so this test picks out
						// the add tile; any other cell opens that member's profile.
						if (position == idList.size() - 1
								&& idList.get(position).equals("")) {
							Intent i = new Intent(GroupsMembers.this,
									AddMembers.class);
							Bundle b = new Bundle();
							// The live list objects go to AddMembers under the "Bundle" extra.
							b.putStringArrayList(AVATAR, avaterList);
							b.putStringArrayList(NAME, nameList);
							b.putStringArrayList(ID, idList);
							b.putString(GROUP_ID, groupId);
							i.putExtra("Bundle", b);
							// Request code 1 is the one onActivityResult checks.
							startActivityForResult(i, 1);
						} else {
							Intent i = new Intent(GroupsMembers.this,
									OtherPersonalData_OthersShow.class);
							i.putExtra("userId", idList.get(position));
							startActivity(i);
						}
					}
				});
	}

	/**
	 * 长按菜单
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		long id = info.id;
		// The adapter's getItemId returns the position, so info.id is the list index. For example,
		// with 5 entries, index 4 (the last) gets no menu, whether it is the add tile or a member.
		if (isCreator && (int) id != idList.size() - 1 && !isOffical) {
			// 如果不是自己
			long uid = Long.parseLong(idList.get((int) id));
			if (uid != Service.getInstance().getImId() && !String.valueOf(uid).equals("")) {
				menu.add(0, DELETE, 0, "移除");
				super.onCreateContextMenu(menu, v, menuInfo);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case DELETE:
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			int id = (int) info.id;
			// info.id is the position, so it indexes the parallel lists directly.
			removeMember(groupId, idList.get(id));
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * 删除圈子成员
	 */
	private void removeMember(String groupId, final String uid) {
		Toast.makeText(this, "正在移除圈子成员...", Toast.LENGTH_LONG).show();
		MateGroupRequest.deleteMembers(String.valueOf(groupId),
				String.valueOf(uid),
				new Response.Listener<SuperParser>() {
					@Override
					public void onResponse(SuperParser superParser) {
						Toast.makeText(GroupsMembers.this, superParser.getInfo(),
								Toast.LENGTH_LONG).show();
						if (superParser.isSucceed()) {
							// indexOf returns the first matching index, and that same index is
							// removed from all three lists to keep them aligned.
							int index = idList.indexOf(uid);
							idList.remove(index);
							avaterList.remove(index);
							nameList.remove(index);
							initView();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// On a network error the lists are left unchanged.
						Toast.makeText(GroupsMembers.this, R.string.refresh_fail,
								Toast.LENGTH_LONG).show();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// Inserting at size() - 1 keeps the trailing entry last. For example, [a, b, ""] plus
			// [c] gives [a, b, c, ""].
			avaterList.addAll(avaterList.size() - 1,
					data.getStringArrayListExtra(AVATAR));
			nameList.addAll(nameList.size() - 1,
					data.getStringArrayListExtra(NAME));
			idList.addAll(idList.size() - 1,
					data.getStringArrayListExtra(ID));
			initView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	static class ViewHolder {
		MyNetworkImageView avatarIV;
		TextView nameTV;
	}

	private class GroupsMembersAdapter extends ImageLoaderAdapter {
		@Override
		public int getCount() {
			return idList.size();
		}

		@Override
		public Object getItem(int position) {
			return idList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returning the position as the id is what lets the context-menu code use info.id as a
			// list index.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder vh = new ViewHolder();
			// The holder is stored as the view's tag, so a recycled convertView reuses its
			// looked-up children instead of searching again.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.activity_groups_members_list, null);
				vh.avatarIV = (MyNetworkImageView) convertView
						.findViewById(R.id.iv1);
				vh.nameTV = (TextView) convertView.findViewById(R.id.tv1);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.avatarIV.setShape(2);
			vh.avatarIV.setIsAvatar(true);
			// The last cell becomes the add tile only when the group is neither official nor
			// unjoined. Otherwise it is drawn as an ordinary member.
			if (position == nameList.size() - 1 && !isOffical && !isUnjoined) {
				vh.avatarIV.setDefaultImageResId(R.drawable.add_members);
				vh.avatarIV.setErrorImageResId(R.drawable.add_members);
				vh.avatarIV.setImageUrl("");
				vh.nameTV.setText("添加");
			} else {
				vh.avatarIV.setDefaultImageResId(R.drawable.im_avatar_default);
				vh.avatarIV.setErrorImageResId(R.drawable.im_avatar_default);
				// When isLoadImages() is false the URL is set empty, so no network image is
				// requested and the default avatar resource is the one set.
				if (isLoadImages()) {
					vh.avatarIV.setImageUrl(NetImg.addDomain(avaterList
							.get(position)));
				} else {
					vh.avatarIV.setImageUrl("");
				}
				vh.avatarIV.setQuality(58);
				vh.nameTV.setText(nameList.get(position));
			}
			return convertView;
		}
	}
}
