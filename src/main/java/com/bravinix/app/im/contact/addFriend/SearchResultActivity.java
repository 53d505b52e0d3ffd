/*
 * Shows the users from a search result passed in the Intent, minus existing friends and the
 * signed-in user. onCreate must read the extra and run filter before initView, because the
 * adapter, the row click handler and the empty-page check all use the filtered users list. Tapping
 * a row opens that user's profile by userId.
 */
package com.bravinix.app.im.contact.addFriend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ReturnActivity;
import com.bravinix.app.activity.setting.OtherPersonalData_OthersShow;
import com.bravinix.app.backGroundService.androidpn.model.UserSearchResult;
import com.bravinix.app.backGroundService.androidpn.utils.FriendsHelp;
import com.bravinix.app.data.Service;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends ReturnActivity {

	UserSearchResult userSearchResult;
	ListView listView;
	SearchResultAdapter searchResultAdapter;
	List<UserSearchResult.User> users;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_search_result);
		this.setTitle("搜索列表");
		userSearchResult = (UserSearchResult) this.getIntent().getSerializableExtra("resultList");
		filter();
		initView();
	}
	private void initView() {
		listView = (ListView) this.findViewById(R.id.im_search_result_lv);
		searchResultAdapter = new SearchResultAdapter(this,users);
		listView.setAdapter(searchResultAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				Intent intent = new Intent(SearchResultActivity.this,
               			OtherPersonalData_OthersShow.class);
               	// Row positions index the filtered users list, the same list the adapter shows.
               	intent.putExtra("userId", users.get(position).getUserId()+"");
				startActivity(intent);
			}
		});
		// An empty filtered list switches to the empty-page message; this includes a search whose
		// hits were all friends or the user.
		if (users.size()==0) {
			inPage(2,"没有相关信息哦~");
		}
	}
	/**
	 * Builds a new list of each user who is neither a friend according to FriendsHelp nor the
	 * current IM id, keeping the search order.
	 */
	private void filter() {
		users = new ArrayList<>();
		for (int i = 0; i <userSearchResult.getUsers().size(); i++) {
			//过滤掉已是好友,过滤掉自己
			if (!FriendsHelp.getInstance(this).
					isFriend(userSearchResult.getUsers().get(i).getUserId()) && 
					userSearchResult.getUsers().get(i).getUserId()!=Service.getInstance().getImId()) {
				users.add(userSearchResult.getUsers().get(i));
			}
		}
		// Drops the reference to the source after copying; the adapter holds the filtered list, so
		// its rows stay.
		userSearchResult = null;
	}
}
