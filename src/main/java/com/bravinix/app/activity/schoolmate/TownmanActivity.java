/*
 * Lists users returned by NearbyPeopleRequest.getTownman for the type value TOWNMAN in a
 * pull-to-refresh view, and opens the tapped user's profile. initVar links the list, the adapter
 * and a TownmanParser holder. getData shows a loading view and asks the server, and its callbacks
 * refill that holder or put up a tap-to-retry view. onCreate runs setup, then the first fetch,
 * then the listeners, and each pull runs getData again.
 */
package com.bravinix.app.activity.schoolmate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ReturnActivity;
import com.bravinix.app.activity.setting.OtherPersonalData_OthersShow;
import com.bravinix.app.adapter.TownmanAdapter;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.bravinix.app.listener.ImageLoaderOnScrollListener;
import com.bravinix.app.net.NearbyPeopleRequest;
import com.bravinix.app.parser.TownmanParser;
import com.bravinix.app.utils.EmptyViewUtil;

/**
 * This activity is used to show the old townman information...
 * 
 */
public class TownmanActivity extends ReturnActivity implements OnItemClickListener {
	
	private static final boolean FIRST_TIME = true;
	/**
	 * Type argument given to getTownman to select this list; MidSchoolMateActivity passes 2 for
	 * its own.
	 */
	private static final int TOWNMAN = 1;
	
	/**
	 * The adapter...
	 */
	private TownmanAdapter adapter;
	/**
	 * Holds the loaded user list...
	 */
	private TownmanParser data;
	/**
	 * The listview which displays the old townman information...
	 */
	private PullToRefreshListView listView;
	
	/**
	 * Initialize some variables...
	 */
	private void initVar() {
		data = new TownmanParser();
		listView = (PullToRefreshListView) findViewById(R.id.nearby);
		listView.setMode(Mode.PULL_FROM_START);
		// Shares data with the adapter, so the list reflects data.users once notifyDataSetChanged
		// is called.
		adapter = new TownmanAdapter(this, data);
		listView.setOnScrollListener(new ImageLoaderOnScrollListener(adapter));
		listView.setAdapter(adapter);
	}
	
	/**
	 * Get old townman's information...
	 */
	private void getData() {
		EmptyViewUtil.addEmptyView(this, listView, R.id.loading, "正在加载中...", null);
		NearbyPeopleRequest.getTownman(TOWNMAN, new Listener<TownmanParser>() {
			
			@Override
			public void onResponse(TownmanParser response) {
				if (response.isSucceed()) {
					// A null or empty list shows the "no fellow townsmen yet" view but still
					// clears data.users below, so stale rows are removed too.
					if (response.users == null || response.users.isEmpty()) {
						EmptyViewUtil.changeEmptyView(listView, R.id.empty_data, "暂时没有老乡信息，\n敬请期待",
								null);
					}
					data.users.clear();
					// Guards addAll, which would fail on the null list accepted just above.
					if (response.users != null) {
						data.users.addAll(response.users);
					}
					adapter.notifyDataSetChanged();
				} else {
					EmptyViewUtil.changeEmptyView(listView, R.id.load_retry, "轻触屏幕重新加载",
							new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									getData();
								}
							});
				}
				// Ends the pull indicator whether the server reported success or failure.
				listView.onRefreshComplete();
			}
		}, new ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				EmptyViewUtil.changeEmptyView(listView, R.id.load_retry, "轻触屏幕重新加载",
						new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								getData();
							}
						});
				// After a network error the refresh indicator is also ended, and the retry view's
				// tap calls getData again.
				listView.onRefreshComplete();
			}
		});
	}
	
	/**
	 * Set listener...
	 */
	private void setListener() {
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_townman_lv);
		setTitle("老乡");
		initVar();
		// Comes after initVar because the callbacks touch listView, data and adapter; attaching
		// listeners afterwards is fine since the reply is asynchronous.
		getData();
		setListener();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, OtherPersonalData_OthersShow.class);
		// The list's positions are one ahead of data.users, so position 1 maps to index 0; the
		// user id is sent as a string extra named userId.
		intent.putExtra("userId", String.valueOf(data.users.get(position - 1).userId));
		startActivity(intent);
	}
	
}
