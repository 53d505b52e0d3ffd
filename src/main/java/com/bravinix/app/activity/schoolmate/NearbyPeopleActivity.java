/*
 * Gets the device position from a Baidu LocationClient, then fetches users near that position with
 * NearbyPeopleRequest.getNearbyPeople and lists them in a pull-to-refresh view whose rows open a
 * profile. The chain starts at getLocation, which shows a loading view and asks for a fix.
 * onReceiveLocation stores the latitude and longitude and calls getData, whose response fills the
 * NearbyPeopleParser holder shared with the adapter. Pull-to-refresh and each retry view go back
 * to getLocation, so every reload asks for a new position. The client starts in initVar and stops
 * in onDestroy.
 */
package com.bravinix.app.activity.schoolmate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ReturnActivity;
import com.bravinix.app.activity.setting.OtherPersonalData_OthersShow;
import com.bravinix.app.adapter.NearbyPeopleAdapter;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.bravinix.app.listener.ImageLoaderOnScrollListener;
import com.bravinix.app.net.NearbyPeopleRequest;
import com.bravinix.app.parser.NearbyPeopleParser;
import com.bravinix.app.utils.EmptyViewUtil;

public class NearbyPeopleActivity extends ReturnActivity implements OnItemClickListener, BDLocationListener {
	
	private NearbyPeopleAdapter adapter;
	private LocationClient client;
	/**
	 * The longitude and latitude get from location...
	 */
	private double latitude, longitude;
	private NearbyPeopleParser data;
	private PullToRefreshListView listView;
	
	private void initVar() {
		data = new NearbyPeopleParser();
		adapter = new NearbyPeopleAdapter(this, data);
		listView = (PullToRefreshListView) findViewById(R.id.nearby);
		listView.setMode(Mode.PULL_FROM_START);
		listView.setOnScrollListener(new ImageLoaderOnScrollListener(adapter));
		listView.setAdapter(adapter);
		client = new LocationClient(getApplicationContext());
		// This activity is registered as the location callback before the client starts, so every
		// fix, including the first, reaches onReceiveLocation.
		client.registerLocationListener(this);
		client.start();
	}
	
	private void getData() {
		EmptyViewUtil.editEmptyView(listView, R.id.loading, "正在加载中...");
		// Only onReceiveLocation calls getData, right after storing a fix that is not 0,0 in
		// longitude and latitude.
		NearbyPeopleRequest.getNearbyPeople(longitude, latitude, 1,
				new Listener<NearbyPeopleParser>() {
					
					@Override
					public void onResponse(NearbyPeopleParser response) {
						if (response.isSucceed()) {
							// An empty result here leaves data.users and the adapter as they were
							// and only shows the "no nearby schoolmates yet" view.
							if (response.users == null || response.users.isEmpty()) {
								EmptyViewUtil.changeEmptyView(listView, R.id.empty_data,
										"暂时没有附近校友信息，\n敬请期待", null);
							} else {
								data.users.clear();
								data.users.addAll(response.users);
								adapter.notifyDataSetChanged();
							}
						} else {
							EmptyViewUtil.changeEmptyView(listView, R.id.load_retry, "轻触屏幕重新加载",
									new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											// Retry goes back to getLocation rather than getData,
											// so a new fix is requested before the list is fetched
											// again.
											getLocation();
										}
									});
						}
						listView.onRefreshComplete();
					}
				}, new ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						EmptyViewUtil.changeEmptyView(listView, R.id.load_retry, "轻触屏幕重新加载",
								new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										getLocation();
									}
								});
						listView.onRefreshComplete();
					}
				});
	}
	
	private void getLocation() {
		EmptyViewUtil.addEmptyView(this, listView, R.id.loading, "正在获取地理位置...", null);
		client.requestLocation();
	}
	
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Requests coordinates in bd09ll form; these are the values later stored in latitude and
		// longitude and sent to the server.
		option.setCoorType("bd09ll");
		option.setPriority(2);
		client.setLocOption(option);
	}
	
	private void setListener() {
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getLocation();
			}
			
		});
	}
	
	private void retry(String title) {
		new AlertDialog.Builder(this).setTitle(title)
				.setPositiveButton("重试", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getLocation();
					}
				}).setNegativeButton("取消", null).show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_townman_lv);
		setTitle("附近校友");
		initVar();
		setLocationOption();
		// setLocationOption has to come after initVar, which creates the client it configures;
		// getLocation then requests the first fix.
		getLocation();
		setListener();
	}
	
	@Override
	protected void onDestroy() {
		// Stops the location client so no further fixes arrive for this activity, then detaches
		// the empty view from the list.
		client.stop();
		EmptyViewUtil.removeEmptyView(listView);
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, OtherPersonalData_OthersShow.class);
		// Positions are offset by one from data.users, so tapping position 1 opens the first
		// user's profile.
		intent.putExtra("userId", String.valueOf(data.users.get(position - 1).userId));
		startActivity(intent);
	}
	
	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		// A missing result or a fix of exactly 0,0 counts as failure. The retry view is shown, the
		// pull indicator is ended and getData is skipped, so the list keeps its old rows.
		if (bdLocation == null || (bdLocation.getLongitude() == 0 && bdLocation.getLatitude() == 0)) {
			Log.e("TAG", "获取地理位置失败");
			EmptyViewUtil.changeEmptyView(listView, R.id.load_retry, "轻触屏幕重新加载",
					new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							getLocation();
						}
					});
			listView.onRefreshComplete();
			return;
		}
		// Every location type, network or any other, takes the same branch, which stores the fix
		// and starts the fetch.
		switch (bdLocation.getLocType()) {
			case BDLocation.TypeNetWorkLocation:
			default:
				longitude = bdLocation.getLongitude();
				latitude = bdLocation.getLatitude();
				getData();
				break;
		}
	}
	
	@Override
	public void onReceivePoi(BDLocation poiLocation) {
	}
}
