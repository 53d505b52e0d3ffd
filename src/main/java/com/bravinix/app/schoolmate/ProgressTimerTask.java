/*
 * Timer task that reports an incoming file's progress to the chat handler on each tick. It uses
 * the transfer and chat held by the AcceptListener that scheduled it, and cancels itself once an
 * end state is reached.
 */
package com.bravinix.app.schoolmate;

import static com.bravinix.app.schoolmate.SchoolMateMessage_Chat.getFileTransfer;
import static com.bravinix.app.schoolmate.SchoolMateMessage_Chat.getHandler;

import android.os.Message;

import java.util.TimerTask;

import org.jivesoftware.smackx.filetransfer.FileTransfer.Status;

class ProgressTimerTask extends TimerTask {
	@Override
	public void run() {
		// Counts as done once the bytes written reach the size in the chat's transfer request or
		// the status is complete; it then stops and posts code 5.
		if (!(acceptListener.infileTransfer.getAmountWritten() < getFileTransfer(
				acceptListener.handler.chat).getFileSize()) || acceptListener.infileTransfer
				.getStatus() == Status.complete) {
			this.cancel();
			getHandler(acceptListener.handler.chat).sendEmptyMessage(5);
		} else if (acceptListener.infileTransfer.getStatus() == Status.error) {
			// An error ends polling with code 7; a refused or cancelled transfer ends it with code
			// 8.
			this.cancel();
			getHandler(acceptListener.handler.chat).sendEmptyMessage(7);
		} else if (acceptListener.infileTransfer.getStatus() == Status.refused
				|| acceptListener.infileTransfer.getStatus() == Status.cancelled) {
			this.cancel();
			getHandler(acceptListener.handler.chat).sendEmptyMessage(8);
		} else {
			// Otherwise posts code 3 with the percent; for example, 512 of 2048 bytes gives 25.
			long progress = acceptListener.infileTransfer.getAmountWritten()
					* 100
					/ acceptListener.infileTransfer.getFileSize();
			Message messge = getHandler(acceptListener.handler.chat).obtainMessage();
			messge.arg1 = Math.round(progress);
			messge.what = 3;
			messge.sendToTarget();
		}
	}

	final AcceptListener acceptListener ;
	ProgressTimerTask(AcceptListener acceptListener) {
		this.acceptListener = acceptListener;
	}
	
}
