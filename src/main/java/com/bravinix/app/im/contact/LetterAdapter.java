/*
 * Base list adapter for contacts grouped by sort letter; subclasses supply the avatar URL and name
 * for their item type. getView reuses rows through ViewHolder tags. It shows the letter header
 * only when the row is the first position whose upper-cased initial equals this row's initial,
 * found by a linear scan from the top. The list is held by reference, so changes the owner makes
 * to it appear after notifyDataSetChanged.
 */
package com.bravinix.app.im.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravinix.app.activity.R;
import com.bravinix.app.im.contact.myClass.ComparatorInterface;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.view.MyNetworkImageView;

import java.util.List;

/**
 * 按排序字母分组的联系人列表适配器：列表需已按排序字母排好，每组第一项上方显示该组字母，
 * 每项显示头像和名字。
 */
public abstract class LetterAdapter<T extends ComparatorInterface> extends BaseAdapter {
	protected List<T> list;
	private Context mContext;

	protected LetterAdapter(Context mContext, List<T> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 该项的头像地址
	 */
	protected abstract String avatarOf(T item);

	/**
	 * 该项显示的名字
	 */
	protected abstract String nameOf(T item);

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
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
		T item = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.im_contact_item, null);
			viewHolder.head = (MyNetworkImageView) view.findViewById(R.id.im_head_img);
			viewHolder.name = (TextView) view.findViewById(R.id.im_name_tv);
			viewHolder.catalog = (TextView) view.findViewById(R.id.im_catalog_tv);
			// The tag keeps the looked-up views, so a recycled row skips findViewById.
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// The letter shows above the first item of each letter group.
		int section = getSectionForPosition(position);
		// Worked example with sorted initials A, A, B: positions 0 and 2 show a header and
		// position 1 hides it. The scan runs on every bind, so cost grows with list length.
		if (position == getPositionForSection(section)) {
			viewHolder.catalog.setVisibility(View.VISIBLE);
			viewHolder.catalog.setText(item.getSortLetters());
		} else {
			viewHolder.catalog.setVisibility(View.GONE);
		}

		// Shape and placeholders are set on every bind because a recycled view may come from any
		// row.
		viewHolder.head.setShape(MyNetworkImageView.SHAPE_CIRCLE);
		viewHolder.head.setDefaultImageResId(R.drawable.im_avatar_default);
		viewHolder.head.setErrorImageResId(R.drawable.im_avatar_default);
		viewHolder.head.setImageUrl(NetImg.addDomain(avatarOf(item)));
		viewHolder.name.setText(nameOf(item));
		return view;
	}

	/**
	 * 第 position 项的分组字母（其排序字母的首字符）
	 */
	private int getSectionForPosition(int position) {
		String letters = list.get(position).getSortLetters();
		// Returns the char code as an int; for example, "Li" gives 'L' (76). Null or empty letters
		// give '#'.
		return letters == null || letters.length() == 0 ? '#' : letters.charAt(0);
	}

	/**
	 * 分组字母第一次出现的位置，没有该分组时返回 -1
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String letters = list.get(i).getSortLetters();
			// The item's letters are upper-cased before comparing, so section is expected to be an
			// upper-case char code; the first matching position wins.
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
