package com.bravinix.app.backGroundService.androidpn.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bravinix.app.activity.R;

/**
 * Starts the IM background service. The service runs in mixed mode: push over XMPP, falling back
 * to pulling from the server when the push link cannot be kept.
 */
public class ServiceManager {

	private final Context context;

	public ServiceManager(Context context) {
		this.context = context;
		// Notifier reads the status-bar icon from here. Written each time, since resource ids can
		// change from one build to the next.
		SharedPreferences sharedPrefs = context.getSharedPreferences("global_setting", Context.MODE_PRIVATE);
		sharedPrefs.edit().putInt("NOTIFICATION_ICON", R.drawable.ic_launcher).commit();
	}

	/**
	 * Starts (or pokes) XmppService with an explicit intent; "from" names the caller for the log.
	 */
	public void startService() {
		Intent intent = new Intent(context, XmppService.class);
		intent.putExtra("mode", XmppService.MODE_MIX);
		intent.putExtra("from", context.getClass().getSimpleName());
		context.startService(intent);
	}
}
