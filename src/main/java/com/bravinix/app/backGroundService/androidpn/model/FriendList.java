/*
 * Gson-mapped response for a paged friend list. The outer SuperParser holds a FriendListInner with
 * Friendship entries and the counters totalCount, pageSize and pageNo. main parses a sample JSON
 * string with XmppTool's Gson and prints the result.
 */
package com.bravinix.app.backGroundService.androidpn.model;

import com.google.gson.Gson;
import com.bravinix.app.backGroundService.androidpn.utils.XmppTool;
import com.bravinix.app.parser.SuperParser;

import java.util.List;

public class FriendList extends SuperParser {
	/**
	 * The sample JSON names this key friend_list, so whether it fills this field depends on how
	 * XmppTool.getGson() is configured.
	 */
	private FriendListInner friendList;
	
	public FriendList() {
	}

	public FriendListInner getFriendList() {
		return friendList;
	}

	public void setFriendList(FriendListInner friendList) {
		this.friendList = friendList;
	}

	
	/**
	 * Standalone JVM entry point for checking the Gson mapping; the app does not go through it.
	 */
	public static void main(String[] args) {
		String json = "{\"code\":\"1\",\"friend_list\":{\"totalCount\":7,\"pageSize\":50,\"pageNo\":1,\"list\":[{\"id\":1,\"userId\":1,\"friendId\":2,\"friendName\":\"a\",\"friendStatus\":1,\"friendType\":1,\"gmtModified\":\"2014-07-23 01:33:51\",\"gmtCreated\":\"2014-07-29 09:55:39\",\"isDeleted\":0},{\"id\":2,\"userId\":1,\"friendId\":2,\"friendName\":\"friend2\",\"friendStatus\":1,\"friendType\":1,\"gmtModified\":\"2014-07-23 19:14:38\",\"gmtCreated\":\"2014-07-29 09:55:40\",\"isDeleted\":0},{\"id\":4,\"userId\":1,\"friendId\":3,\"friendName\":\"friend3\",\"friendStatus\":1,\"friendType\":1,\"gmtModified\":\"2014-07-23 19:20:27\",\"gmtCreated\":\"2014-07-29 09:55:41\",\"isDeleted\":0},{\"id\":6,\"userId\":1,\"friendId\":4,\"friendName\":\"friend4\",\"friendStatus\":3,\"friendType\":1,\"gmtModified\":\"2014-07-23 19:21:11\",\"gmtCreated\":\"2014-07-29 09:55:43\",\"isDeleted\":1},{\"id\":8,\"userId\":1,\"friendId\":5,\"friendName\":\"friend5\",\"friendStatus\":3,\"friendType\":1,\"gmtModified\":\"2014-07-23 19:21:39\",\"gmtCreated\":\"2014-07-29 09:55:44\",\"isDeleted\":0},{\"id\":10,\"userId\":1,\"friendId\":6,\"friendName\":\"friend6\",\"friendStatus\":3,\"friendType\":1,\"gmtModified\":\"2014-07-23 19:22:08\",\"gmtCreated\":\"2014-07-29 09:55:45\",\"isDeleted\":0},{\"id\":12,\"userId\":1,\"friendId\":7,\"friendName\":\"friend7\",\"friendStatus\":3,\"friendType\":1,\"gmtModified\":\"2014-07-23 19:46:26\",\"gmtCreated\":\"2014-07-29 09:55:46\",\"isDeleted\":0}]},\"info\":\"操作好友信息成功\"}";
		Gson gson = XmppTool.getGson();
		FriendList s = gson.fromJson(json, FriendList.class);
		System.out.println(s);
	}

	public class FriendListInner {
		private List<Friendship> list;
		/**
		 * Paging counters; in the sample, totalCount 7 with pageSize 50 and pageNo 1 means one
		 * page holds every entry.
		 */
		int totalCount,pageSize,pageNo;

		
		public FriendListInner() {
		}

		public List<Friendship> getList() {
			return list;
		}

		public void setList(List<Friendship> list) {
			this.list = list;
		}

		public int getTotalCount() {
			return totalCount;
		}

		public void setTotalCount(int totalCount) {
			this.totalCount = totalCount;
		}

		public int getPageSize() {
			return pageSize;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public int getPageNo() {
			return pageNo;
		}

		public void setPageNo(int pageNo) {
			this.pageNo = pageNo;
		}
	}
}
