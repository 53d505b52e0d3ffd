/*
 * Keeps, for each group, the user ids of its holder, admins and members as comma-separated text in
 * one row of the groupInfo table. That table sits in a per-account SQLite file shared with
 * ContactsDB, GroupsDB and GroupMembersDB. Writes here also hand the group record to GroupsDB and
 * the member details to GroupMembersDB; reads join them back together. Roles are coded 1 for
 * holder, 2 for admin and 3 for member. Each method opens the database and closes it in its
 * finally block, and most error paths close the helper and clear the cached static instance so the
 * next getInstance builds a fresh one.
 */
package com.bravinix.app.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravinix.app.backGroundService.androidpn.model.Group;
import com.bravinix.app.backGroundService.androidpn.model.GroupInfo;
import com.bravinix.app.backGroundService.androidpn.model.GroupMember;
import com.bravinix.app.data.Service;

import java.util.ArrayList;

public class GroupInfoDB extends SQLiteOpenHelper {
	/**
	 * Account id the file name was last built from; getInstance overwrites it on every call.
	 */
	public static long imId;
	private static String databaseName;
	private static int version;
	private static String TABLE_NAME = "groupInfo";
	public static String CREATE_TABLE_SQL = "CREATE table IF NOT EXISTS "
			+ TABLE_NAME
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, groupId INTEGER, groupHolder TEXT, groupAdmins TEXT, groupMembers TEXT, arg TEXT)";
	/**
	 * Cached helper returned by getInstance; error handlers set it to null to force a rebuild.
	 */
	public static GroupInfoDB groupInfoDB;
	/**
	 * Shared by every method: each one reassigns it at the start and closes it in finally, so it
	 * holds nothing usable between calls.
	 */
	private SQLiteDatabase db;
	private final String GROUP_ID = "groupId";
	private final String GROUP_HOLDER = "groupHolder";
	private final String GROUP_ADMINS = "groupAdmins";
	private final String GROUP_MEMBERS = "groupMembers";
	private final String ARG = "arg";
	public Context mContext;

	private GroupInfoDB(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContext = context;
		databaseName = name;
	}

	/**
	 * Builds the file name from the account id, so imId 42 gives "42-contactsDB". It creates the
	 * helper when none is cached and records the name and version for the checks on the next call.
	 */
	private static GroupInfoDB getInstance(Context context, long imId,
			SQLiteDatabase.CursorFactory factory, int version) {
		String name = imId + "-contactsDB";
		GroupInfoDB.imId = imId;
		if (groupInfoDB == null) {
			groupInfoDB = new GroupInfoDB(context, name, factory, version);
		} else if (databaseName != name) {
			groupInfoDB = new GroupInfoDB(context, name, factory, version);
		} else if (GroupInfoDB.version != version) {
			groupInfoDB = new GroupInfoDB(context, name, factory, version);
		}

		databaseName = name;
		GroupInfoDB.version = version;
		return groupInfoDB;
	}

	/**
	 * Uses the account id held in Service.imId, no cursor factory and schema version 1.
	 */
	public static GroupInfoDB getInstance(Context context) {
		getInstance(context, Service.imId, null, 1);
		return groupInfoDB;
	}

	/**
	 * All four helpers open the same file, and only the first open runs onCreate, so each helper
	 * creates every table; IF NOT EXISTS lets the statements run against tables that already
	 * exist.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		try {
			sqLiteDatabase.execSQL(ContactsDB.CREATE_TABLE_SQL);
			sqLiteDatabase.execSQL(GroupsDB.CREATE_TABLE_SQL);
			sqLiteDatabase.execSQL(CREATE_TABLE_SQL);
			sqLiteDatabase.execSQL(GroupMembersDB.CREATE_TABLE_SQL);
		} catch (SQLException e) {
			e.printStackTrace();
			this.close();
			groupInfoDB = null;
		}
	}

	/**
	 * Empty because the schema version passed in is fixed at 1.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

	}

	/**
	 * Splits the relations by role into three id lists. For example, user 7 with role 1 and users
	 * 8 and 9 with role 3 give holder "7", admins "" and members "8,9". Members with any other
	 * role are left out of the lists but are still saved by GroupMembersDB. The method returns
	 * true whenever it returns normally, even if the write was caught as an error.
	 */
	public boolean updateOrInsert(GroupInfo groupInfo) {
		String holder = "";
		String admins = "";
		String members = "";
		if(groupInfo.getRelations() != null){
			for (GroupMember groupMember : groupInfo.getRelations()) {
				switch (groupMember.getGroupRole()) {
				case 1:
					holder = holder + groupMember.getUserId() + ",";
					break;
				case 2:
					admins = admins + groupMember.getUserId() + ",";
					break;
				case 3:
					members = members + groupMember.getUserId() + ",";
					break;
				}
			}
			// Member details go to GroupMembersDB, keyed by user id, before this table's row is
			// written.
			GroupMembersDB.getInstance(mContext).updateOrInsert(groupInfo.getRelations());
		}

		// Drops the trailing comma, so "7," becomes "7"; an empty list fails the length check and
		// stays "".
		if (holder.length() > 1) {
			holder = holder.substring(0, holder.length() - 1);
		}
		if (admins.length() > 1) {
			admins = admins.substring(0, admins.length() - 1);
		}
		if (members.length() > 1) {
			members = members.substring(0, members.length() - 1);
		}

		// The group record is saved first through GroupsDB; getGroup must be non-null here and for
		// the id read just below.
		GroupsDB.getInstance(mContext).updateOrInsert(groupInfo.getGroup());

		ContentValues cv = new ContentValues();
		cv.put(GROUP_ID, groupInfo.getGroup().getId());
		cv.put(GROUP_HOLDER, holder);
		cv.put(GROUP_ADMINS, admins);
		cv.put(GROUP_MEMBERS, members);
		try {
			db = getWritableDatabase();
			// Updates the row for this groupId and inserts a new one only when no row matched.
			int flag = db.update(TABLE_NAME, cv, GROUP_ID + " = ?",
					new String[] { "" + groupInfo.getGroup().getId() });
			if (flag == 0)
				this.getWritableDatabase().insert(TABLE_NAME, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
			this.close();
			groupInfoDB = null;
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return true;
	}

	/**
	 * Rebuilds a GroupInfo from the three stored lists. If an exception is caught, the returned
	 * object may still lack its group and relations, because both are set only after every lookup
	 * succeeds.
	 */
	public GroupInfo getInfoByID(long groupID) {
		GroupInfo groupInfo = new GroupInfo();
		ArrayList<GroupMember> groupMembers = new ArrayList<GroupMember>();
		Cursor c = null;
		String holder = "";
		String admin = "";
		String member = "";
		try {
			db = getReadableDatabase();
			c = db.rawQuery("SELECT * from " + TABLE_NAME + " WHERE "
					+ GROUP_ID + " = " + groupID, null);
			if (c.moveToFirst()) {
				holder = c.getString(c.getColumnIndex(GROUP_HOLDER));
				admin = c.getString(c.getColumnIndex(GROUP_ADMINS));
				member = c.getString(c.getColumnIndex(GROUP_MEMBERS));
			}
			GroupMembersDB gmDB = GroupMembersDB.getInstance(mContext);
			Group group = GroupsDB.getInstance(mContext).getGroupByID(groupID);
			// GroupMembersDB rows carry neither role nor group, so each member fetched for a list
			// is stamped with that list's role and this groupID.
			for (GroupMember groupMember : gmDB.getMembersByID(holder)) {
				groupMember.setGroupRole(1);
				groupMember.setGroupId(groupID);
				groupMembers.add(groupMember);
			}
			for (GroupMember groupMember : gmDB.getMembersByID(admin)) {
				groupMember.setGroupRole(2);
				groupMember.setGroupId(groupID);
				groupMembers.add(groupMember);
			}
			for (GroupMember groupMember : gmDB.getMembersByID(member)) {
				groupMember.setGroupRole(3);
				groupMember.setGroupId(groupID);
				groupMembers.add(groupMember);
			}

			groupInfo.setGroup(group);
			groupInfo.setRelations(groupMembers);

		} catch (Exception e) {
			this.close();
			groupInfoDB = null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return groupInfo;
	}

	/**
	 * Picks the column from the member's role and appends the user id to it. Members "8,9" plus
	 * user 10 give "8,9,10", and an empty list gives "10". With a role other than 1–3 no column is
	 * touched, but the member row is still saved.
	 */
	public boolean addMember(long groupID, GroupMember groupMember) {
		Cursor c = null;
		try {
			db = getReadableDatabase();
			String role = "", groupXXX = "";
			switch (groupMember.getGroupRole()) {
			case 1:
				groupXXX = GROUP_HOLDER;
				break;
			case 2:
				groupXXX = GROUP_ADMINS;
				break;
			case 3:
				groupXXX = GROUP_MEMBERS;
				break;
			}
			if (groupXXX != null && !groupXXX.equals("")) {
				c = db.rawQuery("SELECT " + groupXXX + " from " + TABLE_NAME
						+ " WHERE " + GROUP_ID + " = " + groupID, null);
				// No row for the group means nothing is appended.
				if (c.moveToFirst()) {
					role = c.getString(c.getColumnIndex(groupXXX));
					// Skips the append when the id's text already appears in the stored list.
					if (role != null
							&& !role.contains("" + groupMember.getUserId())) {
						if (role.equals("")) {
							role = role + groupMember.getUserId();
						} else {
							role = role + ",";
							role = role + groupMember.getUserId();
						}

						db.execSQL("UPDATE " + TABLE_NAME + " SET " + groupXXX
								+ " = '" + role + "' WHERE GroupId = "
								+ groupID);
					}
				}
			}
			// The member's details are written even when the role column was left unchanged.
			GroupMembersDB.getInstance(mContext).updateOrInsert(groupMember);
		} catch (Exception e) {
			e.printStackTrace();
			this.close();
			groupInfoDB = null;
			return false;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return true;
	}

	/**
	 * Moves a user from the column of groupMember's current role to the column for role. When the
	 * two are equal it does nothing and returns true. The groupMember object's own role is not
	 * changed here.
	 */
	public boolean setRole(long groupID, GroupMember groupMember, int role) {
		if (groupMember.getGroupRole() != role) {
			Cursor c = null;
			try {
				db = getReadableDatabase();
				String roles = "", groupXXX = "";
				switch (groupMember.getGroupRole()) {
				case 1:
					groupXXX = GROUP_HOLDER;
					break;
				case 2:
					groupXXX = GROUP_ADMINS;
					break;
				case 3:
					groupXXX = GROUP_MEMBERS;
					break;
				}
				if (groupXXX != null && !groupXXX.equals("")) {
					c = db.rawQuery("SELECT " + groupXXX + " from "
							+ TABLE_NAME + " WHERE " + GROUP_ID + " = "
							+ groupID, null);
					if (c.moveToFirst()) {
						roles = (c.getString(c.getColumnIndex(groupXXX)));
					}
				}

				// The three replacements cover the id before a comma, after a comma and standing
				// alone. For admins "8,9" with user 9, the first finds nothing, the second gives
				// "8" and the third finds nothing.
				if (roles != null && !roles.equals("")) {
					roles = roles.replaceAll(groupMember.getUserId() + ",", "");
					roles = roles.replaceAll("," + groupMember.getUserId(), "");
					roles = roles.replaceAll(groupMember.getUserId() + "", "");

					db.execSQL("UPDATE " + TABLE_NAME + " SET " + groupXXX
							+ " = '" + roles + "' WHERE GroupId = " + groupID);
				}

				// Reuses groupXXX for the target column; moving user 9 into holder "7" then gives
				// "7,9".
				switch (role) {
				case 1:
					groupXXX = GROUP_HOLDER;
					break;
				case 2:
					groupXXX = GROUP_ADMINS;
					break;
				case 3:
					groupXXX = GROUP_MEMBERS;
					break;
				}
				if (groupXXX != null && !groupXXX.equals("")) {
					c = db.rawQuery("SELECT " + groupXXX + " from "
							+ TABLE_NAME + " WHERE " + GROUP_ID + " = "
							+ groupID, null);
					if (c.moveToFirst()) {
						roles = (c.getString(c.getColumnIndex(groupXXX)));
						if (roles.equals("")) {
							roles = roles + groupMember.getUserId();
						} else {
							roles = roles + "," + groupMember.getUserId();
						}
						db.execSQL("UPDATE " + TABLE_NAME + " SET " + groupXXX
								+ " = '" + roles + "' WHERE GroupId = "
								+ groupID);
					}
				}
			} catch (SQLException e) {
				this.close();
				groupInfoDB = null;
				return false;
			} finally {
				if (c != null) {
					c.close();
				}
				if (db != null) {
					db.close();
				}
			}
		}

		return true;
	}

	/**
	 * Removes the user id from its role column, the same way setRole does. It then counts the
	 * groupInfo rows whose lists still contain that id's text in any column. When none do, it
	 * deletes the user's GroupMembersDB row, because that row is shared by every group the user
	 * belongs to.
	 */
	public boolean delMember(long groupId, GroupMember groupMember) {
		Cursor c = null;
		try {
			db = getReadableDatabase();
			String roles = "", groupXXX = "";
			switch (groupMember.getGroupRole()) {
			case 1:
				groupXXX = GROUP_HOLDER;
				break;
			case 2:
				groupXXX = GROUP_ADMINS;
				break;
			case 3:
				groupXXX = GROUP_MEMBERS;
				break;
			}
			if (groupXXX != null && !groupXXX.equals("")) {
				c = db.rawQuery("SELECT " + groupXXX + " from " + TABLE_NAME
						+ " WHERE " + GROUP_ID + " = " + groupId, null);
				if (c.moveToFirst()) {
					roles = c.getString(c.getColumnIndex(groupXXX));
				}
			}

			if (roles != null && !roles.equals("")) {
				roles = roles.replaceAll(groupMember.getUserId() + ",", "");
				roles = roles.replaceAll("," + groupMember.getUserId(), "");
				roles = roles.replaceAll(groupMember.getUserId() + "", "");

				db.execSQL("UPDATE " + TABLE_NAME + " SET " + groupXXX
						+ " = '" + roles + "' WHERE GroupId = " + groupId);
			}

			GroupMembersDB gmDB = GroupMembersDB.getInstance(mContext);
			String sql = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE ("
					+ GROUP_HOLDER + " LIKE '%" + groupMember.getUserId()
					+ "%') OR (" + GROUP_ADMINS + " LIKE '%"
					+ groupMember.getUserId() + "%') OR (" + GROUP_MEMBERS
					+ " LIKE '%" + groupMember.getUserId() + "%')";
			c = db.rawQuery(sql, null);
			c.moveToFirst();
			if (c.getInt(0) <= 0) {
				gmDB.delMembers(groupMember.getUserId() + "");
			}

		} catch (Exception e) {
			this.close();
			groupInfoDB = null;
			return false;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return true;
	}

	/**
	 * Deletes the group through GroupsDB, removes member rows no other group mentions, and deletes
	 * this table's row last so that the per-user count below still includes it.
	 */
	public boolean delInfoByID(long groupID) {
		Cursor c = null;
		try {
			db = getReadableDatabase();
			c = db.rawQuery("SELECT * from " + TABLE_NAME + " WHERE "
					+ GROUP_ID + " = " + groupID, null);
			String holder = "", admin = "", member = "";
			if (c.moveToFirst()) {
				holder = c.getString(c.getColumnIndex(GROUP_HOLDER));
				admin = c.getString(c.getColumnIndex(GROUP_ADMINS));
				member = c.getString(c.getColumnIndex(GROUP_MEMBERS));
			}
			GroupsDB.getInstance(mContext).delGroup(groupID);

			GroupMembersDB gmDB = GroupMembersDB.getInstance(mContext);
			// Joins the three lists before splitting. Holder "7", admin "8" and member "9,10" give
			// "7,8,9,10", so ids 7, 8, 9 and 10 are each checked.
			String allUser = holder + "," + admin + "," + member;
			String[] userIds = allUser.split(",");
			for (int i = 0; i < userIds.length; i++) {
				String sql = "SELECT COUNT(*) FROM " + TABLE_NAME
						+ " WHERE (" + GROUP_HOLDER + " LIKE '%" + userIds[i]
						+ "%') OR (" + GROUP_ADMINS + " LIKE '%" + userIds[i]
						+ "%') OR (" + GROUP_MEMBERS + " LIKE '%"
						+ userIds[i] + "%')";
				c = db.rawQuery(sql, null);
				c.moveToFirst();
				// the group's own row is still present, so 1 means no other group
				if (c.getInt(0) == 1) {
					gmDB.delMembers(userIds[i]);
				}
			}

			db.execSQL("delete  from " + TABLE_NAME + " WHERE " + GROUP_ID
					+ " = " + groupID);
		} catch (Exception e) {
			this.close();
			groupInfoDB = null;
			return false;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return true;
	}

}
