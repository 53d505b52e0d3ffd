/*
 * Parser response pairing a Group with its member list; the no-argument constructor leaves both
 * fields null.
 */
package com.bravinix.app.backGroundService.androidpn.model;

import com.bravinix.app.parser.SuperParser;

import java.util.List;

public class GroupInfo extends SuperParser {
	Group group;
	List<GroupMember> relations;
	public GroupInfo() {
	}
	
	public GroupInfo(Group group, List<GroupMember> relations) {
		this.group = group;
		this.relations = relations;
	}

	public List<GroupMember> getRelations() {
		return relations;
	}

	public void setRelations(List<GroupMember> relations) {
		this.relations = relations;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}
	
}
