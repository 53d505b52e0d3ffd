/*
 * Reacts to Smack XMPP connection events. On connect or reconnect it logs in with the stored user
 * id and the decrypted sid; on authentication it fetches offline messages and attaches a chat
 * listener that routes JSON message bodies addressed to this user to MsgManager. Each state change
 * passes through sendConectionStatusChangeBC, which sets the static connStatus text. Empty
 * credentials, a login exception or more than five reconnection failures in a row call changeMode,
 * which in mode 0 clears PullPushTask.runInPush and signals the pull handler. The static fields
 * mode, connStatus, BackGroundListener and cm are shared by all instances.
 */
package com.bravinix.app.backGroundService.androidpn.client;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.bravinix.app.activity.R;
import com.bravinix.app.backGroundService.androidpn.model.Msg;
import com.bravinix.app.backGroundService.androidpn.task.PullPushTask;
import com.bravinix.app.backGroundService.androidpn.utils.FriendsHelp;
import com.bravinix.app.backGroundService.androidpn.utils.Logger;
import com.bravinix.app.backGroundService.androidpn.utils.XmppTool;
import com.bravinix.app.data.Service;
import com.bravinix.app.im.common.ImNet;
import com.bravinix.app.im.common.MsgManager;
import com.bravinix.app.im.common.ReceiverRegister;
import com.bravinix.app.utils.DESEncrypt;
import com.bravinix.app.utils.ImuLog;
import com.bravinix.app.utils.PreferencesHelper;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

public class ConnectionListenerImp implements ConnectionListener {
	private static final String LOGTAG = LogUtil
			.makeLogTag(ConnectionListenerImp.class);

	private Context mContext;
	/**
	 * Consecutive reconnection failures; reset to 0 by connected and reconnectionSuccessful and
	 * compared against 5 in reconnectionFailed.
	 */
	private int waiting = 0;
	/**
	 * Signalled by changeMode to request pull mode; if it is null, changeMode does nothing.
	 */
	Handler callInPullHandler;
	/**
	 * Codes accepted by sendConectionStatusChangeBC(Context, int); any other value leaves
	 * connStatus unchanged.
	 */
	public static final int CONNECTED = 0;
	public static final int CONNECTING = 1;
	public static final int AUTHENTICATING = 2;
	public static final int RECEIVING = 3;
	public static final int NOT_CONNECT = 4;

	public static String connStatus = "消息";

	/**
	 * Static, so each new instance overwrites it for all of them; only 0 lets changeMode act.
	 */
	public static int mode = -1;
	Gson gson;
	String imId;
	String sId;
	FriendsHelp friendsHelp;

	public ConnectionListenerImp(Context context, int mMode, Handler handler) {
		mContext = context;

		mode = mMode;
		callInPullHandler = handler;

		// Arming push mode here lets a later changeMode switch to pull.
		if (mode == 0) {
			PullPushTask.runInPush = true;
		}
		gson = XmppTool.getGson();

		// An empty id or sid makes connected and reconnectionSuccessful skip login and call
		// changeMode instead.
		imId = new PreferencesHelper(context, "user_info").getString("id", "");
		sId = new PreferencesHelper(context, "login_info").getString("sid", "");
		// The sid is stored encrypted and decrypted once here, then used as the login password for
		// this listener's lifetime.
		sId = DESEncrypt.decrypt(sId, "KEY_HERE");
		friendsHelp = FriendsHelp.getInstance(context);
	}

	public void connected(XMPPConnection connection) {
		ImuLog.i(LOGTAG, "connected " + connection.getConnectionID());
		Logger.getInstance().output("connected\n");

		// Nothing happens, including the status update and login, unless Service reports isLanding
		// as true.
		if (!Service.getInstance().isLanding()) {
			return;
		}
		sendConectionStatusChangeBC(mContext, AUTHENTICATING);
		// Re-arms push mode and clears the failure count so this attempt starts fresh.
		PullPushTask.runInPush = true;
		waiting = 0;
		try {

			ReceiverRegister.getInstance(mContext).regist();
			// Without credentials no login is possible, so this falls straight back to pull mode.
			if (imId.equals("") || sId.equals("")) {
				changeMode();
			} else {
				XmppTool.getConnection().login(imId, sId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.getInstance().output("LoginingException\n", e);
			sendConectionStatusChangeBC(mContext, NOT_CONNECT);
			changeMode();
		}
	}

	public void authenticated(XMPPConnection connection) {
		ImuLog.i(LOGTAG, "authenticated" + connection.getConnectionID());
		Logger.getInstance().output("authenticated\n");
		if (!Service.getInstance().isLanding()) {
			return;
		}

		sendConectionStatusChangeBC(mContext, CONNECTED);

		// Runs once the login succeeds: it commits the mark and requests imId's offline messages
		// through ImNet.
		ImNet.getInstance(mContext).commitMark();
		ImNet.getInstance(mContext).fetchOffLineMessage(imId);
		PullPushTask.runInPush = true;
		Service.getInstance().setXmppLogin(
				XmppTool.getConnection().isConnected());

		// 监听消息
		cm = XmppTool.getChatManager();
		// cm is assigned on the previous line because ChatMessageListenner registers the listener
		// on cm.
		ChatMessageListenner();
	}

	public void connectionClosed() {
		ImuLog.i(LOGTAG, "connectionClosed");
		Logger.getInstance().output("connectionClosed\n");

		sendConectionStatusChangeBC(mContext, NOT_CONNECT);
	}

	public void connectionClosedOnError(Exception e) {
		ImuLog.i(LOGTAG, "connectionClosedOnError " + e);
		Logger.getInstance().output("connectionClosedOnError\n", e);

		sendConectionStatusChangeBC(mContext, NOT_CONNECT);
		// Besides reporting NOT_CONNECT, this also asks ImNet for imId's offline messages.
		ImNet.getInstance(mContext).fetchOffLineMessage(imId);
	}

	public void reconnectingIn(int seconds) {
		ImuLog.i(LOGTAG, "reconnectingIn" + seconds);
		Logger.getInstance().output("reconnectingIn:" + seconds);
		sendConectionStatusChangeBC(mContext, CONNECTING);

		sendConectionStatusChangeBC(mContext, CONNECTING);
	}

	/**
	 * This follows the same login path as connected but skips the isLanding check and receiver
	 * registration.
	 */
	public void reconnectionSuccessful() {
		ImuLog.i(LOGTAG, "reconnectionSuccessful");
		Logger.getInstance().output("reconnectionSuccessful");
		sendConectionStatusChangeBC(mContext, AUTHENTICATING);
		PullPushTask.runInPush = true;
		waiting = 0;
		try {
			if (imId.equals("") || sId.equals("")) {
				changeMode();
			} else {
				XmppTool.getConnection().login(imId, sId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.getInstance().output("loginingFailed\n", e);

			sendConectionStatusChangeBC(mContext, NOT_CONNECT);
			changeMode();
		}
	}

	public void reconnectionFailed(Exception e) {
		ImuLog.i(LOGTAG, "reconnectionFailed " + e);
		Logger.getInstance().output("reconnectionFailed\n", e);

		sendConectionStatusChangeBC(mContext, NOT_CONNECT);
		// For example, failures 1 to 5 only report NOT_CONNECT. The sixth makes waiting 6 and
		// calls changeMode, and each later failure calls it again until the count is reset.
		waiting++;
		if (waiting > 5) {
			changeMode();
			Logger.getInstance().output("reconnectionFailed.changeMode\n", e);

		}
	}

	/**
	 * xmpp需要切换到取的方式了 这种情况发生在无法连接到xmpp 服务器的情况下
	 */
	public void changeMode() {
		// Clearing runInPush makes repeat calls no-ops until connected, authenticated or
		// reconnectionSuccessful sets it to true again. The handler receives an empty message.
		if (mode == 0 && callInPullHandler != null && PullPushTask.runInPush) {
			PullPushTask.runInPush = false;
			callInPullHandler.obtainMessage().sendToTarget();
		}
	}

	public static void sendConectionStatusChangeBC(Context context, int what) {
		switch (what) {
		case CONNECTED:
			connStatus = context.getResources().getString(
					R.string.im_connected);
			break;
		case CONNECTING:
			connStatus = context.getResources()
					.getString(R.string.im_connecting);
			break;
		case AUTHENTICATING:
			connStatus = context.getResources().getString(
					R.string.im_authenticating);
			break;
		case RECEIVING:
			connStatus = context.getResources()
					.getString(R.string.im_receiving);
			break;
		case NOT_CONNECT:
			connStatus = context.getResources().getString(
					R.string.im_no_connect);
			break;

		}
		// Passes on the newly resolved text, or the previous text if the code matched no case.
		sendConectionStatusChangeBC(context, connStatus);
	}

	public static void sendConectionStatusChangeBC(Context context, String what) {
	}

	/**
	 * Created once and reused by every instance, so incoming messages go to dispatchMessage on the
	 * instance that created it.
	 */
	public static ChatManagerListener BackGroundListener;
	public static ChatManager cm;

	public void ChatMessageListenner() {
		if (BackGroundListener == null) {
			BackGroundListener = new ChatManagerListener() {
				public void chatCreated(Chat chat,
						boolean createdLocally) {
					// Each chat, whether created locally or remotely, gets its own message
					// listener.
					chat.addMessageListener(new MessageListener() {
						public void processMessage(Chat chat,
								Message message) {
							dispatchMessage(message);
						}
					});
				}
			};
		}
		cm.addChatListener(BackGroundListener);
	}

	private void dispatchMessage(Message message) {
		// Messages without a body are ignored. The body is parsed as JSON into Msg.
		if (message.getBody() != null) {
			String responceJson = message.getBody();
			Msg msg = gson.fromJson(responceJson, Msg.class);
			// Only messages whose toId equals the current user's numeric id, parsed from the
			// trimmed imId, are dispatched.
			if (msg.getToId() == Long.parseLong(imId.trim())) {
				try {

					// Dispatch exceptions are logged and kept inside this listener.
					MsgManager.getInstance().doDispatch(mContext, msg);

				} catch (Exception e) {
					e.printStackTrace();
					Logger.getInstance().output("doDispatchException\n", e);
				}
			}
		}
	}

}
