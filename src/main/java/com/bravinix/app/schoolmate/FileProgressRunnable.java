/*
 * Polls an outgoing file transfer every 500 ms and reports each state to the chat handler. Error
 * posts code 4, complete posts 9, and cancelled or refused post 10. While in progress it posts
 * code 2 and then code 3 with the percent. Polling stops on those end states, on initial status,
 * or when any exception, such as an interrupt, is thrown; any other status just loops.
 */
package com.bravinix.app.schoolmate;

import static com.bravinix.app.schoolmate.SchoolMateMessage_Chat.getHandler;

import android.os.Message;

import org.jivesoftware.smackx.filetransfer.FileTransfer.Status;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;

//文件发送进度线程
class FileProgressRunnable implements Runnable {
	final OutgoingFileTransfer fileTransfer;
	final SchoolMateMessage_Chat chat ;
	FileProgressRunnable(SchoolMateMessage_Chat chat, OutgoingFileTransfer fileTransfer) {
		this.chat = chat;
		this.fileTransfer = fileTransfer;
	}

	@Override
	public void run() {
		try {
			while (true) {
				Thread.sleep(500);
				Status status = fileTransfer.getStatus();
				if (status == Status.error) {
					getHandler(chat).sendEmptyMessage(4);
					break;
				} else if (status == Status.complete) {
					getHandler(chat).sendEmptyMessage(9);
					break;
				} else if (status == Status.cancelled) {
					getHandler(chat).sendEmptyMessage(10);
					break;
				} else if (status == Status.initial) {
					break;
				} else if (status == Status.refused) {
					getHandler(chat).sendEmptyMessage(10);
					break;
				} else if (status == Status.in_progress) {
					getHandler(chat).sendEmptyMessage(2);
					// Percent of bytes sent, truncated by integer division; for example, 250 of
					// 1000 bytes gives 25.
					long progress = fileTransfer.getBytesSent() * 100
							/ fileTransfer.getFileSize();
					Message messge = getHandler(chat).obtainMessage();
					messge.arg1 = Math.round(progress);
					messge.what = 3;
					messge.sendToTarget();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
