/*
 * Tapping an app row flips its isCheck flag, calls AppSlidingMenu.selectApp or unselectApp to
 * match, and mirrors the flag as the selected state of the row's app-name view.
 */
package com.bravinix.app.view;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class AppSlidingMenu$3 implements AdapterView.OnItemClickListener{	// 单击应用项，切换其选中状态
	final AppSlidingMenu menu;

	AppSlidingMenu$3(AppSlidingMenu menu){
		this.menu = menu;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		// 改变isCheck状态值
		AppSlidingMenu.AppInfo appInfo = (AppSlidingMenu.AppInfo) AppSlidingMenu.getAppInfos(menu).get(position);
		// position indexes the list from getAppInfos(menu) directly, so that list must line up
		// with the rows; the entry is changed in place.
		appInfo.isCheck = !appInfo.isCheck;

		// 如果isCheck为真，选中；否则取消选中
		if(appInfo.isCheck){
			AppSlidingMenu.selectApp(menu, (AppSlidingMenu.AppInfo) AppSlidingMenu.getAppInfos(menu).get(position));
		} else {
			AppSlidingMenu.unselectApp(menu, (AppSlidingMenu.AppInfo) AppSlidingMenu.getAppInfos(menu).get(position));
		}

		// 更新列表项的选中状态
		AppSlidingMenu.ViewHolder holder = (AppSlidingMenu.ViewHolder) view.getTag();

		Log.v(AppSlidingMenu.getLogTag(), "isCheck:" + appInfo.isCheck);
		holder.tViewAppName.setSelected(appInfo.isCheck);
	}

}
