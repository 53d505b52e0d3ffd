/*
 * Parser result for group creation; groupId stays -1 until a value is set.
 */
package com.bravinix.app.backGroundService.androidpn.model;

import com.bravinix.app.parser.SuperParser;

public class CreateGroupRespone extends SuperParser{
	long groupId = -1;

	
	public CreateGroupRespone() {
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}
}
