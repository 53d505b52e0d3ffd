/*
 * Stores one row of member details (server id, user id, group nickname, avatar) per user in the
 * groupMembers table of the same per-account file GroupInfoDB uses. Rows are keyed by userId, not
 * by group, so one row serves every group a user is in; roles and group membership live in
 * GroupInfoDB's lists. The cached singleton is handled as in GroupInfoDB. Each method opens the
 * database and closes it in finally, and error paths clear the cached instance.
 */
package com.bravinix.app.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravinix.app.backGroundService.androidpn.model.GroupMember;
import com.bravinix.app.data.Service;

import java.util.ArrayList;
import java.util.List;

public class GroupMembersDB extends SQLiteOpenHelper {
	private static String databaseName;
	private static int version;
	private static String TABLE_NAME = "groupMembers";
	public static String CREATE_TABLE_SQL = "CREATE table IF NOT EXISTS "
			+ TABLE_NAME
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, userId INTEGER, groupNick TEXT, avatar TEXT, arg TEXT)";
	public static GroupMembersDB groupMembersDB;
	private SQLiteDatabase db;
	private final String ID = "id";
	private final String USER_ID = "userId";
	private final String GROUP_NICK = "groupNick";
	private final String AVATAR = "avatar";
	private final String ARG = "arg";

	private GroupMembersDB(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		databaseName = name;
	}

	/**
	 * Builds the same "<imId>-contactsDB" name as GroupInfoDB, so both helpers open one file.
	 */
	private static GroupMembersDB getInstance(Context context, long imId,
			SQLiteDatabase.CursorFactory factory, int version) {
		String name = imId + "-contactsDB";
		if (groupMembersDB == null) {
			groupMembersDB = new GroupMembersDB(context, name, factory, version);
		} else if (databaseName != name) {
			groupMembersDB = new GroupMembersDB(context, name, factory, version);
		} else if (GroupMembersDB.version != version) {
			groupMembersDB = new GroupMembersDB(context, name, factory, version);
		}

		databaseName = name;
		GroupMembersDB.version = version;
		return groupMembersDB;
	}

	public static GroupMembersDB getInstance(Context context) {
		getInstance(context, Service.imId, null, 1);
		return groupMembersDB;
	}

	/**
	 * Creates all four tables, because whichever helper first opens the file is the one whose
	 * onCreate runs.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		try {
			sqLiteDatabase.execSQL(ContactsDB.CREATE_TABLE_SQL);
			sqLiteDatabase.execSQL(GroupsDB.CREATE_TABLE_SQL);
			sqLiteDatabase.execSQL(GroupInfoDB.CREATE_TABLE_SQL);
			sqLiteDatabase.execSQL(CREATE_TABLE_SQL);
		} catch (SQLException e) {
			e.printStackTrace();
			this.close();
			groupMembersDB = null;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

	}

	/**
	 * Updates the row with this userId, or inserts one when none matched. Returns the user id
	 * whether or not the write succeeded.
	 */
	public long updateOrInsert(GroupMember groupMember) {
		ContentValues cv = new ContentValues();
		cv.put(ID, groupMember.getId());
		cv.put(USER_ID, groupMember.getUserId());
		cv.put(GROUP_NICK, groupMember.getGroupNick());
		cv.put(AVATAR, groupMember.getAvatar());
		try {
			db = getWritableDatabase();
			int flag = db.update(TABLE_NAME, cv, USER_ID + " = ?",
					new String[] { "" + groupMember.getUserId() });
			if (flag == 0)
				db.insert(TABLE_NAME, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
			this.close();
			groupMembersDB = null;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return groupMember.getUserId();
	}

	/**
	 * Writes every member inside one transaction. A failing row ends the transaction without
	 * marking it successful, so rows written earlier in the batch are rolled back and false is
	 * returned. That path closes the database, and the isOpen check in finally keeps the
	 * transaction from being ended twice. An empty list commits nothing and returns true.
	 */
	public boolean updateOrInsert(List<GroupMember> groupMembers) {
		try {
			db = getWritableDatabase();
			db.beginTransaction();

			for (GroupMember groupMember : groupMembers) {
				ContentValues cv = new ContentValues();
				cv.put(ID, groupMember.getId());
				cv.put(USER_ID, groupMember.getUserId());
				cv.put(GROUP_NICK, groupMember.getGroupNick());
				cv.put(AVATAR, groupMember.getAvatar());
				try {
					int flag = db.update(TABLE_NAME, cv, USER_ID + " = ?",
							new String[] { "" + groupMember.getUserId() });
					if (flag == 0)
						db.insert(TABLE_NAME, null, cv);
				} catch (Exception e) {
					e.printStackTrace();
					db.endTransaction();
					this.close();
					groupMembersDB = null;
					return false;
				}

			}
			db.setTransactionSuccessful();
		} finally {
			if (db != null && db.isOpen()) {
				db.endTransaction();
				db.close();
			}
		}
		return true;
	}

	/**
	 * Reads from the first row. With no match, reading the empty cursor throws; the exception is
	 * caught and null is returned.
	 */
	public GroupMember getMemberByID(long userID) {
		GroupMember groupMember = null;
		Cursor c = null;
		try {
			db = getReadableDatabase();
			c = db.rawQuery("SELECT * from " + TABLE_NAME + " WHERE " + USER_ID
					+ " = " + userID, null);
			groupMember = groupMemberConstructor(c, true);
		} catch (Exception e) {
			e.printStackTrace();
			this.close();
			groupMembersDB = null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return groupMember;
	}

	/**
	 * Turns "8,9" into " WHERE userId in( 8,9)": each id is followed by a comma, and the last
	 * comma is cut off before the closing bracket.
	 */
	public List<GroupMember> getMembersByID(String userIds) {
		List<GroupMember> groupMembers = new ArrayList<GroupMember>();
		Cursor c = null;
		String[] members = userIds.split(",");
		String where = " WHERE " + USER_ID + " in( ";
		for (int i = 0; i < members.length; i++) {
			where = where + members[i] + ",";
		}
		where = where.substring(0, where.length() - 1);
		where = where + ")";
		try {
			db = getReadableDatabase();
			c = db.rawQuery("SELECT * from " + TABLE_NAME + where, null);
			groupMembers = groupListConstructor(c);
		} catch (Exception e) {
			e.printStackTrace();
			this.close();
			groupMembersDB = null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return groupMembers;
	}

	public List getAll() {
		List<GroupMember> groupMembers = new ArrayList<GroupMember>();
		Cursor c = null;
		try {
			db = getReadableDatabase();
			c = db.rawQuery("SELECT * from " + TABLE_NAME, null);
			groupMembers = groupListConstructor(c);
		} catch (Exception e) {
			e.printStackTrace();
			this.close();
			groupMembersDB = null;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return groupMembers;
	}

	/**
	 * Deletes every row whose userId equals the given text; GroupInfoDB calls it once no group
	 * list still mentions the user.
	 */
	public boolean delMembers(String userID) {
		try {
			db = getReadableDatabase();
			db.execSQL("delete  from " + TABLE_NAME + " WHERE " + USER_ID
					+ " = " + userID);
		} catch (SQLException e) {
			e.printStackTrace();
			this.close();
			groupMembersDB = null;
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return true;
	}

	/**
	 * Reads the cursor's current row; move2First is for a fresh cursor whose position is still
	 * before the first row.
	 */
	GroupMember groupMemberConstructor(Cursor c, boolean move2First) {

		if (move2First) {
			c.moveToFirst();
		}
		long id = c.getLong(c.getColumnIndex(ID));
		long userID = c.getLong(c.getColumnIndex(USER_ID));
		String groupNick = c.getString(c.getColumnIndex(GROUP_NICK));
		String avatar = c.getString(c.getColumnIndex(AVATAR));
		GroupMember groupMember = new GroupMember(id, userID, groupNick, avatar);
		return groupMember;
	}

	/**
	 * Because moveToNext starts from the current position, the cursor must be unread for the list
	 * to include the first row.
	 */
	ArrayList<GroupMember> groupListConstructor(Cursor c) {
		ArrayList<GroupMember> groupMembers = new ArrayList<GroupMember>();
		while (c.moveToNext()) {
			groupMembers.add(groupMemberConstructor(c, false));
		}
		return groupMembers;
	}

}
