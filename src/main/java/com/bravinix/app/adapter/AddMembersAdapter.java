/*
 * Feeds a list of Friendship rows to a list view, each with avatar, name, checkbox and an optional
 * letter heading. Checkbox state comes from two caller-owned sets. Friend ids found in idset give
 * a checked, locked box, and rows found in added give a checked, editable one. A letter heading
 * shows only on the first row of each sort-letter run, located through getSectionForPosition and
 * getPositionForSection, so the list must arrive grouped by sort letter. updateListView swaps in a
 * new list and redraws.
 */
package com.bravinix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bravinix.app.activity.R;
import com.bravinix.app.backGroundService.androidpn.model.Friendship;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.view.MyNetworkImageView;

import java.util.HashSet;
import java.util.List;

public class AddMembersAdapter extends BaseAdapter implements SectionIndexer {

	private List<Friendship> list = null;
	private Context mContext;
	/**
	 * Kept as the caller's reference; this adapter only reads it, so the caller's later changes
	 * show on the next redraw.
	 */
	private HashSet<Long> idset;
	private HashSet<Friendship> added;

	public AddMembersAdapter(Context mContext, List<Friendship> list, HashSet<Long> idset, HashSet<Friendship> added) {
		this.idset = idset;
		this.mContext = mContext;
		this.list = list;
		this.added = added;
	}

	/**
	 * Replaces the backing list and asks the view to rebind every visible row.
	 */
	public void updateListView(List<Friendship> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		Friendship mContent = list.get(position);
		final ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.activity_addmembers_item, null);
			viewHolder.head = (MyNetworkImageView) view.findViewById(R.id.im_head_img);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.im_name_tv);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.im_catalog_tv);
			viewHolder.cb1 = (CheckBox) view.findViewById(R.id.cb1);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Both branches set checked and enabled, because a recycled row may still carry another
		// friend's checkbox state.
		if (idset.contains(list.get(position).getFriendId())) {
			viewHolder.cb1.setChecked(true);
			viewHolder.cb1.setEnabled(false);
		} else {
			if(added.contains(list.get(position))) viewHolder.cb1.setChecked(true);
			else viewHolder.cb1.setChecked(false);

			viewHolder.cb1.setEnabled(true);
		}

		viewHolder.head.setIsAvatar(true);
		viewHolder.head.setShape(2);
		viewHolder.head.setDefaultImageResId(R.drawable.im_avatar_default);
		viewHolder.head.setErrorImageResId(R.drawable.im_avatar_default);
		viewHolder.head.setIsAvatar(true);
		viewHolder.head.setImageUrl(NetImg.addDomain(mContent.getAvatar()));
		// Example: sort letters A, A, B give sections 'A', 'A', 'B'. Positions 0 and 2 match the
		// first index of their section, so only those rows show a heading.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(list.get(position).getFriendName());
		return view;

	}

	final static class ViewHolder {
		MyNetworkImageView head;
		TextView tvLetter;
		TextView tvTitle;
		CheckBox cb1;
	}

	/**
	 * The section key is the char code of the first sort letter, e.g. 'B' gives 66.
	 */
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * Scans from the top and returns the first index whose uppercased first letter equals section,
	 * or -1 if none does. It runs once for every bound row, so its cost grows with list length.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@SuppressWarnings("unused")
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

}
