/*
 * Handles the SHOW_NOTIFICATION broadcast by reading the notification extras and passing them to a
 * new Notifier; any other action is only logged. The sound and vibrate extras become a Boolean
 * that is true, false or null, where null leaves the choice to Notifier's own preference.
 */
package com.bravinix.app.backGroundService.androidpn.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives notification broadcasts and passes them to the Notifier.
 */
public final class NotificationReceiver extends BroadcastReceiver {

	private static final String LOGTAG = LogUtil
			.makeLogTag(NotificationReceiver.class);

	/**
	 * Android needs a public no-argument constructor to instantiate a receiver declared in the
	 * manifest.
	 */
	public NotificationReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(LOGTAG, "NotificationReceiver.onReceive()...");

		String action = intent.getAction();
		Log.d(LOGTAG, "action=" + action);

		if ("org.androidpn.client.SHOW_NOTIFICATION".equals(action)) {
			// Missing numeric extras fall back to -1 and missing string extras to null.
			long notificationId = intent.getLongExtra(
					"NOTIFICATION_IMID", -1);
			String notificationApiKey = intent
					.getStringExtra("NOTIFICATION_API_KEY");
			String notificationTitle = intent
					.getStringExtra("NOTIFICATION_TITLE");
			String notificationMessage = intent
					.getStringExtra("NOTIFICATION_MESSAGE");
			String notificationUri = intent
					.getStringExtra("NOTIFICATION_URI");
			int notificationContentType = intent.getIntExtra(
					"NOTIFICATION_CONTENT_TYPE", -1);
			int notificationSound=intent.getIntExtra("NOTIFICATION_SOUND_TYPE", -1);
			int notificationVibrate=intent.getIntExtra("NOTIFICATION_VIBRATE_TYPE", -1);
			Log.d(LOGTAG, "notificationId=" + notificationId);
			Log.d(LOGTAG, "notificationApiKey=" + notificationApiKey);
			Log.d(LOGTAG, "notificationTitle=" + notificationTitle);
			Log.d(LOGTAG, "notificationMessage=" + notificationMessage);
			Log.d(LOGTAG, "notificationUri=" + notificationUri);

			Notifier notifier = new Notifier(context);
			Boolean sound=null,vibrate=null;
			// 0 = on, 1 = off, -1 = use the default setting
			switch(notificationSound){
			// Any value other than 0 or 1 also leaves the Boolean null, because these switches
			// have no default case.
			case -1:break;
			case 0: sound=true;  break;
			case 1:sound=false;  break;
		     }
			switch(notificationVibrate){
			case -1:break;
			case 0: vibrate=true;  break;
			case 1: vibrate=false;  break;
		     }
			// A missing content type arrives as -1 and takes Notifier's default branch.
			notifier.notify(notificationId, notificationApiKey,
					notificationTitle, notificationMessage, notificationUri,notificationContentType,
					sound,vibrate);

		}
	}

}
