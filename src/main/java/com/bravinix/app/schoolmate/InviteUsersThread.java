/*
 * Invites each name in the list into the chat detail's multi-user chat on its own thread, passing
 * the logged-in user name as the reason. The list must hold only strings.
 */
package com.bravinix.app.schoolmate;

import com.bravinix.app.data.Service;

import java.util.ArrayList;

//邀请用户添加子线程
class InviteUsersThread extends Thread {
	final ArrayList returnList;
	final SchoolMateMessage_MultiUserChat_Detail detail;

	InviteUsersThread(SchoolMateMessage_MultiUserChat_Detail detail, ArrayList returnList) {
		this.detail = detail;
		this.returnList = returnList;
	}

	public void run() {
		for (String user : (ArrayList<String>) returnList) {
			SchoolMateMessage_MultiUserChat_Detail.getMultiUserChat(detail).invite(user,
					Service.getInstance().getCurrentLoginUserNameString());
		}
	}
}
