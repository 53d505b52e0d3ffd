/*
 * Tears down IM state: it frees friend data, disconnects XMPP, stops the connect executor, resets
 * the connection flag, timestamp and push mode, and cancels the tick alarm.
 */
package com.bravinix.app.im.common;

import android.content.Context;

import com.bravinix.app.backGroundService.androidpn.client.XmppService;
import com.bravinix.app.backGroundService.androidpn.task.PullPushTask;
import com.bravinix.app.backGroundService.androidpn.utils.FriendsHelp;
import com.bravinix.app.backGroundService.androidpn.utils.ImTimer;
import com.bravinix.app.backGroundService.androidpn.utils.XmppTool;

public class ImCache {
	public static void release(Context mContext) {
		FriendsHelp.recycle();
		XmppTool.disconnect(mContext);

		if (XmppService.executorConnectService != null) {
			// shutdownNow interrupts running connect tasks and drops queued ones. The null check
			// covers an executor that was never created.
			XmppService.executorConnectService.shutdownNow();
		}
		XmppService.CONNECTED = false;
		XmppService.preTime = 0;
		PullPushTask.mode = -1;

		ImTimer.cancelTickAlarm(mContext);
	}
}
