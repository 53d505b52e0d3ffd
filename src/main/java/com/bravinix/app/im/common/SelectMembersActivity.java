/*
 * Keeps the caller's order and hides the letter index unless "autoSort" is passed.
 */
package com.bravinix.app.im.common;

/**
 * 选择群成员页面（设置管理员、移出群成员）：与选择联系人页面相同，但默认按群内顺序排列、不按拼音排序。
 */
public class SelectMembersActivity extends SelectContactActivity {

	@Override
	protected boolean isAutoSortDefault() {
		return false;
	}
}
