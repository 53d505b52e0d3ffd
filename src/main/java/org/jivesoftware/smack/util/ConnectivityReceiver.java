/*
 * Listens for connectivity and Wi-Fi network state broadcasts and turns a connected active network
 * into two app broadcasts, sent only while an XMPP connection exists. A static initializer hooks
 * XMPP connection creation, so each new connection calls register with the Smack Android context.
 * register and unregister share one receiver and one filter held in static fields. unregister
 * clears the receiver, so a later register builds and registers a fresh one. Each event also logs
 * network type, operator, radio type and state through Logger, which records nothing unless
 * Logger.isOpen is true.
 */
package org.jivesoftware.smack.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bravinix.app.backGroundService.androidpn.utils.XmppTool;

import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.XMPPConnection;

/**
 * Watches connectivity and Wi-Fi state changes. When the active network is connected, it nudges
 * the ping and reconnection handlers by broadcast.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	private static final String LOGTAG = ConnectivityReceiver.class.getName();

	/**
	 * Shared across all calls: non-null means register has built and registered a receiver that
	 * unregister has not yet removed.
	 */
	private static ConnectivityReceiver connectivityReceiver; // 网络状态变化监听者
	/**
	 * Context given at construction; sendBroadcast uses it rather than the context passed to
	 * onReceive.
	 */
	private Context mContext;

	/**
	 * Fetched once in the constructor and read by getOperatorName and getNetType on each event
	 * with a non-null active network.
	 */
	private TelephonyManager telephonyManager; // 获取运行商信息,区分移动和联通卡

	private static IntentFilter filter;

	static {
		// Runs once, when this class is first initialized, so only connections created after that
		// are hooked; each later connection calls register, which does nothing while a receiver is
		// already registered.
		XMPPConnection.addConnectionCreationListener(new ConnectionCreationListener() {
			@Override
			public void connectionCreated(XMPPConnection connection) {
				ConnectivityReceiver.register(SmackAndroid.getContext());
			}
		});
	}

	/**
	 * 注册网络状态监听.
	 * @param mContext
	 */
	public static void register(Context mContext) {
		if (null != mContext) {
			// The filter and the receiver are built once and reused. The receiver is registered
			// only when it is built, so later calls add no second filter to it.
			if (null == filter) {
				filter = new IntentFilter();
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			}
			if (null == connectivityReceiver) {
				connectivityReceiver = new ConnectivityReceiver(mContext);
				mContext.registerReceiver(connectivityReceiver, filter);
			}
		}
	}

	/**
	 * 注销网络状态监听.
	 * @param mContext
	 */
	public static void unregister(Context mContext) {
		// Needs both a context and a registered receiver; clearing the field lets the next
		// register build a new receiver, while the filter is kept for reuse.
		if (null != mContext && null != connectivityReceiver) {
			mContext.unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}

	}

	/**
	 * Constructor for <code>ConnectivityReceiver</code>.
	 */
	public ConnectivityReceiver(Context mContext) {
		this.mContext = mContext;
		telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE); // 获得Android电话管理者
	}

	/**
	 * 发送指定action的广播.
	 */
	void sendBroadcast(String action) {
		// Sends an implicit broadcast with only the action set and no extras.
		Intent chatChangedIntent = new Intent();
		chatChangedIntent.setAction(action);
		mContext.sendBroadcast(chatChangedIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(LOGTAG, "ConnectivityReceiver.onReceive()...");
		String action = intent.getAction();
		Log.d(LOGTAG, "action=" + action);

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which takes the unavailable branch below.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (null != networkInfo) {
			Log.d(LOGTAG, "Network Type  = " + networkInfo.getTypeName());
			Log.d(LOGTAG, "Network State = " + networkInfo.getState());

			Logger.getInstance().output(LOGTAG, networkInfo.getTypeName());
			Logger.getInstance().output(LOGTAG, "运营商：" + getOperatorName()); // 并非一定准确.
			Logger.getInstance().output(LOGTAG, "网络类型：" + getNetType());// 并非一定准确
			Logger.getInstance().output(LOGTAG, networkInfo.getDetailedState().toString());
			Logger.getInstance().output(LOGTAG, "isConnected：" + networkInfo.isConnected() + "\n\n");

			// Only a connected active network leads to broadcasts; a connecting or disconnected
			// one is just logged.
			if (networkInfo.isConnected()) {
				Log.i(LOGTAG, "Network connected");

				// Smack 4.0.7 keeps no reconnection attempt count to reset (reconnection is off in XmppTool).

				// Each broadcast goes out only while a connection exists.
				if (XmppTool.getConnection() != null) {
					sendBroadcast("org.jivesoftware.smackx.ping.pingmanager.tickreceiver.action");
				}

				if (XmppTool.getConnection() != null) {
					sendBroadcast("org.jivesoftware.smack.reconnection.action");
				}

			}

		} else {
			Log.e(LOGTAG, "Network unavailable");
			Logger.getInstance().output(LOGTAG, "Network unavailable");
		}
	}

	private String getOperatorName() { // 获取运行商名称
		// Operator code of the SIM; a null code, or any code not matched below, gives the
		// unknown-operator label.
		String operator = this.telephonyManager.getSimOperator();
		if (operator != null) {
			if (operator.equals("46000") || operator.equals("46002")) {
				// 中国移动
				return "中国移动";
			} else if (operator.equals("46001")) {
				// 中国联通
				return "中国联通";
			} else if (operator.equals("46003")) {
				// 中国电信
				return "中国电信";
			}
		}
		return "未知运营商";
	}

	private String getNetType() {
		// Only the seven listed types are classed; every other value, such as LTE or HSPA, gives
		// the unknown label.
		int netType = telephonyManager.getNetworkType();
		if (netType == TelephonyManager.NETWORK_TYPE_UMTS || netType == TelephonyManager.NETWORK_TYPE_HSDPA || netType == TelephonyManager.NETWORK_TYPE_EVDO_0
				|| netType == TelephonyManager.NETWORK_TYPE_EVDO_A) {
			return "3G";
		} else if (netType == TelephonyManager.NETWORK_TYPE_GPRS || netType == TelephonyManager.NETWORK_TYPE_EDGE || netType == TelephonyManager.NETWORK_TYPE_CDMA) {
			return "2G";
		} else {
			return "未知";
		}
	}

}
