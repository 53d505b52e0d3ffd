/*
 * Forwards a click on a menu item to the OnModelItemOnClickListener, passing the clicked view and
 * its tag, which must hold an Integer.
 */
package com.bravinix.app.view;

import android.view.View;

class AppSlidingMenu$2 implements View.OnClickListener {	// 设置item点击事件监听

	final AppSlidingMenu menu;
	final AppSlidingMenu.OnModelItemOnClickListener listener;
	
	AppSlidingMenu$2(AppSlidingMenu menu, AppSlidingMenu.OnModelItemOnClickListener listener){
		this.menu = menu;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		listener.onClick(v, (Integer) v.getTag());
	}

}
