/*
 * Listens for screen off, screen on and user unlock broadcasts and turns them into ping and
 * reconnection broadcasts for the app while an XMPP connection exists. A static initializer hooks
 * XMPP connection creation, so each new connection calls register with the Smack Android context.
 * The receiver and filter live in static fields built on first use. unregister clears the
 * receiver, so the next register builds a new one.
 */
package org.jivesoftware.smack.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bravinix.app.backGroundService.androidpn.utils.XmppTool;

import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.XMPPConnection;

public class ScreenReceiver extends BroadcastReceiver {

	private static final String LOGTAG = ScreenReceiver.class.getName();

	/**
	 * Shared across calls; non-null from register until unregister clears it.
	 */
	private static ScreenReceiver screenReceiver; // 手机屏幕状态变化监听者
	private Context mContext;

	private static IntentFilter filter;

	static {
		// Runs once, when this class is first initialized, so only connections created after that
		// trigger register.
		XMPPConnection.addConnectionCreationListener(new ConnectionCreationListener() {
			@Override
			public void connectionCreated(XMPPConnection connection) {
				ScreenReceiver.register(SmackAndroid.getContext());
			}
		});
	}

	/**
	 * 注册屏幕状态监听.
	 * @param mContext
	 */
	public static void register(Context mContext) {
		if (null != mContext) {
			if (null == filter) {
				filter = new IntentFilter();
				filter.addAction(Intent.ACTION_SCREEN_OFF);
				filter.addAction(Intent.ACTION_SCREEN_ON);
				filter.addAction(Intent.ACTION_USER_PRESENT);
			}
			if (null == screenReceiver) {
				screenReceiver = new ScreenReceiver(mContext);
			}
			// Unlike the filter and receiver, which are built once, registerReceiver runs on every
			// call with a non-null context.
			mContext.registerReceiver(screenReceiver, filter);
		}
	}

	/**
	 * 注销屏幕状态监听.
	 * @param mContext
	 */
	public static void unregister(Context mContext) {
		// Needs a receiver from an earlier register; the filter is kept for reuse.
		if (null != mContext && null != screenReceiver) {
			mContext.unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}
	}

	/**
	 * Constructor for <code>ScreenReceiver</code>.
	 */
	public ScreenReceiver(Context mContext) {
		// This context, not the one passed to onReceive, sends the outgoing broadcasts.
		this.mContext = mContext;
	}

	/**
	 * 发送指定action的广播.
	 */
	void sendBroadcast(String action) {
		// Sends an implicit broadcast with only the action set.
		Intent chatChangedIntent = new Intent();
		chatChangedIntent.setAction(action);
		mContext.sendBroadcast(chatChangedIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Screen off sends only the ping tick. Screen on does nothing. Unlock sends both the ping
		// and reconnection broadcasts, each only while a connection exists.
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			if (XmppTool.getConnection() != null) {
				sendBroadcast("org.jivesoftware.smackx.ping.pingmanager.tickreceiver.action");
			}
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			// Smack 4.0.7 keeps no reconnection attempt count to reset (reconnection is off in XmppTool).
		} else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			if (XmppTool.getConnection() != null) {
				sendBroadcast("org.jivesoftware.smackx.ping.pingmanager.tickreceiver.action");
			}

			if (XmppTool.getConnection() != null) {
				sendBroadcast("org.jivesoftware.smack.reconnection.action");
			}
		}
	}

}
