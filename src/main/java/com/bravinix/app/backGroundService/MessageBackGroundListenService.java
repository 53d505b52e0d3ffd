package com.bravinix.app.backGroundService;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bravinix.app.backGroundService.androidpn.client.ConnectionListenerImp;
import com.bravinix.app.backGroundService.androidpn.client.XmppService;
import com.bravinix.app.backGroundService.androidpn.utils.XmppTool;

/**
 * Legacy listener started after AutoLoginService signed in: it hooks the chat-message listener to
 * the signed-in connection, so pushed messages are handed to MsgManager while the app is in the
 * background. Without a signed-in connection it stops at once.
 */
public class MessageBackGroundListenService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (XmppTool.isAuthenticated()) {
			ConnectionListenerImp.cm = XmppTool.getChatManager();
			new ConnectionListenerImp(getApplicationContext(), XmppService.MODE_PUSH, null).ChatMessageListenner();
			return START_STICKY;
		}
		stopSelf();
		return START_NOT_STICKY;
	}
}
