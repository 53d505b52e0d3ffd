package com.bravinix.app.backGroundService.androidpn.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bravinix.app.backGroundService.androidpn.client.ConnectionListenerImp;
import com.bravinix.app.backGroundService.androidpn.client.XmppService;
import com.bravinix.app.backGroundService.androidpn.utils.Logger;
import com.bravinix.app.backGroundService.androidpn.utils.XmppTool;
import com.bravinix.app.im.common.ImNet;
import com.bravinix.app.utils.PreferencesHelper;

import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smackx.ping.PingFailedHandler;
import org.jivesoftware.smackx.ping.PingManager;

/**
 * Sets up how messages reach the client, for one of XmppService's modes. Push (MODE_PUSH) opens a
 * fresh XMPP connection whose listener logs in and receives pushed messages. Pull (MODE_PULL)
 * fetches the messages waiting on the server. Mixed (MODE_MIX) pushes, and pulls instead when the
 * connection cannot be opened or ConnectionListenerImp gives up reconnecting.
 */
public class PullPushTask implements Runnable {

	/**
	 * True while messages are expected over the push link; cleared when mixed mode falls back to
	 * pulling.
	 */
	public static boolean runInPush = false;

	/**
	 * Mode of the task that ran last; -1 before any task and after ImCache.release.
	 */
	public static int mode = -1;

	static {
		// Every connection, including the ones XmppTool.reStartConn opens, gets the ping-failure
		// handler and the listener for server notices.
		XMPPConnection.addConnectionCreationListener(new ConnectionCreationListener() {
			@Override
			public void connectionCreated(XMPPConnection connection) {
				PingManager.getInstanceFor(connection).registerPingFailedListener(PingFailedHandler.getInstance());
				connection.addPacketListener(XmppTool.getNotificationPacketListener(SmackAndroid.getContext()),
						new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.headline));
			}
		});
	}

	private final Context mContext;
	private final int taskMode;

	public PullPushTask(Context context, int mode) {
		this.mContext = context;
		this.taskMode = mode;
	}

	@Override
	public void run() {
		PullPushTask.mode = taskMode;
		Logger.getInstance().output("\n\tthis:PullPushTask:run\n\tmode:" + taskMode);
		switch (taskMode) {
		case XmppService.MODE_PULL:
			pull();
			break;
		case XmppService.MODE_MIX:
			// ConnectionListenerImp posts here (on the main thread) when it switches to pulling.
			Handler callInPullHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					pull();
				}
			};
			if (!push(callInPullHandler) && runInPush) {
				runInPush = false;
				pull();
			}
			break;
		default:
			push(null);
			break;
		}
	}

	/**
	 * Replaces any earlier connection with a new one and connects it; logging in follows from
	 * ConnectionListenerImp.connected. Returns whether the connection is up.
	 */
	private boolean push(Handler callInPullHandler) {
		ConnectionListenerImp.sendConectionStatusChangeBC(mContext, ConnectionListenerImp.CONNECTING);
		XMPPConnection old = XmppTool.getConnection();
		if (old != null) {
			old.removePacketListener(XmppTool.getNotificationPacketListener(mContext));
			XmppTool.closeConnection();
			// closeConnection keeps a connection whose disconnect failed; it is dropped all the
			// same, so that its listener does not log in a second time.
			XmppTool.setConnection(null);
		}
		XmppTool.openConnection(mContext, new ConnectionListenerImp(mContext, taskMode, callInPullHandler));
		boolean connected = XmppTool.isConnected();
		if (!connected) {
			ConnectionListenerImp.sendConectionStatusChangeBC(mContext, ConnectionListenerImp.NOT_CONNECT);
		}
		return connected;
	}

	/**
	 * Fetches the messages waiting on the server, after reporting the ones already received.
	 */
	private void pull() {
		runInPush = false;
		ConnectionListenerImp.sendConectionStatusChangeBC(mContext, ConnectionListenerImp.RECEIVING);
		String imId = new PreferencesHelper(mContext, "user_info").getString("id", "");
		ImNet.getInstance(mContext).commitMark();
		ImNet.getInstance(mContext).fetchOffLineMessage(imId);
	}
}
