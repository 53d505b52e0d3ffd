/*
 * Lets the user search for other users, and lists friendship records with their status so that
 * pending ones can be confirmed. The search button sends the typed text through
 * ImNet.friendSearch. The result either opens one user's profile directly or goes to
 * SearchResultActivity. The list is backed by the activity field friendList, which the inner
 * adapter reads on every call, so onResume can load a new, reversed list and just notify the
 * adapter. Confirming a row calls ImNet.ConfirmAdd. On success it updates that record, the local
 * message store and FriendsHelp, then redraws.
 */
package com.bravinix.app.im.contact.addFriend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ReturnActivity;
import com.bravinix.app.activity.setting.OtherPersonalData_OthersShow;
import com.bravinix.app.backGroundService.androidpn.model.Friendship;
import com.bravinix.app.backGroundService.androidpn.model.UserSearchResult;
import com.bravinix.app.backGroundService.androidpn.utils.FriendsHelp;
import com.bravinix.app.backGroundService.androidpn.utils.TimeUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.im.common.ImNet;
import com.bravinix.app.im.db.NewsDB;
import com.bravinix.app.net.ImuResponse;
import com.bravinix.app.parser.SuperParser;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.view.MyNetworkImageView;

import java.util.Collections;
import java.util.List;

/**
 * 添加用户
 */
public class AddFriendActivity extends ReturnActivity implements
		View.OnClickListener {

	private EditText searchBarTxt;
	private ImageView searchBtn;
	private ListView listView;
	private int pageNo = 0;
	private Long friendId;
	/**
	 * Read through this field by the item click handler and by every adapter method, so
	 * reassigning it in onResume is enough for both to see the new list.
	 */
	private List<Friendship> friendList;
	AddFriendAdapter addFriendAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_searchuser);
		this.setTitle("新朋友");
		initView();
	}

	private void initView() {
		searchBarTxt = (EditText) this.findViewById(R.id.im_searchuser_txt);
		searchBtn = (ImageView) this.findViewById(R.id.im_searchuser_search);

		listView = (ListView) this.findViewById(R.id.im_searchuser_lv);

		// Loaded here so the adapter has a list before it is attached; onResume, which runs after
		// onCreate, loads it again and reverses it.
		friendList = FriendsHelp.getInstance(AddFriendActivity.this).getFriendsIgnoreSp();
		
		addFriendAdapter = new AddFriendAdapter(this);
		listView.setAdapter(addFriendAdapter);
		searchBtn.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				Intent intent = new Intent(AddFriendActivity.this,
               			OtherPersonalData_OthersShow.class);
               	// A row position indexes friendList directly because the adapter shows friendList
               	// in order; the id is sent as a String extra.
               	intent.putExtra("userId", friendList.get(position).getFriendId()+"");
				startActivity(intent);
			}
		});
	}
	@Override
	protected void onResume() {
		friendList = FriendsHelp.getInstance(AddFriendActivity.this).getFriendsIgnoreSp();
    	// Reverses the loaded list in place, so rows show the helper's order from last to first.
    	Collections.reverse(friendList);
		addFriendAdapter.notifyDataSetChanged();
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_searchuser_search:
			// A search runs only for non-empty text; with a blank box nothing is sent and the busy
			// state is not entered.
			if ((searchBarTxt.getText() != null) && !searchBarTxt.getText().toString().equals("")) {
				ImNet.friendSearch(
                		searchBarTxt.getText().toString(), 1, 20,
                        new FriendSearchListener(getApplicationContext()),

                        new Response.ErrorListener() {
                            public void onErrorResponse(VolleyError error) {
                                outBusy();
                                System.out.println("erro:");
                            }
                        });
				// The busy state is entered after the request is queued; the success, fail and
				// Volley error paths all call outBusy to leave it.
				inBusy();
			}
			break;
		default:
			break;
		}
	}
	private class FriendSearchListener extends ImuResponse<UserSearchResult>{

		public FriendSearchListener(Context context) {
			super(context);
		}

		@Override
		public void onImuResponseSuccess(UserSearchResult userSearchResult) {
			System.out.println("onResponse:"+userSearchResult);
            if (userSearchResult != null) {
                if (userSearchResult.getUsers() != null) {
                	//=1 直接跳转到找到的人的详细页面
					Intent intent;
                    // A null result or null user list opens nothing. Exactly one user skips the
                    // results screen and opens that profile without SearchResultActivity's
                    // friend/self filter. Zero users, or two or more, open SearchResultActivity,
                    // which filters them and shows an empty page when none are left.
                    if (userSearchResult.getUsers().size() == 1) {
						intent = new Intent(AddFriendActivity.this,OtherPersonalData_OthersShow.class);
                    	intent.putExtra("userId", userSearchResult.getUsers().get(0).getUserId()+"");
                    }else {
                    	intent = new Intent(AddFriendActivity.this, SearchResultActivity.class);
                    	// The whole result object travels as a Serializable extra and is read back
                    	// with getSerializableExtra under the same key.
                    	intent.putExtra("resultList", userSearchResult);
					}
                    startActivity(intent);
				}
			}
			outBusy();
		}

		@Override
		public void onImuResponseFail(UserSearchResult info) {
			// Shows the message carried in the failed result, then leaves the busy state.
			Toast.makeText(getApplicationContext(),info.info,Toast.LENGTH_LONG).show();
			outBusy();
		}

		@Override
		public void onResponseFinally() {

		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is checked, so the keyboard is hidden at most once per gesture before
		// the event goes on through the normal dispatch.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(event)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null && v != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(event);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(event)) {
			return true;
		}
		return onTouchEvent(event);
	}
	/**
	 * Returns true when the touch lies strictly inside the list's rectangle in window coordinates,
	 * from getLocationInWindow plus width and height. For example, a list at (0,200) sized
	 * 720x1000 matches y=500 but not y=200 or y=1200. A null list gives false.
	 */
	public  boolean isShouldHideInput(MotionEvent event) {
		View[] v = {listView};
		for (int i = 0; i < v.length; i++) {
			if (v[i] != null) {
				int[] leftTop = { 0, 0 };
				v[i].getLocationInWindow(leftTop);
				int left = leftTop[0];
				int top = leftTop[1];
				int bottom = top + v[i].getHeight();
				int right = left + v[i].getWidth();
				if (!(event.getX() > left && event.getX() < right
						&& event.getY() > top && event.getY() < bottom)) {
					continue;
				}else{
					// 点击在列表区域内，需要隐藏键盘
					return true;
				}
			}
			else
				continue;
		}
		return false;
	}
	/**
	 * Adapter over the outer friendList; when the context is a ReturnActivity it keeps that
	 * activity so confirm clicks can show and clear its busy state.
	 */
	public class AddFriendAdapter extends BaseAdapter{
		Context mContext;
		ReturnActivity returnActivity;
		/**
		 * A single value for the whole adapter, set on each confirm click and read by
		 * ConfirmAddListener when the request succeeds.
		 */
		int index;
		public AddFriendAdapter(Context context) {
			this.mContext = context;
			if (mContext instanceof ReturnActivity) {
				returnActivity = (ReturnActivity) mContext;
			}
		}

		@Override
		public int getCount() {
			return friendList.size();
		}

		@Override
		public Object getItem(int position) {
			return friendList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Friendship friendship = friendList.get(position);
            ViewHolder viewHolder;
            // Rows are recycled: a row is inflated only when convertView is null, with its views
            // cached in a ViewHolder tag. Every field is set again on each call so a reused row
            // keeps nothing from its previous item.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.im_common_item, null);
                viewHolder.head = (MyNetworkImageView) convertView.findViewById(R.id.im_common_head);
                viewHolder.title = (TextView) convertView.findViewById(R.id.im_common_title);
                viewHolder.content = (TextView) convertView.findViewById(R.id.im_common_content);
                viewHolder.noReadedCount = (TextView) convertView.findViewById(R.id.im_common_count);
                viewHolder.time = (TextView) convertView.findViewById(R.id.im_common_time);
                viewHolder.dot = (FrameLayout) convertView.findViewById(R.id.im_common_dot);
                viewHolder.showStatus = (Button)convertView.findViewById(R.id.im_show_status);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.head.setShape(2);
            viewHolder.head.setDefaultImageResId(R.drawable.im_avatar_default);
            viewHolder.head.setErrorImageResId(R.drawable.im_avatar_default);
            viewHolder.head.setImageUrl(NetImg.addDomain(friendship.getAvatar()));
            viewHolder.title.setText(friendship.getFriendName());
            viewHolder.content.setVisibility(View.GONE);
			// A record without a creation time gets empty text, so a recycled row doesn't keep
			// another record's date.
			if (friendship.getGmtCreated()!=null) {
				viewHolder.time.setText(TimeUtil.getStringFromTime(friendship.getGmtCreated(),
						"yyyy年MM月dd日 HH:mm"));
			} else {
				viewHolder.time.setText("");
			}
            viewHolder.dot.setVisibility(View.GONE);
			// Status 1 and 2 each show a fixed label on a transparent, non-clickable button.
			// Status 3 shows the add-button drawable and wires up the confirm request. Any other
			// value hides the button.
			switch (friendship.getFriendStatus()) {
				case 1:
					viewHolder.showStatus.setText("已添加");
					viewHolder.showStatus.setBackgroundResource(android.R.color.transparent);
					viewHolder.showStatus.setClickable(false);
					viewHolder.showStatus.setVisibility(View.VISIBLE);
					break;
				case 2:
					viewHolder.showStatus.setText("已请求");
					viewHolder.showStatus.setBackgroundResource(android.R.color.transparent);
					viewHolder.showStatus.setClickable(false);
					viewHolder.showStatus.setVisibility(View.VISIBLE);
					break;
				case 3:
					viewHolder.showStatus.setText("");
					viewHolder.showStatus.setBackgroundResource(R.drawable.im_add_friend_btn);
					viewHolder.showStatus.setClickable(true);
					viewHolder.showStatus.setVisibility(View.VISIBLE);
					// The holder is captured so the success callback can clear the button
					// background on this row's views.
					final ViewHolder finalViewHolder = viewHolder;
					viewHolder.showStatus.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The record's position is looked up again at click time rather than
							// taken from the bound position.
							index = friendList.indexOf(friendship);
							returnActivity.inBusy();
							ImNet.ConfirmAdd(friendship.getId(), new ConfirmAddListener(mContext,finalViewHolder), new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    returnActivity.outBusy();
                                    Toast.makeText(mContext, "添加好友失败,请重试", Toast.LENGTH_SHORT).show();
                                }
                            });
						}
					});
					break;
				default:
					viewHolder.showStatus.setVisibility(View.GONE);
					break;
			}
            return convertView;
		}

		final class ViewHolder {
			MyNetworkImageView head;
			FrameLayout dot;
			TextView title;
			TextView content;
			TextView time;
			TextView noReadedCount;
			Button showStatus;
		}
		/**
		 * Holds the row's ViewHolder from the click that sent the request; on success it works on
		 * friendList at the adapter's stored index.
		 */
		private class ConfirmAddListener extends ImuResponse<SuperParser>{
            ViewHolder viewHolder;
            public ConfirmAddListener(Context context,ViewHolder viewHolder) {
				super(context);
                this.viewHolder = viewHolder;
			}

			@Override
			public void onImuResponseSuccess(SuperParser superParser) {
				// Setting status 1 makes the refresh below redraw this row with the status-1 label
				// and a non-clickable button.
				friendList.get(index).setFriendStatus(1);
				// 删除msglist中type = 5 and id =sender 的通知
				NewsDB.getInstance(mContext).deleteTargetMsg(5, friendList.get(index).getFriendId());
				// Stores the confirmed record through FriendsHelp after the message cleanup, then
				// clears the busy state and redraws the list.
				FriendsHelp.getInstance(mContext).add(friendList.get(index));
				returnActivity.outBusy();
                viewHolder.showStatus.setBackgroundResource(android.R.color.transparent);
				notifyDataSetChanged();
				Toast.makeText(mContext, "添加好友成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onImuResponseFail(SuperParser info) {
                Toast.makeText(mContext, info.info, Toast.LENGTH_LONG).show();
                returnActivity.outBusy();
			}

			@Override
			public void onResponseFinally() {

			}

		}

	}

}
