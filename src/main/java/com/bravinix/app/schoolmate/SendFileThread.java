/*
 * Runs the chat's static sendFile for one path on a new thread, keeping the send off the caller's
 * thread.
 */
package com.bravinix.app.schoolmate;

//发送文件子线程
class SendFileThread extends Thread{
	final String sendPath;
	final SchoolMateMessage_Chat chat;
	SendFileThread(SchoolMateMessage_Chat chat, String path) {
		this.chat = chat;
		sendPath=path;
	}

	@Override
	public void run() {
		SchoolMateMessage_Chat.sendFile(chat, sendPath);
	}
}
