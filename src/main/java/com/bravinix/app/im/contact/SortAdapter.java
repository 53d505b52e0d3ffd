package com.bravinix.app.im.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravinix.app.activity.R;
import com.bravinix.app.backGroundService.androidpn.model.Friendship;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.view.MyNetworkImageView;

import java.util.List;

/**
 * 联系人列表适配器：列表需已按排序字母排好，每组第一项上方显示该组字母。
 */
public class SortAdapter extends BaseAdapter {
	private List<Friendship> list;
	private Context mContext;

	public SortAdapter(Context mContext, List<Friendship> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 用新的数据刷新列表（例如过滤后的结果）. The rows are copied into the list the adapter was made
	 * with, which its owner reads by the shown position (ContactActivity deletes
	 * confirmedList.get(position)).
	 */
	public void updateListView(List<Friendship> list) {
		if (list != this.list) {
			this.list.clear();
			this.list.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		Friendship friendship = list.get(position);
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

		// The letter shows above the first friend of each letter group.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.catalog.setVisibility(View.VISIBLE);
			viewHolder.catalog.setText(friendship.getSortLetters());
		} else {
			viewHolder.catalog.setVisibility(View.GONE);
		}

		viewHolder.head.setShape(MyNetworkImageView.SHAPE_CIRCLE);
		viewHolder.head.setDefaultImageResId(R.drawable.im_avatar_default);
		viewHolder.head.setErrorImageResId(R.drawable.im_avatar_default);
		viewHolder.head.setImageUrl(NetImg.addDomain(friendship.getAvatar()));
		viewHolder.name.setText(friendship.getName());
		return view;
	}

	/**
	 * 第 position 项的分组字母（其排序字母的首字符）
	 */
	private int getSectionForPosition(int position) {
		String letters = list.get(position).getSortLetters();
		return letters == null || letters.length() == 0 ? '#' : letters.charAt(0);
	}

	/**
	 * 分组字母第一次出现的位置，没有该分组时返回 -1
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String letters = list.get(i).getSortLetters();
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
