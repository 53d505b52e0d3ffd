/*
 * Stores and reads chat groups in a per-account SQLite file named from the IM id, which also holds
 * the contacts, group info and group member tables created together in onCreate. A single shared
 * helper instance is handed out by getInstance and rebuilt whenever the account id or schema
 * version changes, or after any failed operation sets it to null. Each read or write opens the
 * database, runs its query and closes it before returning. Rows are matched on the group's own id
 * column rather than the autoincrement _id, and timestamps round-trip as "yyyy-MM-dd HH:mm:ss"
 * text.
 */
package com.bravinix.app.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravinix.app.backGroundService.androidpn.model.Group;
import com.bravinix.app.backGroundService.androidpn.utils.TimeUtil;
import com.bravinix.app.data.Service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * this database is designed for save the groups information
 *
 */
public class GroupsDB extends SQLiteOpenHelper {

    /**
     * Column holding the group's own id; this is the key used for matching rows in every lookup,
     * update and delete, not the autoincrement _id.
     */
    private final String ID = "id";
    private final String GROUP_NAME = "groupName";
    private final String GROUP_DESC = "groupDesc";
    private final String PIC = "pic";
    private final String GROUP_AMOUNT = "groupAmount";
    private final String GTM_CREATED = "gmtCreated";
    private final String GTM_MODIFIED = "gmtModified";
    private final String IS_DELETED = "isDeleted";
    private final String FREE_JOIN = "freeJoin";
    private final String VOICE = "voice";
    private final String ARG = "arg";

    private static String TABLE_NAME = "groups";
    public static String CREATE_TABLE_SQL = "CREATE table IF NOT EXISTS " + TABLE_NAME +
            " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, groupName TEXT, groupDesc TEXT, pic TEXT, groupAmount INTEGER, " +
            "gmtCreated TEXT, gmtModified TEXT, isDeleted INTEGER, freeJoin INTEGER, voice INTEGER, arg TEXT)";
    /**
     * Shared by all methods and reassigned on each call, so it only refers to the connection of
     * the most recent operation.
     */
    private SQLiteDatabase db;

    private static int version = 0;
    private static String databaseName;
    private Context mContext;
    private static GroupsDB groupsDB;

    private GroupsDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // This writes the static name, so the last constructed helper's name is what getInstance
        // compares against.
        this.databaseName = name;
        mContext = context;
    }

    /**
     * The cached helper is replaced when none exists, when the account's file name differs (for
     * example imId 42 gives "42-contactsDB"), or when the requested version differs from the one
     * recorded last.
     */
    private static GroupsDB getInstance(Context context, long imId, SQLiteDatabase.CursorFactory factory, int version) {
        String databaseName = imId + "-contactsDB";
        if (GroupsDB.groupsDB == null)
            GroupsDB.groupsDB = new GroupsDB(context, databaseName, factory, version);
        else if (!databaseName.equals(GroupsDB.databaseName))
            GroupsDB.groupsDB = new GroupsDB(context, databaseName, factory, version);
        else if (GroupsDB.version != version)
            GroupsDB.groupsDB = new GroupsDB(context, databaseName, factory, version);
        // Recorded after every call so the next call compares against the current account and
        // version.
        GroupsDB.databaseName = databaseName;
        GroupsDB.version = version;
        return GroupsDB.groupsDB;
    }

    /**
     * Always asks for version 1 under the current Service.imId, so switching accounts swaps to
     * that account's database file.
     */
    public static GroupsDB getInstance(Context context) {
        getInstance(context, Service.imId, null, 1);
        return groupsDB;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            sqLiteDatabase.execSQL(ContactsDB.CREATE_TABLE_SQL);
            sqLiteDatabase.execSQL(CREATE_TABLE_SQL);
            sqLiteDatabase.execSQL(GroupInfoDB.CREATE_TABLE_SQL);
            sqLiteDatabase.execSQL(GroupMembersDB.CREATE_TABLE_SQL);
        } catch (SQLException e) {
            e.printStackTrace();
            close();
            // Clearing the singleton makes the next getInstance build a fresh helper instead of
            // reusing this one.
            groupsDB = null;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * Upserts one group: the update matches on its id, and only when no row was changed is a new
     * row inserted. The group's id is returned whether or not the write succeeded.
     */
    public long updateOrInsert(Group group) {

        ContentValues cv = new ContentValues();

        cv.put(ID, group.getId());
        cv.put(GROUP_NAME, group.getGroupName());
        cv.put(GROUP_DESC, group.getGroupDesc());
        cv.put(VOICE, group.getIsVoice());
        cv.put(FREE_JOIN, group.getFreeJoin());
        cv.put(PIC, group.getGroupPic());
        cv.put(GROUP_AMOUNT, group.getGroupAmount());
        cv.put(IS_DELETED, group.getIsDeleted());

        // A null date is left out of the values, so an update keeps the stored timestamp instead
        // of clearing it.
        if (group.getGmtCreated() != null)
            cv.put(GTM_CREATED, TimeUtil.getStringFromTime(group.getGmtCreated(), "yyyy-MM-dd HH:mm:ss"));

        if (group.getGmtModified() != null)
            cv.put(GTM_MODIFIED, TimeUtil.getStringFromTime(group.getGmtModified(), "yyyy-MM-dd HH:mm:ss"));

        try {
            db = getWritableDatabase();
            int flag;
            flag = db.update(TABLE_NAME, cv, ID + " = ?", new String[]{"" + group.getId()});
            if (flag == 0)
                db.insert(TABLE_NAME, null, cv);

        } catch (Exception e) {
            e.printStackTrace();
            close();
            groupsDB = null;
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return group.getId();
    }

    /**
     * Upserts every group inside one transaction. setTransactionSuccessful is reached only after
     * all rows are written, so any failure inside the loop rolls back the whole batch and returns
     * false. An empty list commits nothing and returns true.
     */
    public boolean updateOrInsert(List<Group> groups) {
        int flag;
        try {
            db = getWritableDatabase();
            db.beginTransaction();

            for (Group group : groups) {
                ContentValues cv = new ContentValues();

                cv.put(ID, group.getId());
                cv.put(GROUP_NAME, group.getGroupName());
                cv.put(GROUP_DESC, group.getGroupDesc());
                cv.put(VOICE, group.getIsVoice());
                cv.put(FREE_JOIN, group.getFreeJoin());
                cv.put(PIC, group.getGroupPic());
                cv.put(GROUP_AMOUNT, group.getGroupAmount());
                cv.put(IS_DELETED, group.getIsDeleted());

                if (group.getGmtCreated() != null)
                    cv.put(GTM_CREATED, TimeUtil.getStringFromTime(group.getGmtCreated(), "yyyy-MM-dd HH:mm:ss"));

                if (group.getGmtModified() != null)
                    cv.put(GTM_MODIFIED, TimeUtil.getStringFromTime(group.getGmtModified(), "yyyy-MM-dd HH:mm:ss"));

                try {
                    flag = db.update(TABLE_NAME, cv, ID + " = ?", new String[]{"" + group.getId()});
                    if (flag == 0)
                        db.insert(TABLE_NAME, null, cv);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Ending the transaction without marking it successful discards the rows
                    // already written in this batch.
                    db.endTransaction();
                    close();
                    groupsDB = null;
                    return false;
                }
            }

            db.setTransactionSuccessful();

        } finally {
            // Ends the transaction and closes the connection on the normal path; endTransaction
            // commits here because setTransactionSuccessful was called.
            if (db != null && db.isOpen()) {
                db.endTransaction();
                db.close();
            }
        }


        return true;
    }

    /**
     * Returns every stored group in cursor order. On failure it resets the singleton and returns
     * whatever list was built so far, which is empty if the query itself failed.
     */
    public List getAll() {
        ArrayList<Group> groups = new ArrayList<Group>();
        Cursor c = null;
        try {
            db = getReadableDatabase();
            c = db.rawQuery("SELECT * from " + TABLE_NAME, null);
            groups = groupListConstructor(c);

        } catch (Exception e) {
            e.printStackTrace();
            close();
            groupsDB = null;
            return groups;
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return groups;
    }

    /**
     * The id is a long appended to the SQL, so only numeric text enters the query. When no row
     * matches, reading the empty cursor throws, and the catch then returns null.
     */
    public Group getGroupByID(long id) {
        Group group = null;
        Cursor c = null;
        try {
            db = getReadableDatabase();
            c = db.rawQuery("SELECT * from " + TABLE_NAME + " WHERE " + ID + " = " + id, null);
            group = groupConstructor(c, true);
        } catch (Exception e) {
            e.printStackTrace();
            close();
            groupsDB = null;
            return group;
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return group;
    }

    /**
     * Removes every row carrying this group id and reports true even when none matched; false only
     * on an SQLException.
     */
    public boolean delGroup(long id) {
        try {
            db = getReadableDatabase();
            db.execSQL("delete  from " + TABLE_NAME + " WHERE " + ID + " = " + id);

        } catch (SQLException e) {
            e.printStackTrace();
            close();
            groupsDB = null;
            return false;
        } finally {
            if (db != null)
                db.close();
        }
        return true;
    }

    /**
     * Clears the groups table only; the contacts and group tables sharing the file are untouched.
     */
    public boolean delAll() {
        try {
            db = getReadableDatabase();
            db.execSQL("delete from " + TABLE_NAME);
        } catch (SQLException e) {
            e.printStackTrace();
            close();
            groupsDB = null;
            return false;
        } finally {
            if (db != null)
                db.close();
        }
        return true;
    }

    /**
     * Builds a Group from the cursor's current row, reading columns by name. With move2First the
     * cursor is first moved to row one; otherwise the caller must already have it positioned on a
     * row.
     */
    Group groupConstructor(Cursor c, boolean move2First) {

        Group group;

        if (move2First)
            c.moveToFirst();

        long id = c.getLong(c.getColumnIndex(ID));
        String groupName = c.getString(c.getColumnIndex(GROUP_NAME));
        String groupDesc = c.getString(c.getColumnIndex(GROUP_DESC));
        int voice = c.getInt(c.getColumnIndex(VOICE));
        int freeJoin = c.getInt(c.getColumnIndex(FREE_JOIN));
        String pic = c.getString(c.getColumnIndex(PIC));
        int groupAmount = c.getInt(c.getColumnIndex(GROUP_AMOUNT));

        Date gmtCreated = null;
        // A NULL timestamp column gives a null Date; otherwise the text is parsed with the same
        // pattern used when writing, so values round-trip at one-second precision.
        if (c.getString(c.getColumnIndex(GTM_CREATED)) != null)
            gmtCreated = TimeUtil.getTimeFromString(
                    c.getString(c.getColumnIndex(GTM_CREATED)),
                    "yyyy-MM-dd HH:mm:ss");

        Date gmtModified = null;
        if (c.getString(c.getColumnIndex(GTM_MODIFIED)) != null)
            gmtModified = TimeUtil.getTimeFromString(c.getString(c.getColumnIndex(GTM_MODIFIED)), "yyyy-MM-dd HH:mm:ss");

        int isDeleted = c.getInt(c.getColumnIndex(IS_DELETED));

        group = new Group(id, groupName, groupDesc, groupAmount,
                pic, gmtCreated, gmtModified, freeJoin, voice, isDeleted);

        return group;
    }

    ArrayList<Group> groupListConstructor(Cursor c) {
        ArrayList<Group> groups = new ArrayList<Group>();

        // A fresh cursor starts before the first row, so moveToNext visits each row exactly once,
        // and an empty result gives an empty list.
        while (c.moveToNext()) {
            Group group = groupConstructor(c, false);
            groups.add(group);
        }

        return groups;
    }

}
