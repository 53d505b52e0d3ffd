/*
 * Binds a list of search-result users to the shared im_common_item row layout, showing avatar,
 * nickname and user number. It keeps the caller's list by reference, so the count and rows follow
 * whatever that list holds.
 */
package com.bravinix.app.im.contact.addFriend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravinix.app.activity.R;
import com.bravinix.app.backGroundService.androidpn.model.UserSearchResult;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.view.MyNetworkImageView;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter{
	private Context mContext;
	private List<UserSearchResult.User> users;
	
	public SearchResultAdapter(Context mContext, List<UserSearchResult.User> users) {
		super();
		this.mContext = mContext;
		this.users = users;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, since rows carry no separate id here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserSearchResult.User user = users.get(position);
		ViewHolder viewHolder;
        // Rows are recycled: views are looked up once per inflated row and cached in a ViewHolder
        // tag, then every shown field is set again on each call.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.im_common_item, null);
            viewHolder.head = (MyNetworkImageView) convertView.findViewById(R.id.im_common_head);
            viewHolder.title = (TextView) convertView.findViewById(R.id.im_common_title);
            viewHolder.content = (TextView) convertView.findViewById(R.id.im_common_content);
            viewHolder.time = (TextView) convertView.findViewById(R.id.im_common_time);
            viewHolder.dot = (FrameLayout) convertView.findViewById(R.id.im_common_dot);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        viewHolder.head.setShape(2);
        // A null or empty avatar sets the default drawable directly and requests no URL. Otherwise
        // the URL goes through NetImg.addDomain, and the default image covers loading and errors.
        if (user.getUserAvatar()!=null && !user.getUserAvatar().equals("")) {
            viewHolder.head.setImageUrl(NetImg.addDomain(user.getUserAvatar()));
            viewHolder.head.setDefaultImageResId(R.drawable.im_avatar_default);
            viewHolder.head.setErrorImageResId(R.drawable.im_avatar_default);
        }else {
			viewHolder.head.setImageResource(R.drawable.im_avatar_default);
		}
        viewHolder.title.setText(user.getUserNickname());
        // Content is set visible on every call because this layout is shared with rows that hide
        // it; time and dot are hidden for search results.
        viewHolder.content.setVisibility(View.VISIBLE);
        viewHolder.content.setText(user.getUserNumber());
        viewHolder.time.setVisibility(View.GONE);
        viewHolder.dot.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * Static holder, so it keeps no reference to the adapter; it caches only the views this
	 * adapter fills.
	 */
	final static class ViewHolder {
        MyNetworkImageView head;
        FrameLayout dot;
        TextView title;
        TextView content;
        TextView time;
	}
}
