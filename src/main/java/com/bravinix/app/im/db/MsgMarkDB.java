/*
 * Records which message ids carry which numeric status, one row per id and status pair in the
 * msgMark table. It uses the same per-account database file as MessagesDB (Service.imId plus
 * "-messagesDB", version 2). Both helpers create the settings and mark tables in onCreate, so
 * whichever opens the file first builds both. Callers get the shared helper from
 * getInstance(Context), add pairs singly or in a batch, list ids by status with getIds and remove
 * pairs with del. Each method opens and closes the database itself, and a caught error nulls the
 * static instance so the next getInstance builds a new helper.
 */
package com.bravinix.app.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravinix.app.data.Service;
import com.bravinix.app.im.common.ImNet;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息/群消息标记存储器
 */
public class MsgMarkDB extends SQLiteOpenHelper {

    private static final String ID = "id";
    private static final String STATUS = "msgStatus";
    private static final String ARG = "arg";
    private static final String ARG2 = "arg2";
    private static String TABLE_NAME = "msgMark";

    /**
     * MessagesDB.onCreate executes this same statement; IF NOT EXISTS lets both helpers run it.
     */
    public static String CREATE_TABLE_SQL = "CREATE table IF NOT EXISTS "
            + TABLE_NAME
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, "
            + "msgStatus INTEGER, arg TEXT, arg2 TEXT)";

    private Context mContext;
    /**
     * Shared helper; the two fields below hold the name and version of the last request, used to
     * decide whether to rebuild it.
     */
    private static MsgMarkDB msgMarkDB;
    private static int version;
    private static String databaseName;
    private SQLiteDatabase db;

    private MsgMarkDB(Context context, String name,
                      SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    /**
     * Builds a new helper when none exists or when name or version differ from the last request,
     * then records the requested name and version.
     */
    private static MsgMarkDB getInstance(Context context, String name,
                                         SQLiteDatabase.CursorFactory factory, int version) {
        if (msgMarkDB == null) {
            msgMarkDB = new MsgMarkDB(context, name, factory, version);
        } else if (databaseName != name) {
            msgMarkDB = new MsgMarkDB(context, name, factory, version);
        } else if (MsgMarkDB.version != version) {
            msgMarkDB = new MsgMarkDB(context, name, factory, version);
        }
        MsgMarkDB.databaseName = name;
        MsgMarkDB.version = version;
        return msgMarkDB;
    }

    public static MsgMarkDB getInstance(Context context) {
        /* 根据用户信息创建或得到后备数据库 */
        String dbName = Service.imId + "-messagesDB";
        MsgMarkDB markDB = MsgMarkDB.getInstance(context, dbName, null, 2);

        return markDB;
    }

    // 重载onCreate、onUpgrade方法

    @Override
    public void onCreate(SQLiteDatabase db) {

        try {
            db.execSQL(MsgSettingDB.CREATE_TABLE_SQL);
            db.execSQL(CREATE_TABLE_SQL);
            ImNet.getInstance(mContext).fetchWelcomMessage();
        } catch (SQLException e) {
            e.printStackTrace();
            this.close();
            msgMarkDB = null;
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ImNet.getInstance(mContext).fetchWelcomMessage();
    }

    /**
     * 记录消息Id 以及此消息的状态
     *
     * @param msgId     消息id
     * @param msgStatus 消息状态
     */
    public void insertOrUpdate(String msgId, int msgStatus) {
        ContentValues cv = new ContentValues();// 实例化一个ContentValues用来装载待插入的数据
        //开始组装主表数据
        cv.put(ID, msgId);
        cv.put(STATUS, msgStatus);
        try {
            db = this.getWritableDatabase();
            // The update matches both id and status with the same values, so it changes nothing
            // but reports whether the pair exists; only when no row matched is a row inserted. One
            // id can therefore have several rows, one per status.
            int rows = db.update(TABLE_NAME, cv, ID + " = ? AND " + STATUS
                    + " = ?", new String[]{msgId, msgStatus + ""});

            if (rows == 0) {
                db.insert(TABLE_NAME, null, cv);
            }

        } catch (Exception e) {
            e.printStackTrace();
            this.close();
            msgMarkDB = null;
        } finally {
            if (null != db) {
                db.close();
            }
        }
    }

    /**
     * 记录一组消息Id 以及这些消息的状态
     *
     * @param msgIds    消息id列表
     * @param msgStatus 消息状态
     */
    public void insertOrUpdate(List<String> msgIds, int msgStatus) {

        boolean failed = false;
        try {
            int rows = 0;
            db = this.getWritableDatabase();
            // 开始标记事务
            db.beginTransaction();
            db = this.getWritableDatabase();
            for (String msgId : msgIds) {
                ContentValues cv = new ContentValues();// 实例化一个ContentValues用来装载待插入的数据
                //开始组装主表数据
                cv.put(ID, msgId);
                cv.put(STATUS, msgStatus);
                rows = db.update(TABLE_NAME, cv, ID + " = ? AND " + STATUS
                        + " = ?", new String[]{msgId, msgStatus + ""});

                if (rows == 0) {
                    db.insert(TABLE_NAME, null, cv);
                }
            }
            // 标记事务成功，endTransaction() 时提交
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        } finally {
            if (null != db) {
                db.endTransaction(); //事务结束
                db.close();
            }
            // The helper is reset only after the transaction has ended and the database is closed.
            if (failed) {
                this.close();
                msgMarkDB = null;
            }
        }
    }

    /**
     * 查找指定状态的消息id
     *
     * @param msgStatus
     *            ： 指定的消息状态
     *
     */
    public List<String> getIds(int msgStatus) {

        List<String> ids = new ArrayList<String>();
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            String sql = "SELECT " + "*" + " from " + TABLE_NAME
                    + " WHERE msgStatus = " + msgStatus;
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {

                if (cursor.getString(cursor.getColumnIndex("id")) != null) {
                    ids.add(cursor.getString(cursor.getColumnIndex("id")));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            this.close();
            msgMarkDB = null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }
        return ids;
    }

    /**
     * 根据Msg的id 删除指定状态的标记记录
     *
     * @param msgIds    消息id列表
     * @param msgStatus 消息状态
     * @return 总是返回true
     */
    public boolean del(List<String> msgIds, int msgStatus) {

        boolean failed = false;
        try {
            db = this.getWritableDatabase();
            // 开始标记事务
            db.beginTransaction();
            for (String id : msgIds) {
                // Deletes only the row with both this id and this status; rows for the same id
                // with other statuses remain.
                db.execSQL("delete  from " + TABLE_NAME + " WHERE id = ?"
                        + " AND msgStatus = " + msgStatus, new Object[]{id});
            }
            // 标记事务成功，endTransaction() 时提交
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
            // Returning from catch still runs finally, which ends the transaction without success
            // so no deletion is kept, then resets the helper; the caller gets true either way.
            return true;
        } finally {
            if (null != db) {
                db.endTransaction();
                db.close();
            }
            if (failed) {
                this.close();
                msgMarkDB = null;
            }
        }
        return true;
    }

}
