/*
 * Mutable, chainable wrapper around a GroupMember list; add, addAll and subList change it in place
 * and return this.
 */
package com.bravinix.app.backGroundService.androidpn.model;

import java.util.ArrayList;
import java.util.List;

public class GroupRelationList {
	List<GroupMember> groupRelations = new ArrayList<GroupMember>();

	public List<GroupMember> get() {
		return groupRelations;
	}

	/**
	 * Replaces the list reference rather than copying, so later add calls modify the caller's
	 * list.
	 */
	public void set(List<GroupMember> groupRelations) {
		this.groupRelations = groupRelations;
	}
	
	public GroupRelationList add(GroupMember groupRelation) {
		this.groupRelations.add(groupRelation);
		return this;
	}

	public GroupRelationList addAll(List<GroupMember> groupRelations) {
		this.groupRelations.addAll(groupRelations);
		return this;
	}

	/**
	 * Keeps only indices fromIndex inclusive to toIndex exclusive, copied into a new list so it no
	 * longer depends on a subList view; with five members, subList(0, 3) keeps the first three.
	 * Out-of-range indices throw IndexOutOfBoundsException.
	 */
	public GroupRelationList subList(int fromIndex, int toIndex) {
		this.groupRelations = new ArrayList<GroupMember>(this.groupRelations.subList(fromIndex, toIndex));
		return this;
	}
	
}
