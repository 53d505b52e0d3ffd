package com.bravinix.app.im.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.bravinix.app.backGroundService.androidpn.model.Msg;
import com.bravinix.app.backGroundService.androidpn.utils.TimeUtil;
import com.bravinix.app.backGroundService.androidpn.utils.XmppTool;
import com.bravinix.app.data.Service;
import com.bravinix.app.im.common.MsgManager;
import com.bravinix.app.im.news.NewData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Open helper for the per-user "news" table, which holds chat rows and notifications. It keeps one
 * static instance in the same way as MsgSettingDB.
 */
public class NewsDB extends SQLiteOpenHelper {
    private final String ID = "id";
    private final String Message_TYPE = "messageType";
    private final String FROME_NAME = "fromName";
    private final String FROM_ID = "fromId";
    private final String TO_ID = "toId";
    private final String GROUP_ID = "groupId";
    private final String TITLE = "title";
    private final String CONTENT_TYPE = "contentType";
    private final String CONTENT = "content";
    private final String GMT_CREATED = "gmtCreated";
    private final String STATUS = "status";
    private final String READED = "readed";
    private final String ARG = "arg";
    private final String ARG2 = "arg2";

    private static String TABLE_NAME = "news";
    /**
     * readed and status are declared INTEGER, but inserts write Java booleans as the quoted text
     * 'true' or 'false'. Readers therefore accept both 1 and 'true', and both 0 and 'false'.
     */
    private static String CREATE_TABLE_SQL = "CREATE table IF NOT EXISTS " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "id TEXT, " + "messageType INTEGER, " + "fromName TEXT, " + "fromId INTEGER, " + "toId INTEGER, " + "groupId INTEGER, " + "title TEXT, " + "contentType INTEGER, " + "content TEXT, " + "gmtCreated TEXT, " + "status INTEGER, " + "readed INTEGER, " + "arg TEXT, " + "arg2 TEXT" + ")";
    private static String INSERT_SQL = "";
    private static String UPDATE_ID_SQL = "";
    private static String SEARCH_MAX_MSGID_SQL = "";

    private static String databaseName;
    private static int version;
    public static NewsDB newsDB;

    private Context mContext;
    SQLiteDatabase db;
    Gson gson;


    private NewsDB(Context context, String name, CursorFactory factory,
                   int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    private static NewsDB getInstance(Context context, String name, CursorFactory factory,
                                      int version) {
        // The suffix is appended to the user id, e.g. imId 42 gives "42-newsDB".
        name += "-newsDB";
        if (newsDB == null) {
            newsDB = new NewsDB(context, name, factory, version);
        } else if (databaseName != name) {
            newsDB = new NewsDB(context, name, factory, version);
        } else if (NewsDB.version != version) {
            newsDB = new NewsDB(context, name, factory, version);
        }

        NewsDB.databaseName = name;
        NewsDB.version = version;
        return newsDB;
    }

    public static NewsDB getInstance(Context context) {
        return getInstance(context, Service.imId + "", null, 1);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_TABLE_SQL);
        } catch (SQLException e) {
            close();
            newsDB = null;
            e.printStackTrace();
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Deletes every row matching the message's target, then inserts the message. Only the newest
     * row per target remains. Returns true on every path, including when SQL fails.
     */
    public boolean insertOrReplace(Msg msg) {
        gson = XmppTool.getGson();
        try {
            db = getWritableDatabase();
            db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + targetConstructor(msg));
            // Must run before execSQL(INSERT_SQL), because it rebuilds the shared static
            // INSERT_SQL for this message.
            switchContentType(msg);
            db.execSQL(INSERT_SQL);
        } catch (SQLException e) {
            e.printStackTrace();
            close();
            newsDB = null;
            return true;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    void switchContentType(Msg msg) {
        // The stored content is the display text from MsgManager, not the raw message content.
        createInsertSql(msg, MsgManager.getInstance().getDisplayContent(mContext, msg));
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSql(Object value) {
        // Example: it's becomes it''s. A null value becomes the text null.
        return String.valueOf(value).replace("'", "''");
    }

    private String createInsertSql(Msg msg, String content) {
        String gmtCreated = null;
        // When the message has no date, gmtCreated stays null and the statement below stores the
        // quoted text null.
        if (msg.getGmtCreated() != null)
            gmtCreated = TimeUtil.getStringFromTime(msg.getGmtCreated(), "yyyy-MM-dd HH:mm:ss");

        // Every value is quoted. INTEGER affinity turns numeric text back into integers, but
        // isStatus and isReaded stay as 'true' or 'false' text. Only the free-text fields go
        // through escapeSql.
        INSERT_SQL = "INSERT INTO " + TABLE_NAME + "(" + ID + ", " + Message_TYPE + ", " + FROME_NAME + ", " + FROM_ID + ", " + TO_ID + ", " + GROUP_ID + ", " + TITLE + ", " + CONTENT_TYPE + ", " + CONTENT + ", " + GMT_CREATED + ", " + STATUS + ", " + READED + ")" + " VALUES ( " + "'" + escapeSql(msg.getId()) + "', " + "'" + msg.getMessageType() + "', " + "'" + escapeSql(msg.getFromName()) + "', " + "'" + msg.getFromId() + "', " + "'" + msg.getToId() + "', " + "'" + msg.getGroupId() + "', " + "'" + escapeSql(msg.getTitle()) + "', " + "'" + msg.getContentType() + "', " + "'" + escapeSql(content) + "', " + "'" + gmtCreated + "', " + "'" + msg.isStatus() + "', " + "'" + msg.isReaded() + "')";

        return INSERT_SQL;
    }

    public void updateIdTimeStatus(Msg msg, String id, String gmtCreated) {
        // Sets status to 1 and replaces id and time on every row that matches the message's
        // target, not just one row.
        UPDATE_ID_SQL = "UPDATE " + TABLE_NAME + " SET " + ID + " = '" + escapeSql(id) + "', " + GMT_CREATED + " = '" + escapeSql(gmtCreated) + "', " + STATUS + " = 1" + " WHERE " + targetConstructor(msg);
        try {
            db = getWritableDatabase();
            db.execSQL(UPDATE_ID_SQL);
        } catch (SQLException e) {
            e.printStackTrace();
            close();
            newsDB = null;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public NewData getLastNotificationIMU() {
        return getLastNotificationByType(2);
    }

    public NewData getLastNotificationSchool() {
        return getLastNotificationByType(3);
    }

    public NewData getLastNotificationSP() {
        return getLastNotificationByType(4);
    }

    public NewData getLastNotificationQuan() {
        return getLastNotificationByType(6);
    }

    public ArrayList<NewData> getFriendChats(int startColunm) {
        ArrayList<NewData> newDatas = null;
        // Pages are 30 rows and page n starts at offset 30n, e.g. page 1 starts at 30
        // and page 2 at 60.
        startColunm = startColunm * 30;
        Cursor c = null;

        try {
            db = getReadableDatabase();
            // Message types 1, 5 and 7 are the chat rows, returned newest first.
            c = db.rawQuery("SELECT * from " + TABLE_NAME + " WHERE (" + Message_TYPE + " = 1) OR (" + Message_TYPE + " = 5) OR (" + Message_TYPE + " = 7)" + " ORDER BY _id DESC LIMIT " + startColunm + ",30", null);

            newDatas = newDataListConstructor(c);
        } catch (Exception e) {
            e.printStackTrace();
            close();
            newsDB = null;
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        // Returns null when the query fails, unlike getAll, which returns an empty list.
        return newDatas;
    }

    public List<NewData> getAll(int startColunm) {
        List<NewData> newDatas = new ArrayList<NewData>();
        startColunm = startColunm * 30;
        Cursor c = null;
        try {
            db = getReadableDatabase();
            // Oldest first, with the same 30n page offset as getFriendChats.
            c = db.rawQuery("SELECT * from " + TABLE_NAME + " ORDER BY _id ASC LIMIT " + startColunm + ",30", null);

            newDatas = newDataListConstructor(c);
        } catch (Exception e) {
            e.printStackTrace();
            close();
            newsDB = null;
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return newDatas;
    }

    public void deleteTargetMsg(Msg msg) {
        try {
            db = getWritableDatabase();
            db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + targetConstructor(msg));
        } catch (SQLException e) {
            e.printStackTrace();
            close();
            newsDB = null;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public void deleteTargetMsg(int messageType, long targetId) {
        try {
            db = getWritableDatabase();
            // contentType -1 makes case 8 take the branch without the message-type filter.
            db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + targetConstructor(messageType, -1, targetId));
        } catch (SQLException e) {
            e.printStackTrace();
            close();
            newsDB = null;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public NewData getLastNotificationByType(int messageType) {
        NewData newData = null;
        // Returns null when no row of this type exists.
        ArrayList<NewData> newDatas = getNotificationByType(messageType, 0);
        if (!newDatas.isEmpty())
            newData = newDatas.get(0);
        return newData;
    }

    public ArrayList<NewData> getNotificationByType(int messageType, int startColunm) {
        ArrayList<NewData> newDatas = new ArrayList<NewData>();
        Cursor c = null;
        try {
            db = getReadableDatabase();
            // startColunm is used here as a raw row offset and is not multiplied as in getAll.
            c = db.rawQuery("SELECT * from " + TABLE_NAME + " WHERE " + Message_TYPE + " = " + messageType + " ORDER BY _id DESC LIMIT " + startColunm + ",30", null);

            newDatas.addAll(newDataListConstructor(c));
        } catch (Exception e) {
            e.printStackTrace();
            close();
            newsDB = null;
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return newDatas;
    }

    public boolean setReadedFlag(int messageType, long targetId) {
        try {
            db = getWritableDatabase();
            // Writes the text 'true', the same form that inserts produce and that readers accept.
            db.execSQL("UPDATE " + TABLE_NAME + " SET " + READED + " = 'true'" + " WHERE " + targetConstructor(messageType, -1, targetId));
        } catch (Exception e) {
            e.printStackTrace();
            close();
            newsDB = null;
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    public boolean setAllReaded(int messageType) {
        try {
            db = getWritableDatabase();
            db.execSQL("UPDATE " + TABLE_NAME + " SET " + READED + " = 'true'" + " WHERE " + Message_TYPE + " = " + messageType);
        } catch (Exception e) {
            e.printStackTrace();
            close();
            newsDB = null;
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    public int getCountNoReadedByType(int messageType) {
        // Unread means readed is 0 or the text 'false', which covers both stored forms. COUNT(*)
        // always yields one row, so moveToFirst succeeds. On failure the method returns 0.
        String sql = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE " + Message_TYPE + " = " + messageType + " AND " + "(" + READED + " = 0" + " OR " + READED + " = 'false')";
        int count = 0;
        Cursor c = null;
        try {
            db = getReadableDatabase();
            c = db.rawQuery(sql, null);
            c.moveToFirst();
            count = c.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
            close();
            newsDB = null;
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return count;
    }

    public int getCountNoReaded() {
        // Has no type filter, so every message type is counted.
        String sql = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE " + READED + " = 0" + " OR " + READED + " = 'false'";
        int count = 0;
        Cursor c = null;
        try {
            db = getReadableDatabase();
            c = db.rawQuery(sql, null);
            c.moveToFirst();
            count = c.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
            close();
            newsDB = null;
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return count;
    }

    public int getCountNoReaded(int messageType) {
        String sql = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE " + "(" + READED + " = 0" + " OR " + READED + " = 'false')" + " AND " + Message_TYPE + " = " + messageType;
        int count = 0;
        Cursor c = null;
        try {
            db = getReadableDatabase();
            c = db.rawQuery(sql, null);
            c.moveToFirst();
            count = c.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
            close();
            newsDB = null;
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return count;
    }

    /**
     * Builds the WHERE clause for everything a message belongs to. Pair cases match the two users
     * in either direction. Case 6 matches the stored id text, case 7 the group, and the default
     * case adds the message's own type.
     */
    String targetConstructor(Msg msg) {
        String targetConstructor = null;
        switch (msg.getMessageType()) {
            case 5:
                targetConstructor = "((" + FROM_ID + " = " + msg.getFromId() + " AND " + TO_ID + " = " + msg.getToId() + ")" + " OR (" + FROM_ID + " = " + msg.getToId() + " AND " + TO_ID + " = " + msg.getFromId() + "))" + " AND (" + Message_TYPE + " = 1" + " OR " + Message_TYPE + " = 5)";
                break;
            case 6:
                targetConstructor = ID + " = " + "'" + escapeSql(msg.getId()) + "'";
                break;
            case 7:
                targetConstructor = "(" + GROUP_ID + " = " + msg.getGroupId() + ")";
                break;
            case 8:
                // Content types 7 and 8 add the message-type condition. Other content types match
                // the user pair with any type.
                if (msg.getContentType() != 7 && msg.getContentType() != 8)
                    targetConstructor = "((" + FROM_ID + " = " + msg.getFromId() + " AND " + TO_ID + " = " + msg.getToId() + ")" + " OR (" + FROM_ID + " = " + msg.getToId() + " AND " + TO_ID + " = " + msg.getFromId() + "))";
                else
                    targetConstructor = "((" + FROM_ID + " = " + msg.getFromId() + " AND " + TO_ID + " = " + msg.getToId() + ")" + " OR (" + FROM_ID + " = " + msg.getToId() + " AND " + TO_ID + " = " + msg.getFromId() + "))" + " AND (" + Message_TYPE + " = 7" + " OR " + Message_TYPE + " = 8)";
                break;
            default:
                targetConstructor = "((" + FROM_ID + " = " + msg.getFromId() + " AND " + TO_ID + " = " + msg.getToId() + ")" + " OR (" + FROM_ID + " = " + msg.getToId() + " AND " + TO_ID + " = " + msg.getFromId() + "))" + " AND " + Message_TYPE + " = " + msg.getMessageType();
                break;

        }
        return targetConstructor;
    }

    /**
     * Same shapes as above, with the current user Service.imId on one side and targetId on the
     * other. Case 6 compares the id text with the number.
     */
    String targetConstructor(int messageType, int contentType, long targetId) {
        String targetConstructor = null;
        switch (messageType) {
            case 5:
                targetConstructor = "((" + FROM_ID + " = " + Service.imId + " AND " + TO_ID + " = " + targetId + ")" + " OR (" + FROM_ID + " = " + targetId + " AND " + TO_ID + " = " + Service.imId + "))" + " AND (" + Message_TYPE + " = 1" + " OR " + Message_TYPE + " = 5)";
                break;
            case 6:
                targetConstructor = ID + " = " + "'" + targetId + "'";
                break;
            case 7:
                targetConstructor = "(" + GROUP_ID + " = " + targetId + ")";
                break;
            case 8:
                if (contentType != 7 && contentType != 8)
                    targetConstructor = "((" + FROM_ID + " = " + Service.imId + " AND " + TO_ID + " = " + targetId + ")" + " OR (" + FROM_ID + " = " + targetId + " AND " + TO_ID + " = " + Service.imId + "))";
                else
                    targetConstructor = "((" + FROM_ID + " = " + Service.imId + " AND " + TO_ID + " = " + targetId + ")" + " OR (" + FROM_ID + " = " + targetId + " AND " + TO_ID + " = " + Service.imId + "))" + " AND (" + Message_TYPE + " = 7" + " OR " + Message_TYPE + " = 8)";
                break;
            default:
                targetConstructor = "((" + FROM_ID + " = " + Service.imId + " AND " + TO_ID + " = " + targetId + ")" + " OR (" + FROM_ID + " = " + targetId + " AND " + TO_ID + " = " + Service.imId + "))" + " AND " + Message_TYPE + " = " + messageType;
                break;

        }
        return targetConstructor;
    }

    ArrayList<NewData> newDataListConstructor(Cursor c) {
        ArrayList<NewData> newDatas = new ArrayList<NewData>();
        // The cursor starts before the first row, so each row is read once.
        while (c.moveToNext()) {
            newDatas.add(newDataConstructor(c, false));
        }
        return newDatas;
    }

    private NewData newDataConstructor(Cursor c, boolean isfirst) {
        if (isfirst)
            c.moveToFirst();

        String nId = c.getString(c.getColumnIndex(ID));
        int messageType = c.getInt(c.getColumnIndex(Message_TYPE));
        String fromName = c.getString(c.getColumnIndex(FROME_NAME));
        long fromId = c.getLong(c.getColumnIndex(FROM_ID));
        long toId = c.getLong(c.getColumnIndex(TO_ID));
        long groupId = c.getLong(c.getColumnIndex(GROUP_ID));
        int contentType = c.getInt(c.getColumnIndex(CONTENT_TYPE));
        String title = c.getString(c.getColumnIndex(TITLE));
        String originalContent = c.getString(c.getColumnIndex(CONTENT));

        Date gmtCreated = null;
        // Parsed only when the column is not null, so gmtCreated stays null otherwise.
        if (c.getString(c.getColumnIndex(GMT_CREATED)) != null)
            gmtCreated = TimeUtil.getTimeFromString(c.getString(c.getColumnIndex(GMT_CREATED)), "yyyy-MM-dd HH:mm:ss");

        boolean succesNeteork = false;
        // Status may be stored as 1 or as the text 'true'. getInt returns 0 for 'true', so the
        // text comparison is needed as well.
        if (c.getInt(c.getColumnIndex(STATUS)) == 1 || c.getString(c.getColumnIndex(STATUS)).equals("true"))
            succesNeteork = true;

        NewData newData = new NewData(nId, messageType, fromName, fromId, toId, groupId, title, contentType, originalContent, gmtCreated, succesNeteork);
        return newData;
    }
}
