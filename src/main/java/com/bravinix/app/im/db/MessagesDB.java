/*
 * Stores chat messages in SQLite, one table per conversation partner, inside a per-account
 * database file named from an id plus "-messagesDB". Callers first get the shared helper through
 * getInstance, getInstanceChat or getInstanceGroupChat. That call also sets the static chatType
 * suffix that every later query appends to the table name, so the most recent getInstance call
 * decides whether single-chat or group-chat tables are used. Several methods call initSQL to
 * create the target's table on demand, then open the database, run their statement and close the
 * cursor and database in finally. Every catch block sets the static instance to null, most also
 * closing the helper, so the next getInstance builds a fresh one.
 */
package com.bravinix.app.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravinix.app.backGroundService.androidpn.model.Msg;
import com.bravinix.app.backGroundService.androidpn.utils.TimeUtil;
import com.bravinix.app.data.Service;
import com.bravinix.app.im.common.ImNet;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * MessagesDB类封装SQLite数据库接口，消息存取的单例类。
 */
public class MessagesDB extends SQLiteOpenHelper {
    /**
     * Kept for onCreate and onUpgrade, which pass it to ImNet to fetch the welcome message.
     */
    private Context mContext;
    /**
     * Name of the last request to the private getInstance, which compares each new request against
     * it to decide whether to build a new helper.
     */
    private static String databaseName;
    /**
     * Version of the last request, compared the same way as databaseName.
     */
    private static int version;
    /**
     * Shared helper returned by every public getInstance variant; set to null after caught errors
     * so the next request rebuilds it.
     */
    public static MessagesDB messagesDB = null;
    /**
     * Table-name suffixes appended after "_" plus the target id, e.g. target 42 in single chat
     * gives table "_42_singlechat".
     */
    private static String SINGLE_CHAT = "_singlechat";
    private static String GROUP_CHAT = "_groupchat";
    /**
     * Suffix in force for all queries; it is static and overwritten by each getInstance call, so
     * it belongs to the whole class rather than to one helper object.
     */
    private static String chatType;

    /* 消息表的的字段定义 */
    private final String ID = "id";// 消息Id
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
    /**
     * The listened flag is kept in the generic "arg" column of the table built in initSQL.
     */
    private final String LISTENED = "arg";
    private final String ARG2 = "arg2";
    /**
     * Handle reassigned by each method and closed in its finally block, so it is not kept open
     * between calls.
     */
    private SQLiteDatabase db;

    private MessagesDB(Context context, String name,
                       SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        MessagesDB.databaseName = name;
        mContext = context;
    }

    /**
     * Keeps the existing helper only when name and version match the last request; otherwise it
     * replaces messagesDB with a new helper. The chat type is updated in every case, even when the
     * helper is reused.
     */
    private static MessagesDB getInstance(Context context, String name,
                                          SQLiteDatabase.CursorFactory factory, int version, String type) {
        chatType = type;
        if (messagesDB == null) {
            messagesDB = new MessagesDB(context, name, factory, version);
        } else if (MessagesDB.databaseName != name) {
            messagesDB = new MessagesDB(context, name, factory, version);
        } else if (MessagesDB.version != version) {
            messagesDB = new MessagesDB(context, name, factory, version);
        }
        MessagesDB.databaseName = name;
        MessagesDB.version = version;
        return messagesDB;
    }

    public static MessagesDB getInstance(Context context, Msg msg) {
        MessagesDB messagesDB;

        // Type 1 maps to single chat, 7 to group chat, and any other type falls back to single
        // chat; all use the current account's Service.imId as database owner.
        switch (msg.getMessageType()) {
            case 1:
                messagesDB = MessagesDB.getInstanceChat(context, Service.imId);
                break;

            case 7:
                messagesDB = MessagesDB.getInstanceGroupChat(context, Service.imId);
                break;

            default:
                messagesDB = MessagesDB.getInstanceChat(context, Service.imId);
                break;
        }
        return messagesDB;
    }

    public static MessagesDB getInstanceChat(Context context, String id) {
        /* 根据用户信息创建或得到后备数据库 */
        String dbName = id + "-messagesDB";
        // The return value is ignored; the static messagesDB set inside getInstance is returned
        // instead.
        MessagesDB.getInstance(context, dbName, null, 2, SINGLE_CHAT);

        return messagesDB;
    }

    public static MessagesDB getInstanceGroupChat(Context context, String id) {
        /* 根据用户信息创建或得到后备数据库 */
        String dbName = id + "-messagesDB";
        // Same database file and version as the single-chat variant; only the suffix differs, so
        // single and group tables sit side by side in one file.
        MessagesDB.getInstance(context, dbName, null, 2, GROUP_CHAT);

        return messagesDB;
    }

    public static MessagesDB getInstanceChat(Context context, long id) {
        // The id is rendered as decimal text so both overloads build the same file name.
        return MessagesDB.getInstanceChat(context, "" + id);
    }

    public static MessagesDB getInstanceGroupChat(Context context, long id) {
        return MessagesDB.getInstanceGroupChat(context, "" + id);
    }

    // 重载onCreate、onUpgrade方法

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Only the settings and mark tables are created with the database; per-target message
        // tables are created later by initSQL.
        try {
            db.execSQL(MsgSettingDB.CREATE_TABLE_SQL);
            db.execSQL(MsgMarkDB.CREATE_TABLE_SQL);
            // onCreate runs only when the database file is first created, so the welcome message
            // is requested once per new file.
            ImNet.getInstance(mContext).fetchWelcomMessage();
        } catch (SQLException e) {
            e.printStackTrace();
            this.close();
            messagesDB = null;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No schema change happens on upgrade; raising the version only triggers another
        // welcome-message fetch.
        ImNet.getInstance(mContext).fetchWelcomMessage();
    }

    /***** 以下是插入 删除 更新 查找 操作 ---begin *********************************************************/

    /**
     * 保存一条消息到数据库
     *
     * @param msg 消息实体
     * @return 消息表的记录序号
     */
    public long saveMsg(Msg msg) {
        // Picks the table from the message: the group id for type 7, otherwise the other party.
        long targetID = getTargetID(msg);
        long id = 0;
        try {
            initSQL(targetID);
            ContentValues cv = new ContentValues();// 实例化一个ContentValues用来装载待插入的数据
            //开始组装主表数据
            cv.put(ID, msg.getId().trim());
            cv.put(Message_TYPE, msg.getMessageType());
            cv.put(FROME_NAME, msg.getFromName());
            cv.put(FROM_ID, msg.getFromId());
            cv.put(TO_ID, msg.getToId());
            cv.put(GROUP_ID, msg.getGroupId());
            cv.put(TITLE, msg.getTitle());
            cv.put(CONTENT_TYPE, msg.getContentType());
            cv.put(CONTENT, msg.getContent());
            if (msg.getGmtCreated() != null) {
                // msgConstructor parses the same pattern back; without a time the column stays
                // NULL.
                cv.put(GMT_CREATED,TimeUtil.getStringFromTime(msg.getGmtCreated(),"yyyy-MM-dd HH:mm:ss"));
            }
            // Booleans in ContentValues are bound as 1 or 0, one of the two encodings
            // msgConstructor accepts.
            cv.put(STATUS, msg.isStatus());
            cv.put(READED, msg.isReaded());
            cv.put(LISTENED, msg.isListened());
            // Messages sent by the current account are stored as already read and listened, so
            // they do not count as unread.
            if (msg.getFromId() == Service.imId) {
                cv.put(READED, true);
                cv.put(LISTENED, true);
            }

            db = this.getWritableDatabase();
            // Updates by row key _id first: a message that already has a row keeps it and its _id
            // is returned. Only when no row changes is a new row inserted. Returning here still
            // runs the finally block that closes the database.
            if (db.update("_" + targetID + chatType, cv, "_id = ?", new String[]{msg.get_id() + ""}) > 0) {
                return msg.get_id();
            }
            // Yields the new row's _id, or -1 if the insert fails; the method returns 0 when an
            // exception was caught.
            id = db.insert("_" + targetID + chatType, "null", cv);
        } catch (Exception e) {
            e.printStackTrace();
            this.close();
            messagesDB = null;
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return id;
    }

    /**
     * 记录发送失败的消息
     * <p>
     * status=0表示发送失败
     *
     * @param msg 消息实体
     */
    public void recordFailureMsg(Msg msg) {
        // initSQL is not called, so the table must already exist; otherwise the SQLException is
        // caught and the helper reset.
        long targetID = getTargetID(msg);
        // status 0 marks a failed send, which msgConstructor reads back as false.
        String UPDATE_ID_SQL = "UPDATE _" + targetID + chatType + " SET "
                + "status = 0 WHERE _id = " + msg.get_id();
        try {
            db = this.getWritableDatabase();
            db.execSQL(UPDATE_ID_SQL);
        } catch (SQLException e) {
            e.printStackTrace();
            this.close();
            messagesDB = null;
        } finally {
            if (null != db) {
                db.close();
            }
        }
    }

    /**
     * 根据ID记录消息
     *
     * @param msg             消息实体
     * @param id              消息id
     * @param gmtCreatedTime  消息的创建时间
     */
    public void updateIdTimeStatus(Msg msg, String id, String gmtCreatedTime) {
        long targetID = getTargetID(msg);
        // Replaces id and creation time on the row found by _id and sets status to the text
        // 'true', which msgConstructor also reads as true.
        String UPDATE_ID_SQL = "UPDATE _" + targetID + chatType + " SET " + "id = ?"
                + ", gmtCreated = ?"
                + ", status = 'true' WHERE _id = " + msg.get_id();
        try {
            db = this.getWritableDatabase();
            // Values go through bind arguments; the id is trimmed as in saveMsg.
            db.execSQL(UPDATE_ID_SQL, new Object[]{id.trim(), gmtCreatedTime});
        } catch (SQLException e) {
            e.printStackTrace();
            this.close();
            messagesDB = null;
        } finally {
            if (null != db) {
                db.close();
            }
        }
    }

    /**
     * 获取消息页面（用户自定义）的历史消息
     *
     * @param targetID    用户ID
     * @param requestPage 请求页码
     * @param offset      偏移量
     * @return 一页消息（默认15条）
     */
    public List<Msg> getChatByID(long targetID, int requestPage, int offset) {
        List<Msg> messagesData = new ArrayList<>();
        // Skips whole pages of 15 plus the extra offset; e.g. page 2 with offset 3 skips the 33
        // newest rows and returns the next 15.
        int startColunm = requestPage * 15 + offset;
        Cursor cursor = null;
        initSQL(targetID);

        db = this.getReadableDatabase();
        try {
            // 读取数据库查询结果到列表
            String sql = "SELECT * from _"
                    + targetID
                    + chatType
                    + " WHERE messageType IN (1,7) ORDER BY _id DESC LIMIT "
                    + startColunm + ", 15";

            // Only types 1 and 7 are listed, newest first by _id.
            cursor = db.rawQuery(sql, null);
            messagesData = msgListConstructor(cursor);
        } catch (Exception e) {
            this.close();
            messagesDB = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return messagesData;
    }

    /**
     * 获取服务页面推送的消息（类似于订阅后，客户端接收推送的消息）
     *
     * @param targetID    客户ID
     * @param requestPage 请求页码，每页30条
     * @return 一页历史消息
     */
    public List<Msg> getServiceContentByID(long targetID, int requestPage) {
        List<Msg> messagesData = new ArrayList<>();
        // Pages of 30: page 1 starts at row 30 and returns rows 30–59, newest first.
        int startColunm = requestPage * 30;
        Cursor cursor = null;
        initSQL(targetID);
        try {
            // 读取数据库查询结果到列表
            db = this.getReadableDatabase();
            // Only message types 2, 3 and 4 are returned.
            String sql = "SELECT * from _" + targetID + chatType
                    + " WHERE " + "messageType = 2" + " OR messageType = 3" + " OR messageType = 4"
                    + " ORDER BY _id DESC LIMIT " + startColunm + ",30";
            cursor = db.rawQuery(sql, null);

            messagesData = msgListConstructor(cursor);

        } catch (Exception e) {
            System.out.println("获取本地数据库的历史对话出错！");
            this.close();
            messagesDB = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return messagesData;
    }

    /**
     * 获取指定页面的消息
     *
     * @param targetID    用户ID
     * @param requestPage 指定页面
     * @return 指定页面的消息列表
     */
    public List<Msg> getServiceContentsDataByID(long targetID, int requestPage) {

        List<Msg> messagesData = new ArrayList<>();
        int startColunm = requestPage * 30;
        Cursor cursor = null;
        initSQL(targetID);
        try {
            // 读取数据库查询结果到列表
            db = this.getReadableDatabase();

            // No type filter: every message type in the table, 30 per page.
            String sql = "SELECT * from _" + targetID + chatType + " ORDER BY _id DESC LIMIT " + startColunm + ",30";
            cursor = db.rawQuery(sql, null);

            messagesData = msgListConstructor(cursor);
        } catch (Exception e) {
            System.out.println("获取本地数据库的历史对话出错！");
            this.close();
            messagesDB = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return messagesData;
    }

    /**
     * 获取最近一条消息实体
     *
     * @param targetID 用户ID
     * @return 消息实体
     */
    public Msg getLastMsgById(long targetID) {

        Msg msg = null;
        // getMaxMsgId opens and closes the database itself before initSQL runs; for a target with
        // no table yet it returns -1 and this method returns null without querying.
        long maxId = this.getMaxMsgId(targetID);
        Cursor cs = null;
        initSQL(targetID);

        if (maxId >= 0) {

            try {

                db = this.getReadableDatabase();
                String sql = "SELECT * from _" + targetID + chatType
                        + " WHERE id = " + maxId;
                cs = db.rawQuery(sql, null);
                // Passes true so msgConstructor moves to the first row itself; if no row matched,
                // reading the empty cursor throws, which is caught, and msg stays null.
                msg = msgConstructor(cs, true);
            } catch (Exception e) {
                e.printStackTrace();
                this.close();
                messagesDB = null;
            } finally {

                if (cs != null) {
                    cs.close();
                }
                if (db != null) {
                    db.close();
                }
            }

        }
        return msg;
    }

    /**
     * 获取消息表中最大的消息id
     *
     * @param targetID 用户ID
     * @return 最大的消息id，出错时为-1
     */
    public long getMaxMsgId(long targetID) {
        // Returns -1 if the query fails. The maximum is taken over the text id column cast to
        // integer and read with getLong.
        String sql = "SELECT MAX(CAST(id AS INTEGER)) FROM _" + targetID + chatType;
        long maxId = -1;
        Cursor cs = null;

        try {
            db = this.getReadableDatabase();
            cs = db.rawQuery(sql, null);
            cs.moveToFirst();
            // On an empty table MAX yields NULL, which getLong reads as 0, so 0 here does not show
            // that a row exists.
            maxId = cs.getLong(0);
        } catch (Exception e) {
            e.printStackTrace();
            this.close();
            messagesDB = null;
        } finally {
            if (cs != null) {
                cs.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return maxId;
    }

    /**
     * 根据消息id判定判定某消息记录是否存在
     *
     * @param msg 需要判定的msg
     * @return true-存在 false-不存在
     */
    public boolean containId(Msg msg) {
        Cursor cs = null;
        long targetID = getTargetID(msg);
        initSQL(targetID);
        int count = 0;
        // The parameter is the trimmed id, matching how saveMsg stores it.
        String sql = "SELECT COUNT(*) FROM _" + targetID + chatType + " WHERE id = ?";
        try {
            db = this.getReadableDatabase();
            cs = db.rawQuery(sql, new String[]{msg.getId().trim()});

            // 统计记录条数。可用count值来判断有无此Id的Msg
            cs.moveToFirst();
            // The column is looked up by the literal expression name "COUNT(*)".
            count = cs.getInt(cs.getColumnIndex("COUNT(*)"));
        } catch (Exception e) {
            e.printStackTrace();
            this.close();
            messagesDB = null;
        } finally {

            if (cs != null) {
                cs.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return count > 0;
    }

    /**
     * 删除本地的聊天记录
     *
     * @param message_type 消息类型
     * @param targetID     用户ID
     */
    public void deleMsgHistory(int message_type, long targetID) {

        try {
            // Both branches are empty; which table is cleared depends only on the chatType suffix.
            if (chatType.equals(SINGLE_CHAT)) {
                // 单聊
            } else {
                // 群聊
            }
            db = this.getWritableDatabase();
            // Removes every row of the given messageType for this target; other types stay.
            String sql = "DELETE FROM _" + targetID + chatType + " WHERE messageType = " + message_type;
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
            this.close();
            messagesDB = null;
        } finally {
            if (null != db) {
                db.close();
            }
        }
    }
    /***** 以上是插入 删除 更新 查找 操作 ---end *********************************************************/

    /***** 以下是统计消息标识为已读状态 ---begin *********************************************************/

    /**
     * 消息标识为已读状态
     *
     * @param targetID 用户ID
     * @param msg 消息实体
     * @return true 消息已标识为已读，否则为false
     */
    public boolean setReadedFlag(long targetID, Msg msg) {

        int flag = 0;
        ContentValues cv = new ContentValues();
        cv.put(READED, true);
        try {
            db = this.getWritableDatabase();
            // Matches the trimmed id column; returns true if at least one row changed, false when
            // none matched or on error.
            flag = db.update("_" + targetID + chatType, cv, ID + " = ?", new String[]{msg.getId().trim() + ""});
        } catch (Exception e) {
            e.printStackTrace();
            this.close();
            messagesDB = null;
        } finally {
            if (null != db) {
                db.close();
            }
        }
        return flag != 0;
    }

    /**
     * 更新用户的所有消息标识为已读状态
     *
     * <p>
     * 默认判定用户消息有序
     * 防范未读消息与已读消息之间可能出现无法识别的断层
     *
     * @param targetID 用户ID
     * @return 总是返回true
     */
    public boolean setAllReaded(long targetID) {

        // Finds the newest row whose readed holds the text 'true', the value written by the UPDATE
        // below.
        String sql = "SELECT MAX(_id) FROM _" + targetID + chatType + " WHERE readed = 'true'";
        long maxId = -1;
        Cursor cs = null;
        try {
            db = this.getWritableDatabase();
            cs = db.rawQuery(sql, null);
            cs.moveToFirst();
            maxId = cs.getLong(0);
            // With no such row MAX is NULL and getLong gives 0, so every row is marked read.
            if (maxId == 0) {
                // Stores the text 'true' in readed, which the count query matches along with 1.
                db.execSQL("UPDATE _" + targetID + chatType + " SET readed = 'true'");
            } else {
                ContentValues cv = new ContentValues();
                cv.put(READED, true);
                // Otherwise only rows after the newest read one are marked, e.g. maxId 40 updates
                // _id 41 and up; the id is inlined, so the argument array is empty.
                db.update("_" + targetID + chatType, cv, "_id > " + maxId + "", new String[]{});
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.close();
            messagesDB = null;
        } finally {
            if (cs != null) {
                cs.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    /**
     * 获取所有未读消息的id
     *
     * @param targetID 用户ID
     * @return 所有未读消息的id集合
     */
    public List<String> getAllNoReadIds(long targetID) {
        db = this.getReadableDatabase();
        // Unread rows hold readed as 0 (a false boolean) or the text 'false'.
        String sql = "SELECT " + "id" + " FROM _" + targetID + chatType + " WHERE readed = 0 OR  readed = 'false'";
        List<String> ids = new ArrayList<String>();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Rows whose id is NULL are skipped.
                if (cursor.getString(cursor.getColumnIndex("id")) != null) {

                    ids.add(cursor.getString(cursor.getColumnIndex("id")));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            this.close();
            messagesDB = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return ids;
    }

    /**
     * 获取未读消息数量
     *
     * @param targetID 用户ID
     * @return 未读消息数量
     */
    public int getCountNoReadedByID(long targetID) {

        long maxId = 0;
        // Read rows may hold 1 or the text 'true', so both are matched.
        String sql = "SELECT MAX(_id) FROM _" + targetID + chatType + " WHERE readed = 1" + " OR readed = 'true'";

        Cursor cs = null;
        int count = 0;
        try {
            db = this.getReadableDatabase();
            cs = db.rawQuery(sql, null);

            cs.moveToFirst();
            // With no read rows MAX is NULL and reads as 0, so the next query counts every row.
            maxId = cs.getLong(0);
        } catch (Exception e) {
            e.printStackTrace();
            messagesDB = null;
        } finally {

            if (cs != null) {
                cs.close();
            }
        }
        // Counts rows after the last read one, relying on read and unread rows following _id
        // order; e.g. last read _id 40 with rows up to 45 gives 5.
        sql = "SELECT COUNT(*) FROM _" + targetID + chatType + " WHERE _id > " + maxId;

        try {
            // Reuses the database opened for the first query; the first finally closes only the
            // cursor so this query can still run.
            cs = db.rawQuery(sql, null);
            cs.moveToFirst();
            // 统计最后一条已读消息之后的记录条数
            count = cs.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
            this.close();
            messagesDB = null;
        } finally {

            if (cs != null) {
                cs.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return count;
    }
    /***** 以上是统计消息标识为已读状态 ---end **********************************************************/

    /***** 以下是内部方法 ********************************************************/

    /**
     * 获取Msg对象的 FROM_ID 或 TO_ID
     *
     * @param msg 消息实体
     * @return userId
     */
    long getTargetID(Msg msg) {
        // Type 7 uses the group id; otherwise the party that is not the current account. E.g.
        // fromId 5 and toId 9 with imId 5 gives 9, with imId 9 gives 5.
        long targetID = 0;
        if (msg.getMessageType() == 7) {
            targetID = msg.getGroupId();
        } else if (msg.getFromId() == Service.imId) {
            targetID = msg.getToId();
        } else {
            targetID = msg.getFromId();
        }
        return targetID;
    }

    /**
     * 对找到的消息重新实例化
     *
     * @param cursor 找到的对象的游标
     * @return 消息列表
     */
    ArrayList<Msg> msgListConstructor(Cursor cursor) {
        // Starts from the cursor's current position, so a freshly returned cursor yields every row
        // in query order and an empty cursor an empty list.
        ArrayList<Msg> newDatas = new ArrayList<Msg>();
        while (cursor.moveToNext()) {
            Msg msg = msgConstructor(cursor, false);
            newDatas.add(msg);
        }
        return newDatas;
    }

    /**
     * 构造消息实体
     *
     * @param cursor 遍历消息时使用
     * @return Msg对象
     */
    private Msg msgConstructor(Cursor cursor, boolean moveToFirst) {

        // True for single-row reads such as getLastMsgById; list building passes false because
        // moveToNext has already positioned the cursor.
        if (moveToFirst)
            cursor.moveToFirst();
        long _id = cursor.getLong(cursor.getColumnIndex("_id"));
        String id = cursor.getString(cursor.getColumnIndex("id"));
        int messageType = cursor.getInt(cursor.getColumnIndex("messageType"));
        String fromName = cursor.getString(cursor.getColumnIndex("fromName"));
        long fromId = cursor.getLong(cursor.getColumnIndex("fromId"));
        long toId = cursor.getLong(cursor.getColumnIndex("toId"));
        long groupId = cursor.getLong(cursor.getColumnIndex("groupId"));
        int contentType = cursor.getInt(cursor.getColumnIndex("contentType"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String content = cursor.getString(cursor.getColumnIndex("content"));
        Date gmtCreated = null;
        if (cursor.getString(cursor.getColumnIndex("gmtCreated")) != null) {
            // Parsed with the same pattern saveMsg writes.
            gmtCreated = TimeUtil.getTimeFromString(cursor.getString(cursor.getColumnIndex("gmtCreated")),
                    "yyyy-MM-dd HH:mm:ss");
        }
        boolean status = false;
        // Accepts both encodings of true: integer 1 from ContentValues booleans or text "true"
        // from updateIdTimeStatus.
        if (cursor.getInt(cursor.getColumnIndex("status")) == 1
                || cursor.getString(cursor.getColumnIndex("status")).equals("true")) {
            status = true;
        }
        boolean listened = false;
        // Same two encodings for the listened flag kept in arg.
        if (cursor.getInt(cursor.getColumnIndex("arg")) == 1
                || cursor.getString(cursor.getColumnIndex("arg")).equals("true")) {
            listened = true;
        }
        // The readed column is not passed to Msg; read state is used only through the query
        // methods.
        Msg msg = new Msg(_id, id, messageType, fromName, fromId, toId, groupId, title, contentType, content,
                gmtCreated, status, listened);
        return msg;
    }

    /**
     * 创建该用户的消息表（如不存在）
     *
     * @param targetID 用户ID
     */
    private void initSQL(long targetID) {
        // Opens the writable database and leaves it in db; the calling method reassigns and closes
        // it.
        db = this.getWritableDatabase();
        // IF NOT EXISTS lets every call run this safely; the name is "_" plus target plus suffix,
        // e.g. "_42_groupchat". _id AUTOINCREMENT is the local row key, and id holds the message
        // id as text.
        db.execSQL("CREATE table IF NOT EXISTS _"
                + targetID
                + chatType
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, messageType INTEGER, "
                + "fromName TEXT, fromId INTEGER, toId INTEGER, groupId INTEGER, title TEXT, "
                + "contentType INTEGER, content TEXT, gmtCreated TEXT, status INTEGER, readed INTEGER, "
                + "arg TEXT ,arg2 TEXT)");
    }

    /***** 以上是内部方法 ********************************************************/

}
