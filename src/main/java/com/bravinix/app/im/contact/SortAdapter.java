package com.bravinix.app.im.contact;

import android.content.Context;

import com.bravinix.app.backGroundService.androidpn.model.Friendship;

import java.util.List;

/**
 * 联系人列表适配器：列表需已按排序字母排好，每组第一项上方显示该组字母。
 */
public class SortAdapter extends LetterAdapter<Friendship> {

	public SortAdapter(Context mContext, List<Friendship> list) {
		super(mContext, list);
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
	protected String avatarOf(Friendship friendship) {
		return friendship.getAvatar();
	}

	@Override
	protected String nameOf(Friendship friendship) {
		return friendship.getFriendName();
	}
}
