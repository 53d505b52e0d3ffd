/*
 * Shows the members of one group in a grid, each cell with an avatar and a shortened name, and
 * opens that member's profile screen on tap. onCreate reads the group id from the GROUP_ID extra,
 * then initView loads the member list once from GroupInfoHelp. The inner adapter reads the
 * activity's memberList field directly, and the click listener indexes that same list by grid
 * position, so both see the same data.
 */
package com.bravinix.app.im.contact.myGroups;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ReturnActivity;
import com.bravinix.app.activity.setting.OtherPersonalData_OthersShow;
import com.bravinix.app.backGroundService.androidpn.model.GroupMember;
import com.bravinix.app.backGroundService.androidpn.utils.GroupInfoHelp;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.view.MyNetworkImageView;

import java.util.List;

public class GroupMembersActivity extends ReturnActivity {
	public final static String GROUP_ID = "groupId";

	private GridView gridView ;
	long groupId ;
	
	List<GroupMember> memberList ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_gridlayout);
		setTitle("群聊成员列表");
		
		// The default of -1 is what the extra yields when the caller did not put it.
		groupId = getIntent().getLongExtra(GROUP_ID, -1) ;
		
		if(groupId == -1){
			finish();
		}
		
		initView();
	}
	
	private GroupMembersAdapter adapter ;
	
	private void initView() {
		// Loaded once; the adapter and click listener read this field rather than a copy, so
		// replacing it changes what both see.
		memberList = GroupInfoHelp.getInstance(this, groupId).getMemberList() ;
		
		gridView = (GridView) findViewById(R.id.im_gridview);
		
		adapter = new GroupMembersAdapter(this);
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(GroupMembersActivity.this,
						OtherPersonalData_OthersShow.class);
				// The numeric user id is put as a String extra, for example 1024 becomes "1024",
				// so it has to be read back as a String.
				intent.putExtra("userId", memberList.get(position).getUserId() + "");
				GroupMembersActivity.this.startActivity(intent);
			}
		});
		
		
	}
	
	// 查看群成员adapter
	public class GroupMembersAdapter extends BaseAdapter {
		Context mContext;

		public GroupMembersAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return memberList.size();
		}

		@Override
		public Object getItem(int position) {
			return memberList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids; no stable per-member id is exposed.
			return position;
		}

		/**
		 * Caches the two child views so a recycled cell is rebound without calling findViewById
		 * again.
		 */
		final class ViewHolder {
			MyNetworkImageView head;
			TextView name;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) { // 主要就是添加数据

			 GroupMember item = memberList.get(position);
			
			ViewHolder viewHolder;

			// A new cell is inflated once and its holder stored in the tag; a recycled cell takes
			// its holder back from the tag.
			if (view == null) { // 按着布局文件选择填充view的类型
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.im_common_grid_item, null);
				viewHolder.head = (MyNetworkImageView) view
						.findViewById(R.id.im_commonItem_image);
				viewHolder.name = (TextView) view
						.findViewById(R.id.im_commonItem_name);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			viewHolder.head.setShape(2);
			// Placeholders are set on every bind, including recycled cells; the default and error
			// image are the same avatar.
			viewHolder.head
					.setDefaultImageResId(R.drawable.im_avatar_default);
			viewHolder.head.setErrorImageResId(R.drawable.im_avatar_default);

			viewHolder.head.setImageUrl(NetImg.addDomain(item.getAvatar()));

			// Spaces are removed before counting, so "Li Xiao Ming" becomes "LiXiaoMing" (10
			// chars) and is shown as "LiX..."; names of 3 chars or fewer are shown whole.
			String name = item.getName().replace(" ", "") ;
			if (name.length() > 3)
				name = name.substring(0, 3) + "...";
			viewHolder.name.setText(name);

			return view;
		}
	}
	
	
}
