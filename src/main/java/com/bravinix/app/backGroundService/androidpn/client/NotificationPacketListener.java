package com.bravinix.app.backGroundService.androidpn.client;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bravinix.app.activity.R;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Turns server notices (headline messages; chat messages go to the chat listener instead) into
 * the SHOW_NOTIFICATION broadcast that NotificationReceiver passes to Notifier. The subject is the
 * title and the body the text; a notice without a body is ignored.
 */
public class NotificationPacketListener implements PacketListener {

	private static final String LOGTAG = LogUtil.makeLogTag(NotificationPacketListener.class);

	private final Context mContext;

	public NotificationPacketListener(Context context) {
		this.mContext = context;
	}

	@Override
	public void processPacket(Packet packet) {
		if (!(packet instanceof Message)) {
			return;
		}
		Message message = (Message) packet;
		if (message.getType() != Message.Type.headline || message.getBody() == null) {
			return;
		}
		Log.d(LOGTAG, "notice from " + message.getFrom());
		String title = message.getSubject();
		if (title == null || title.equals("")) {
			title = mContext.getString(R.string.app_name);
		}
		Intent intent = new Intent("org.androidpn.client.SHOW_NOTIFICATION");
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("NOTIFICATION_IMID", -1L);
		intent.putExtra("NOTIFICATION_API_KEY", "");
		intent.putExtra("NOTIFICATION_TITLE", title);
		intent.putExtra("NOTIFICATION_MESSAGE", message.getBody());
		intent.putExtra("NOTIFICATION_URI", "");
		// 0 is none of the chat types, so tapping the notice opens nothing in particular.
		intent.putExtra("NOTIFICATION_CONTENT_TYPE", 0);
		mContext.sendBroadcast(intent);
	}
}
