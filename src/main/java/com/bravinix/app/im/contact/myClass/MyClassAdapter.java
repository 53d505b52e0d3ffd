/*
 * Binds classmate users into the letter-grouped list, with avatar from getUserAvatar and name from
 * getUserNickname. Grouping, headers and row reuse come from LetterAdapter.
 */
package com.bravinix.app.im.contact.myClass;

import android.content.Context;

import com.bravinix.app.backGroundService.androidpn.model.ClassmateList;
import com.bravinix.app.im.contact.LetterAdapter;

import java.util.List;

/**
 * 班级成员列表适配器：成员需已按排序字母排好，每组第一项上方显示该组字母。
 */
public class MyClassAdapter extends LetterAdapter<ClassmateList.User> {

	public MyClassAdapter(Context mContext, List<ClassmateList.User> users) {
		super(mContext, users);
	}

	@Override
	protected String avatarOf(ClassmateList.User user) {
		return user.getUserAvatar();
	}

	@Override
	protected String nameOf(ClassmateList.User user) {
		return user.getUserNickname();
	}
}
