/*
 * Builds and posts a status-bar notification. It checks the global_setting preferences, turns
 * emoji in the message into text and picks a target activity from the content type. It then wraps
 * the extras in a PendingIntent and posts the result. Sound and vibration each need their
 * preference on; a non-null Boolean argument then turns them on or off, while null uses the system
 * default. Content types 2 to 5 share one fixed notification id and request code, so each replaces
 * the last, while other types use id plus type and a random request code.
 */
package com.bravinix.app.backGroundService.androidpn.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bravinix.app.backGroundService.androidpn.utils.EmojiText;
import com.bravinix.app.activity.setting.OtherPersonalData_OthersShow;
import com.bravinix.app.backGroundService.androidpn.utils.XmppTool;
import com.bravinix.app.im.chat.ChatActivity;
import com.bravinix.app.im.serviceAccounts.ServiceContentsActivity;
import com.bravinix.app.utils.ImuLog;

import java.util.Random;

/**
 * Creates the notification UI.
 */
public class Notifier {

	private static final String LOGTAG = LogUtil.makeLogTag(Notifier.class);

	/**
	 * Supplies request codes for per-conversation notifications so their PendingIntents are not
	 * merged into one.
	 */
	private static final Random random = new Random(System.currentTimeMillis());

	private Context context;

	private SharedPreferences sharedPrefs;

	private NotificationManager notificationManager;
	int notifyId;
	Gson gson;
	/**
	 * Set by every switch branch: true for types 2 to 5 and false otherwise.
	 */
	boolean isSingle;

	public Notifier(Context context) {
		this.context = context;
		sharedPrefs = context.getSharedPreferences("global_setting",
				Context.MODE_PRIVATE);
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		gson = XmppTool.getGson();

	}

	/**
	 * @param notificationId
	 * @param notificationApiKey
	 * @param notificationTitle
	 * @param notificationMessage
	 * @param notificationUri
	 */
	public void notify(long notificationId, String notificationApiKey,
			String notificationTitle, String notificationMessage,
			String notificationUri, int notificationContentType,Boolean sound,Boolean vibrate) {
		ImuLog.d(LOGTAG, "notify()...");
		ImuLog.d(LOGTAG, "notificationId=" + notificationId);
		ImuLog.d(LOGTAG, "notificationApiKey=" + notificationApiKey);
		ImuLog.d(LOGTAG, "notificationTitle=" + notificationTitle);
		ImuLog.d(LOGTAG, "notificationMessage=" + notificationMessage);
		ImuLog.d(LOGTAG, "notificationUri=" + notificationUri);

		Intent intent = null;

		// Check if Notification is enabled.
		if (!isNotificationEnabled()) {
			// Returning here skips the toast as well as the notification.
			Log.w(LOGTAG, "Notificaitons disabled.");
			return;
		}
		if (isNotificationToastEnabled()) {
			// The toast shows the raw message, before emoji conversion.
			Toast.makeText(context, notificationMessage, Toast.LENGTH_LONG).show();
		}

		Notification notification = new Notification();

		// The icon comes from the preference and is 0 when unset.
		notification.icon = getNotificationIcon();
		notificationMessage = EmojiText.emojToText(context,
				notificationMessage);
		notification.tickerText = notificationMessage;
		// Lights are always on; sound and vibration are ORed in below.
		notification.defaults = Notification.DEFAULT_LIGHTS;
		
		// Example: with the preference on, a null argument gives the default sound, true gives it
		// and false gives none. With the preference off there is no sound either way.
		if (isNotificationSoundEnabled()) {
			if(sound!=null){
				if(sound)
				notification.defaults|=Notification.DEFAULT_SOUND;
			}else{
				notification.defaults|=Notification.DEFAULT_SOUND;
			}
		}

		if (isNotificationVibrateEnabled()) {
			if(vibrate!=null){
				// An explicit true uses a custom pattern that waits 800 ms, vibrates 220, waits
				// 400 and vibrates 200; an explicit false leaves vibration off.
				if(vibrate)
				notification.vibrate = new long[] { 800, 220, 400, 200 };
			}else{
				notification.defaults|=Notification.DEFAULT_VIBRATE;
			}
		}

		// The notification is removed when the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();

		// Unknown types, including -1, get an empty Intent with no target component.
		switch (notificationContentType) {
		case 1:
			intent = new Intent(context, ChatActivity.class);
			intent.putExtra("friendId", notificationId);
			intent.putExtra("chatType", 1);
			isSingle=false;
			break;
		case 2:
			intent = new Intent(context, ServiceContentsActivity.class);
			intent.putExtra("friendId", notificationId);
			intent.putExtra("TYPE", 2);
			intent.putExtra("friendName", "IMU");
			isSingle=true;
			break;
		case 3:
			intent = new Intent(context, ServiceContentsActivity.class);
			intent.putExtra("friendId", notificationId);
			intent.putExtra("TYPE", 3);
			intent.putExtra("FRIEND_NAME", "校园服务号");
			isSingle=true;
			break;
		case 4:
			intent = new Intent(context, ServiceContentsActivity.class);
			intent.putExtra("friendId", notificationId);
			intent.putExtra("TYPE", 4);
			intent.putExtra("friendName", "第三方服务号");
			isSingle=true;
			break;
		case 5:
			intent = new Intent(context, OtherPersonalData_OthersShow.class);
			isSingle=true;
			break;
		case 7:
			intent = new Intent(context, ChatActivity.class);
			intent.putExtra("friendId", notificationId);
			intent.putExtra("chatType", 7);
			isSingle=false;
			break;
		default:
			intent = new Intent();
			isSingle=false;
			break;
		}
		// Example: id 1001 with type 1 gives notifyId 1002; the long is cast to int before the
		// addition.
		notifyId = (int) notificationId + notificationContentType;
		// These extras reach the target activity; the message is the emoji-converted text.
		intent.putExtra("NOTIFICATION_IMID", notificationId);
		intent.putExtra("NOTIFICATION_API_KEY", notificationApiKey);
		intent.putExtra("NOTIFICATION_TITLE", notificationTitle);
		intent.putExtra("NOTIFICATION_MESSAGE", notificationMessage);
		intent.putExtra("NOTIFICATION_URI", notificationUri);

		// Each setFlags call replaces the flags set before it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, so the fixed code 0
		// shares one PendingIntent across types 2 to 5.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				isSingle ? 0 : random.nextInt(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, notificationTitle,
				notificationMessage, contentIntent);
		notification.contentIntent = contentIntent;

		// The fixed id -1 makes each notification of types 2 to 5 replace the previous one.
		notificationManager
				.notify(isSingle ? -1 : notifyId, notification);

	}

	private int getNotificationIcon() {
		return sharedPrefs.getInt("NOTIFICATION_ICON", 0);
	}

	private boolean isNotificationEnabled() {
		return sharedPrefs.getBoolean("SETTINGS_NOTIFICATION_ENABLED",
				true);
	}

	private boolean isNotificationSoundEnabled() {
		return sharedPrefs.getBoolean("SETTINGS_VOICE_ENABLED", true);
	}

	private boolean isNotificationVibrateEnabled() {
		return sharedPrefs.getBoolean("SETTINGS_VIBRATE_ENABLED", true);
	}

	private boolean isNotificationToastEnabled() {
		// Toasts are off unless enabled; the other settings default to on.
		return sharedPrefs.getBoolean("SETTINGS_TOAST_ENABLED", false);
	}

}
