/*
 * Describes one chat group, with the three int flags explained on the class. The no-arg
 * constructor starts the three text fields at "" and the rest at zero or null. The full
 * constructor stores whatever it is passed, including null. equals and hashCode look only at id,
 * so two Group objects with the same id count as one in sets and maps, whatever their other fields
 * hold.
 */
package com.bravinix.app.backGroundService.androidpn.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A chat group. freeJoin: 1 anyone may join, 2 needs approval. isVoice: 1 alerts on, 2 off.
 * isDeleted: 0 live.
 */
public class Group implements Serializable {
	/**
	 * A fixed version number, so a serialized Group reads back after the class changes, as long as
	 * the changes stay compatible.
	 */
	private static final long serialVersionUID = 7113412262208770372L;

	private long id;
	/**
	 * These "" defaults hold only for the no-arg constructor; the full constructor can replace
	 * them with null.
	 */
	private String groupName = "";
	private String groupDesc = "";
	private String groupPic = "";
	private int groupAmount;
	/**
	 * Null until set; nothing here fills them in.
	 */
	private Date gmtCreated;
	private Date gmtModified;
	/**
	 * From the no-arg constructor, freeJoin and isVoice start at 0, which is none of the values
	 * listed on the class, until they are set.
	 */
	private int freeJoin;
	private int isVoice;
	private int isDeleted;

	public Group() {
	}

	/**
	 * groupAmount comes before groupPic here, unlike the field order, so check the argument order
	 * at each call.
	 */
	public Group(long id, String groupName, String groupDesc, int groupAmount, String groupPic, Date gmtCreated,
			Date gmtModified, int freeJoin, int isVoice, int isDeleted) {
		this.id = id;
		this.groupName = groupName;
		this.groupDesc = groupDesc;
		this.groupAmount = groupAmount;
		this.groupPic = groupPic;
		this.gmtCreated = gmtCreated;
		this.gmtModified = gmtModified;
		this.freeJoin = freeJoin;
		this.isVoice = isVoice;
		this.isDeleted = isDeleted;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Display name of the group.
	 */
	public String getName() {
		// Returns the same field as getGroupName.
		return groupName;
	}

	public String getGroupDesc() {
		return groupDesc;
	}

	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}

	public String getGroupPic() {
		return groupPic;
	}

	public void setGroupPic(String groupPic) {
		this.groupPic = groupPic;
	}

	public int getGroupAmount() {
		return groupAmount;
	}

	public void setGroupAmount(int groupAmount) {
		this.groupAmount = groupAmount;
	}

	public Date getGmtCreated() {
		return gmtCreated;
	}

	public void setGmtCreated(Date gmtCreated) {
		this.gmtCreated = gmtCreated;
	}

	public Date getGmtModified() {
		return gmtModified;
	}

	public void setGmtModified(Date gmtModified) {
		this.gmtModified = gmtModified;
	}

	public int getFreeJoin() {
		return freeJoin;
	}

	public void setFreeJoin(int freeJoin) {
		this.freeJoin = freeJoin;
	}

	public int getIsVoice() {
		return isVoice;
	}

	public void setIsVoice(int isVoice) {
		this.isVoice = isVoice;
	}

	public int getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}

	/**
	 * Groups are the same when their ids are.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// instanceof is false for null, so equals(null) gives false; other fields, such as the
		// name, are not compared.
		return o instanceof Group && ((Group) o).id == id;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int in the same way as Long.hashCode; for example, id 5
		// gives 5 and id 1L<<32 gives 1. Changing the id with setId changes the hash, so do not
		// call it while the group is in a hash set or used as a map key.
		return (int) (id ^ (id >>> 32));
	}
}
