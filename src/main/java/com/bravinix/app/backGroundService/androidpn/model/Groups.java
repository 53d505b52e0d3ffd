package com.bravinix.app.backGroundService.androidpn.model;

import com.bravinix.app.parser.SuperParser;

import java.util.List;

/**
 * Reply of group/List.html: the groups the user belongs to.
 */
public class Groups extends SuperParser {
	private List<Group> group;

	public Groups() {
	}

	public List<Group> getGroup() {
		return group;
	}

	public void setGroup(List<Group> group) {
		this.group = group;
	}
}
