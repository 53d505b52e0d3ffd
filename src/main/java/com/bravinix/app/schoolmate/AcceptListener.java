/*
 * Handles the accept button of the incoming-file dialog. It starts writing the transfer into the
 * chat's receive file and posts code 2 so the progress bar appears. It then starts a
 * ProgressTimerTask every 10 ms, which reads this listener's transfer and handler.
 */
package com.bravinix.app.schoolmate;

import static com.bravinix.app.schoolmate.SchoolMateMessage_Chat.getHandler;
import static com.bravinix.app.schoolmate.SchoolMateMessage_Chat.getReceiveFile;

import android.content.DialogInterface;

import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;

//接收文件
class AcceptListener implements DialogInterface.OnClickListener {
	final IncomingFileTransfer infileTransfer;
	final ChatHandler handler ;
	AcceptListener(ChatHandler handler, IncomingFileTransfer infileTransfer) {
		this.handler = handler;
		this.infileTransfer = infileTransfer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			infileTransfer
					.recieveFile(getReceiveFile(handler.chat));
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		// Runs even when receiving failed to start, so the bar and timer still start and the timer
		// reports the transfer's status.
		getHandler(handler.chat).sendEmptyMessage(2);
		Timer timer = new Timer();
		TimerTask updateProgessBar = new ProgressTimerTask(this);
		timer.scheduleAtFixedRate(updateProgessBar, 10, 10);
		dialog.dismiss();
	}
}
