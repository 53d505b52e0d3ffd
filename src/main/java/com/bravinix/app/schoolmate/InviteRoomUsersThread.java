/*
 * Invites each name in the list into the room's multi-user chat on its own thread, passing the
 * logged-in user name as the invite reason. The list must hold only strings.
 */
package com.bravinix.app.schoolmate;

import com.bravinix.app.data.Service;

import java.util.ArrayList;

//给房间添加用户专用子线程
class InviteRoomUsersThread extends Thread{
	final ArrayList returnList;
	final SchoolMateMessage_CreatNewMultiMessageRoom room;
	InviteRoomUsersThread(SchoolMateMessage_CreatNewMultiMessageRoom room, ArrayList returnList) {
		this.room = room;
		this.returnList=returnList;
	}

	public void run() {
		for (String user : (ArrayList<String>) returnList) {
			SchoolMateMessage_CreatNewMultiMessageRoom.getMultiUserChat(room).invite(user,Service.getInstance().getCurrentLoginUserNameString());
		}
	}
}
