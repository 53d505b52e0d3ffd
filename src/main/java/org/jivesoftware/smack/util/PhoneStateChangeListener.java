package org.jivesoftware.smack.util;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bravinix.app.backGroundService.androidpn.utils.XmppTool;

import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.XMPPConnection;

/**
 * Singleton that listens for mobile data connection state. On DATA_CONNECTED it sends the ping
 * and reconnection broadcasts.
 */
public class PhoneStateChangeListener extends PhoneStateListener {

	private static final String LOGTAG = PhoneStateChangeListener.class.getName();

	private static PhoneStateChangeListener phoneStateChangeListener; // 手机信号变化监听者
	private static Context mContext;

	private static TelephonyManager telephonyManager; // 获取运行商信息,区分移动和联通卡

	static {
		// Each new XMPPConnection registers the singleton using that connection's context.
		XMPPConnection.addConnectionCreationListener(new ConnectionCreationListener() {
			@Override
			public void connectionCreated(XMPPConnection connection) {
				PhoneStateChangeListener.getInstance(SmackAndroid.getContext()).register();
			}
		});
	}

	/**
	 * Constructor for <code>PhoneStateChangeListener</code>.
	 */
	private PhoneStateChangeListener(Context context) {
		// mContext is static and set only when an instance is built. Contexts passed to later
		// getInstance calls are ignored.
		PhoneStateChangeListener.mContext = context;
	}

	/**
	 * 发送指定action的广播.
	 */
	void sendBroadcast(String action) {
		Intent chatChangedIntent = new Intent();
		chatChangedIntent.setAction(action);
		mContext.sendBroadcast(chatChangedIntent);
	}

	/**
	 * 获取PhoneStateChangeListener单例.
	 * @param context
	 * @return
	 */
	public static PhoneStateChangeListener getInstance(Context context) {
		if (null == phoneStateChangeListener) {
			// Runs on the calling thread only when an instance is built, and only if that thread
			// has no Looper yet (Android throws on a second prepare).
			if (Looper.myLooper() == null)
				Looper.prepare(); // 为当前线程准备Looper
			phoneStateChangeListener = new PhoneStateChangeListener(context);
		}
		return phoneStateChangeListener;
	}

	/**
	 * 注册手机信号监听器.
	 */
	public void register() {
		telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (null != telephonyManager) {
			// Subscribes to data connection state only. unregister switches it off with
			// LISTEN_NONE.
			telephonyManager.listen(phoneStateChangeListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
		}
	}

	/**
	 * 注销手机信号监听器.
	 */
	public void unregister() {
		telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (null != telephonyManager && null != phoneStateChangeListener) {
			telephonyManager.listen(phoneStateChangeListener, PhoneStateListener.LISTEN_NONE);
			// After this, the next getInstance builds a new instance, on the Looper the calling
			// thread already has if any.
			phoneStateChangeListener = null;
		}
	}

	@Override
	public void onDataConnectionStateChanged(int state) {
		super.onDataConnectionStateChanged(state);
		Log.d(LOGTAG, "onDataConnectionStateChanged()...");
		Log.d(LOGTAG, "Data Connection State = " + getState(state));

		if (state == TelephonyManager.DATA_CONNECTED) {

			Log.i(LOGTAG, "Network connected");

			// Smack 4.0.7 keeps no reconnection attempt count to reset (reconnection is off in XmppTool).

			if (XmppTool.getConnection() != null) {
				sendBroadcast("org.jivesoftware.smackx.ping.pingmanager.tickreceiver.action");
			}

			if (XmppTool.getConnection() != null) {
				sendBroadcast("org.jivesoftware.smack.reconnection.action");
			}
		}

	}

	/**
	 * Translate a state to it's corresponding string equivalent.
	 * @param state
	 * @return
	 */
	private String getState(int state) {
		// Any state not listed below stays "DATA_<UNKNOWN>".
		String stateString = "DATA_<UNKNOWN>";
		switch (state) {
		case TelephonyManager.DATA_DISCONNECTED:
			stateString = "DATA_DISCONNECTED";
			break;
		case TelephonyManager.DATA_CONNECTING:
			stateString = "DATA_CONNECTING";
			break;
		case TelephonyManager.DATA_CONNECTED:
			stateString = "DATA_CONNECTED";
			break;
		case TelephonyManager.DATA_SUSPENDED:
			stateString = "DATA_SUSPENDED";
			break;
		}
		return stateString;
	}

}
