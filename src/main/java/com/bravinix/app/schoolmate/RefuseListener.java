/*
 * Handles the decline button of the incoming-file dialog by rejecting the chat's pending transfer
 * request and then closing the dialog.
 */
package com.bravinix.app.schoolmate;

import static com.bravinix.app.schoolmate.SchoolMateMessage_Chat.getFileTransfer;

import android.content.DialogInterface;

//拒绝接收文件
class RefuseListener implements DialogInterface.OnClickListener {
	final ChatHandler handler ;
	RefuseListener(ChatHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		getFileTransfer(handler.chat).reject();
		dialog.cancel();
	}
}
