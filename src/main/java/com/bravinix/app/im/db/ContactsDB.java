/*
 * Stores the signed-in account's friend records in a local SQLite table, one database file per
 * value of Service.imId, and also creates the tables defined by GroupsDB, GroupInfoDB and
 * GroupMembersDB in that file. Callers get the shared helper through getInstance(Context). Each
 * read or write opens a database into the shared db field and closes it in finally. Writes upsert
 * rows matched on friendId, and reads turn each cursor row back into a Friendship. On a caught
 * failure the helper closes itself and clears the singleton, so the next getInstance builds a new
 * one.
 */
package com.bravinix.app.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravinix.app.backGroundService.androidpn.model.Friendship;
import com.bravinix.app.backGroundService.androidpn.utils.TimeUtil;
import com.bravinix.app.data.Service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactsDB extends SQLiteOpenHelper {
	private static String TABLE_NAME = "contacts";

	/**
	 * Name and version recorded from the last getInstance call; the next call compares against
	 * them to decide whether to rebuild the singleton.
	 */
	private static String databaseName;
	private static int version;

	private static ContactsDB contactsDB;

	private static final String ID = "id";
	private static final String USER_ID = "userId";
	private static final String FRIEND_ID = "friendId";
	private static final String FRIEND_NAME = "friendName";
	private static final String FRIEND_STATUS = "friendStatus";
	private static final String FRIEND_TYPE = "friendType";
	private static final String NICK_NAME = "nickName";
	private static final String AVATAR = "avatar";
	private static final String GMT_CREATED = "gmtCreated";
	private static final String SORT_LETTERS = "sortLetters";

	/**
	 * _id is the table's own autoincrement key; id stores the Friendship's id, and friendId is
	 * what every write matches on, with no UNIQUE constraint on it. gmtCreated is stored as TEXT
	 * in "yyyy-MM-dd HH:mm:ss".
	 */
	public static String CREATE_TABLE_SQL = "CREATE table IF NOT EXISTS "
			+ TABLE_NAME
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, "
			+ "userId INTEGER, friendId INTEGER, friendName TEXT, nickName TEXT, friendStatus INTEGER"
			+ ", friendType INTEGER, avatar TEXT, sortLetters TEXT, gmtCreated TEXT, "
			+ "arg TEXT)";

	/**
	 * One handle shared by all methods, reassigned at the start of each call and closed at its
	 * end.
	 */
	private SQLiteDatabase db;
	/**
	 * No method here writes or reads the arg column.
	 */
	private final String ARG = "arg"; // 保留

	private ContactsDB(Context context, String name, CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * A new helper is built when there is none yet, when the name is not the same reference as the
	 * recorded one (compared with !=), or when the version differs. Otherwise the existing helper
	 * is returned.
	 */
	private static ContactsDB getInstance(Context context, String name,
			CursorFactory factory, int version) {
		if (contactsDB == null) {
			contactsDB = new ContactsDB(context, name, factory, version);
		} else if (databaseName != name) {
			contactsDB = new ContactsDB(context, name, factory, version);
		} else if (ContactsDB.version != version) {
			contactsDB = new ContactsDB(context, name, factory, version);
		}
		databaseName = name;
		ContactsDB.version = version;
		return contactsDB;
	}

	public static ContactsDB getInstance(Context context) {
		// For example, imId 42 gives the file "42-contactsDB" at version 1.
		return getInstance(context, Service.imId + "-contactsDB", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created, so all four tables come into being
		// together; on failure the helper is closed and the singleton cleared.
		try {
			db.execSQL(CREATE_TABLE_SQL);
			db.execSQL(GroupsDB.CREATE_TABLE_SQL);
			db.execSQL(GroupInfoDB.CREATE_TABLE_SQL);
			db.execSQL(GroupMembersDB.CREATE_TABLE_SQL);
		} catch (SQLException e) {
			e.printStackTrace();
			close();
			contactsDB = null;
		}
	}

	/**
	 * getInstance(Context) always asks for version 1, so this path never gets a higher version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 如果存在，就更新，不存在就插入
	 * 
	 * @param friendship
	 */
	public boolean insertFriend(Friendship friendship) {
		ContentValues cv = new ContentValues();
		cv.put(ID, friendship.getId());
		cv.put(USER_ID, friendship.getUserId());
		cv.put(FRIEND_ID, friendship.getFriendId());
		cv.put(FRIEND_NAME, friendship.getFriendName());
		cv.put(FRIEND_STATUS, friendship.getFriendStatus());
		cv.put(FRIEND_TYPE, friendship.getFriendType());
		cv.put(AVATAR, friendship.getAvatar());
		cv.put(NICK_NAME, friendship.getNickName());
		cv.put(SORT_LETTERS, friendship.getSortLetters());
		// gmtCreated is left out when null, so updating an existing row keeps its stored date.
		if (friendship.getGmtCreated() != null)
			cv.put(GMT_CREATED,
					TimeUtil.getStringFromTime(friendship.getGmtCreated(),
							"yyyy-MM-dd HH:mm:ss"));

		try {
			db = getWritableDatabase();
			// Upsert: for example, if friendId 7 already has a row, update returns 1 and nothing
			// is inserted; if not, it returns 0 and a new row is inserted.
			int flag = db.update(TABLE_NAME, cv, FRIEND_ID + " = ?",
					new String[] { friendship.getFriendId() + "" });
			if (flag == 0)
				db.insert(TABLE_NAME, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
			close();
			contactsDB = null;
			// On failure false is returned after the helper has been closed and the singleton
			// cleared.
			return false;
		} finally {
			if (db != null)
				db.close();
		}
		return true;
	}

	public boolean insertFriendList(List<Friendship> friendships) {
		try {
			db = getWritableDatabase();
			// All rows are written inside one transaction, so a failure partway rolls back every
			// row of this call.
			db.beginTransaction();
			for (Friendship friendship : friendships) {
				ContentValues cv = new ContentValues();
				cv.put(ID, friendship.getId());
				cv.put(USER_ID, friendship.getUserId());
				cv.put(FRIEND_ID, friendship.getFriendId());
				cv.put(FRIEND_NAME, friendship.getFriendName());
				cv.put(FRIEND_STATUS, friendship.getFriendStatus());
				cv.put(FRIEND_TYPE, friendship.getFriendType());
				cv.put(AVATAR, friendship.getAvatar());
				cv.put(NICK_NAME, friendship.getNickName());
				cv.put(SORT_LETTERS, friendship.getSortLetters());
				if (friendship.getGmtCreated() != null)
					cv.put(GMT_CREATED, TimeUtil.getStringFromTime(
							friendship.getGmtCreated(), "yyyy-MM-dd HH:mm:ss"));
				int flag = db.update(TABLE_NAME, cv, FRIEND_ID + " = ?",
						new String[] { friendship.getFriendId() + "" });
				if (flag == 0)
					db.insert(TABLE_NAME, null, cv);
			}
			// Only marked successful after the loop finishes; the endTransaction in finally then
			// commits. An empty list commits nothing and returns true.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			if (db != null && db.isOpen() && db.inTransaction())
				db.endTransaction();
			close();
			contactsDB = null;
			return false;
		} finally {
			if (db != null && db.isOpen()) {
				db.endTransaction();
				db.close();
			}
		}
		return true;
	}

	/**
	 * Returns true only when at least one row with this friendId exists; an unknown friend gives
	 * false, and a null friendId ends in the catch and also gives false.
	 */
	public boolean updateFriendshipStatus(Long friendId, int status) {
		ContentValues cv = new ContentValues();
		cv.put(FRIEND_STATUS, status);
		int flag = 0;
		try {
			db = getWritableDatabase();
			flag = db.update(TABLE_NAME, cv, FRIEND_ID + " = ?",
					new String[] { friendId.toString() });
		} catch (Exception e) {
			e.printStackTrace();
			close();
			contactsDB = null;
		} finally {
			if (db != null)
				db.close();
		}
		if (flag != 0)
			return true;
		else
			return false;
	}

	/**
	 * Returns an empty list when the table is empty or the read fails.
	 */
	public List<Friendship> getAll() {
		Cursor c = null;
		List<Friendship> friendships = new ArrayList<Friendship>();
		try {
			db = getReadableDatabase();
			c = db.rawQuery("SELECT * from " + TABLE_NAME, null);
			friendships = friendshipListConstructor(c);
		} catch (Exception e) {
			e.printStackTrace();
			close();
			contactsDB = null;
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return friendships;
	}

	public List<Friendship> getConfirmedFriend() {
		// getConfirmedFriend, getRequestedFriend and getToBedFriend filter the friendStatus column
		// with 1, 2 and 3.
		return getFriendByType(1);
	}

	public List<Friendship> getRequestedFriend() {
		return getFriendByType(2);
	}

	public List<Friendship> getToBedFriend() {
		return getFriendByType(3);
	}

	public void deleteTargetFriend(long targetID) {
		try {
			db = getWritableDatabase();
			// Removes every row with this friendId; the number is concatenated into the SQL.
			db.execSQL("delete  from " + TABLE_NAME + " WHERE " + FRIEND_ID
					+ " = " + targetID);
		} catch (SQLException e) {
			e.printStackTrace();
			close();
			contactsDB = null;
		} finally {
			if (db != null)
				db.close();
		}
	}

	public void deleteTargetType(int friendType) {
		try {
			db = getWritableDatabase();
			// Filters on the friendType column, while getFriendByType filters on friendStatus.
			db.execSQL("delete  from " + TABLE_NAME + " WHERE " + FRIEND_TYPE
					+ " = " + friendType);
		} catch (SQLException e) {
			e.printStackTrace();
			close();
			contactsDB = null;
		} finally {
			if (db != null)
				db.close();
		}
	}

	public void deleteAll() {
		try {
			db = getWritableDatabase();
			// Empties only the contacts table; the group tables in the same file are untouched.
			db.execSQL("DELETE FROM " + TABLE_NAME);
		} catch (SQLException e) {
			e.printStackTrace();
			close();
			contactsDB = null;
		} finally {
			if (db != null)
				db.close();
		}
	}

	private List<Friendship> getFriendByType(int status) {
		Cursor c = null;
		List<Friendship> friendships = new ArrayList<Friendship>();
		try {
			db = getReadableDatabase();
			c = db.rawQuery("SELECT * from " + TABLE_NAME + " WHERE "
					+ FRIEND_STATUS + " = ?", new String[] { status + "" });
			friendships = friendshipListConstructor(c);
		} catch (Exception e) {
			e.printStackTrace();
			close();
			contactsDB = null;
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return friendships;
	}

	/**
	 * Reads the cursor's current row by column name; move2First positions a fresh cursor on its
	 * first row first. A null gmtCreated stays null, and non-null text is parsed with the same
	 * pattern the writes use.
	 */
	Friendship friendshipConstructor(Cursor c, boolean move2First) {
		if (move2First)
			c.moveToFirst();
		Friendship friendship;
		long id = c.getLong(c.getColumnIndex(ID));
		long userId = c.getLong(c.getColumnIndex(USER_ID));
		long friendId = c.getLong(c.getColumnIndex(FRIEND_ID));
		String friendName = c.getString(c.getColumnIndex(FRIEND_NAME));
		int friendStatus = c.getInt(c.getColumnIndex(FRIEND_STATUS));
		int friendType = c.getInt(c.getColumnIndex(FRIEND_TYPE));
		String nickName = c.getString(c.getColumnIndex(NICK_NAME));
		String avatar = c.getString(c.getColumnIndex(AVATAR));
		String sortLetters = c.getString(c.getColumnIndex(SORT_LETTERS));
		Date gmtCreated = null;
		if (c.getString(c.getColumnIndex(GMT_CREATED)) != null)
			gmtCreated = TimeUtil.getTimeFromString(
					c.getString(c.getColumnIndex(GMT_CREATED)),
					"yyyy-MM-dd HH:mm:ss");
		friendship = new Friendship(id, userId, friendId, friendName,
				friendStatus, friendType, nickName, avatar, sortLetters,
				gmtCreated);
		return friendship;
	}

	ArrayList<Friendship> friendshipListConstructor(Cursor c) {
		ArrayList<Friendship> friendships = new ArrayList<Friendship>();
		// A fresh cursor starts before the first row, so moveToNext visits every row; an empty
		// cursor gives an empty list.
		while (c.moveToNext()) {
			Friendship friendship;
			friendship = friendshipConstructor(c, false);
			friendships.add(friendship);
		}
		return friendships;
	}
}
