/*
 * The lookup in filter starts in onCreate before initView runs, and its success callback refreshes
 * adater, so the adapter has to exist by the time a reply arrives. The groups list is shared by
 * that callback, the adapter and the click listener, and is the only data the screen shows. A
 * server-side failure shows the server's message, and a transport error shows a generic refresh
 * message; neither changes the list.
 */
package com.bravinix.app.im.contact.myGroups;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ReturnActivity;
import com.bravinix.app.backGroundService.androidpn.model.Group;
import com.bravinix.app.backGroundService.androidpn.model.GroupInfo;
import com.bravinix.app.im.common.ImNet;
import com.bravinix.app.net.ImuResponse;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.view.MyNetworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Search screen that reads its query from the SEARCH_CONTENT extra: the group with that number
 * (ImNet.queryGroupInfo). A row opens GroupInfoActivity, where the group can be joined.
 */
public class SearchResaultActivity extends ReturnActivity {
	/**
	 * Key under which the launching screen puts the search text.
	 */
	public static String SEARCH_CONTENT = "searchContent" ;
	
	private ListView listView ;
	
	private String  searchContent ;

	/**
	 * Starts empty, so the list is blank until a reply; after a success it holds exactly one
	 * group.
	 */
	private List<Group> groups = new ArrayList<Group>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_search_result) ;
		
		
		// Read before filter is called, because filter trims this value.
		searchContent = getIntent().getStringExtra(SEARCH_CONTENT) ;
		
		setTitle("搜索列表");
		
		filter() ;
		
		initView() ;
	}
	

	private void initView(){
		listView = (ListView) findViewById(R.id.im_search_result_lv) ;
		adater = new SearchResaultAdater();
		listView.setAdapter(adater);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SearchResaultActivity.this, GroupInfoActivity.class);
				// The group id travels as a String extra under the "friendId" key, for example id
				// 88 becomes "88".
				intent.putExtra("friendId", "" + groups.get(position).getId());
				startActivity(intent);
			}
		});
	}
	
	private void filter(){
		// Trimmed so that input such as " 1234 " is sent as "1234".
		ImNet.queryGroupInfo(searchContent.trim(), new ImuResponse<GroupInfo>(this) {
			@Override
			public void onImuResponseSuccess(GroupInfo info) {
				// Clearing first keeps the list to the one group just returned, even if the
				// callback fires again.
				groups.clear();
				groups.add(info.getGroup());
				adater.notifyDataSetChanged();
			}

			@Override
			public void onImuResponseFail(GroupInfo info) {
				// info.info holds the message shown for a non-success reply; the list keeps its
				// previous contents.
				Toast.makeText(SearchResaultActivity.this, info.info, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponseFinally() {
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network-level errors show the fixed refresh_fail string instead of a server
				// message.
				Toast.makeText(SearchResaultActivity.this, R.string.refresh_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	/**
	 * Assigned in initView; filter's success callback depends on it being set.
	 */
	private SearchResaultAdater adater ; 
	
	/**
	 * One row per group found: its picture and name.
	 */
	class  SearchResaultAdater extends BaseAdapter{
		
		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Object getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only the inflated row is reused; child views are looked up again on every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchResaultActivity.this).inflate(R.layout.im_common_item, null);
			}
			MyNetworkImageView head = (MyNetworkImageView) convertView.findViewById(R.id.im_common_head);
			head.setShape(2);
			// The group default image is used both while no picture is set and when loading fails.
			head.setDefaultImageResId(R.drawable.im_group_avatar_default);
			head.setErrorImageResId(R.drawable.im_group_avatar_default);
			head.setImageUrl(NetImg.addDomain(groups.get(position).getGroupPic()));
			((TextView) convertView.findViewById(R.id.im_common_title)).setText(groups.get(position).getGroupName());
			return convertView;
		}
		
		
	}
	
	
}
