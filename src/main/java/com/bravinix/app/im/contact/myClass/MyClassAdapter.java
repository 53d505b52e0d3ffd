package com.bravinix.app.im.contact.myClass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravinix.app.activity.R;
import com.bravinix.app.backGroundService.androidpn.model.ClassmateList;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.view.MyNetworkImageView;

import java.util.List;

/**
 * 班级成员列表适配器：成员需已按排序字母排好，每组第一项上方显示该组字母。
 */
public class MyClassAdapter extends BaseAdapter {
	private List<ClassmateList.User> users;
	private Context mContext;

	public MyClassAdapter(Context mContext, List<ClassmateList.User> users) {
		this.mContext = mContext;
		this.users = users;
	}

	@Override
	public int getCount() {
		return users == null ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		ClassmateList.User user = users.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.im_contact_item, null);
			viewHolder.head = (MyNetworkImageView) view.findViewById(R.id.im_head_img);
			viewHolder.name = (TextView) view.findViewById(R.id.im_name_tv);
			viewHolder.catalog = (TextView) view.findViewById(R.id.im_catalog_tv);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.catalog.setVisibility(View.VISIBLE);
			viewHolder.catalog.setText(user.getSortLetters());
		} else {
			viewHolder.catalog.setVisibility(View.GONE);
		}

		viewHolder.head.setShape(MyNetworkImageView.SHAPE_CIRCLE);
		viewHolder.head.setDefaultImageResId(R.drawable.im_avatar_default);
		viewHolder.head.setErrorImageResId(R.drawable.im_avatar_default);
		viewHolder.head.setImageUrl(NetImg.addDomain(user.getUserAvatar()));
		viewHolder.name.setText(user.getUserNickname());
		return view;
	}

	private int getSectionForPosition(int position) {
		String letters = users.get(position).getSortLetters();
		return letters == null || letters.length() == 0 ? '#' : letters.charAt(0);
	}

	/**
	 * 分组字母第一次出现的位置，没有该分组时返回 -1
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String letters = users.get(i).getSortLetters();
			if (letters != null && letters.length() > 0 && letters.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	static final class ViewHolder {
		MyNetworkImageView head;
		TextView name;
		TextView catalog;
	}
}
