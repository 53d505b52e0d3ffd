package com.bravinix.app.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravinix.app.backGroundService.androidpn.model.MsgSetting;
import com.bravinix.app.backGroundService.androidpn.utils.TimeUtil;
import com.bravinix.app.data.Service;
import com.bravinix.app.im.common.ImNet;

import java.util.ArrayList;
import java.util.List;

/**
 * Open helper for the per-user message settings table. One instance is kept in a static field and
 * rebuilt when the requested name or version differs from the stored pair.
 */
public class MsgSettingDB extends SQLiteOpenHelper {
    private static final String ID = "id";
    private static final String TYPE = "type";
    private static final String VOICE = "voice";
    private static final String VIBRATE = "vibrate";
    private static final String NOTIFICATION = "notification";
    private static final String IN_BLACKLIST = "inBlacklist";
    private final String GTM_CREATED = "gmtCreated";
    private final String GTM_MODIFIED = "gmtModified";
    private static final String ARG = "arg";
    private static final String ARG2 = "arg2";

    private static String TABLE_NAME = "msgSetting";
    public static String CREATE_TABLE_SQL = "CREATE table IF NOT EXISTS " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "id INTEGER, " + "type INTEGER, " + "voice INTEGER, " + "vibrate INTEGER, " + "notification INTEGER, " + "inBlacklist INTEGER, " + "gmtCreated TEXT, " + "gmtModified TEXT, " + "arg INTEGER, " + "arg2 INTEGER" + ")";

    private static String databaseName;
    private static int version;
    private static MsgSettingDB msgSettingDB;

    private Context mContext;
    private SQLiteDatabase db;

    private MsgSettingDB(Context context, String name, CursorFactory factory,
                         int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    private static MsgSettingDB getInstance(Context context, String name, CursorFactory factory,
                                            int version) {
        if (msgSettingDB == null) {
            msgSettingDB = new MsgSettingDB(context, name, factory, version);
        } else if (MsgSettingDB.databaseName != name) {
            msgSettingDB = new MsgSettingDB(context, name, factory, version);
        } else if (MsgSettingDB.version != version) {
            msgSettingDB = new MsgSettingDB(context, name, factory, version);
        }

        MsgSettingDB.databaseName = name;
        MsgSettingDB.version = version;
        return msgSettingDB;
    }

    public static MsgSettingDB getInstance(Context context) {
        // The file name is per user, e.g. imId 42 gives "42-messagesDB". Raising the version from
        // 2 makes SQLite call onUpgrade on existing files.
        return getInstance(context, Service.imId + "-messagesDB", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_TABLE_SQL);
            // The mark table lives in this same file, so it exists whenever this database is first
            // created.
            db.execSQL(MsgMarkDB.CREATE_TABLE_SQL);
            // Runs only when the file is first created or upgraded, so the welcome message is
            // fetched once per user database.
            ImNet.getInstance(mContext).fetchWelcomMessage();
        } catch (SQLException e) {
            e.printStackTrace();
            close();
            // Clearing the static instance makes the next getInstance build a fresh helper after a
            // failed create.
            msgSettingDB = null;
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No schema change happens here. Existing tables are kept and only the welcome message is
        // fetched again.
        ImNet.getInstance(mContext).fetchWelcomMessage();
    }

    /**
     * Updates first and inserts only when no row matched. gmtCreated is therefore set once, on the
     * first insert. The id is returned whether or not the write succeeded.
     */
    public long insertOrUpdate(MsgSetting msgSetting) {
        ContentValues cv = new ContentValues();
        cv.put(ID, msgSetting.getId());
        cv.put(TYPE, msgSetting.getType());
        // Boolean values are bound as 1 or 0, which settingConstructor reads back with != 0.
        cv.put(VOICE, msgSetting.isVoice());
        cv.put(VIBRATE, msgSetting.isVibrate());
        cv.put(NOTIFICATION, msgSetting.isNotification());
        cv.put(IN_BLACKLIST, msgSetting.isInBlacklist());

        try {
            db = getWritableDatabase();
            // The row is located by both id and type, as in del.
            int flag = db.update(TABLE_NAME, cv, ID + " = ? AND " + TYPE + " = ?", new String[]{msgSetting.getId() + "", msgSetting.getType() + ""});
            if (flag == 0) {
                cv.put(GTM_CREATED, TimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
                db.insert(TABLE_NAME, null, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
            close();
            msgSettingDB = null;
        } finally {
            if (db != null) {
                // The database is closed after every call. The next call reopens it through
                // getWritableDatabase.
                db.close();
            }
        }
        return msgSetting.getId();
    }

    /**
     * Returns an empty list when the table is empty or the query fails.
     */
    public List<MsgSetting> getAll() {
        List<MsgSetting> msgSettings = new ArrayList<MsgSetting>();
        Cursor c = null;
        try {
            db = getReadableDatabase();
            c = db.rawQuery("SELECT * from " + TABLE_NAME, null);
            msgSettings = settingListConstructor(c);

        } catch (Exception e) {
            e.printStackTrace();
            close();
            msgSettingDB = null;
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return msgSettings;
    }


    public boolean del(long id, int type) {
        boolean result = false;
        try {
            db = getReadableDatabase();
            // id and type are numbers, so they are concatenated directly. The result is true once
            // the statement runs, even if no row matched.
            db.execSQL("delete " + " from " + TABLE_NAME + " WHERE " + ID + " = " + id + " AND " + TYPE + " = " + type);
            result = true;
        } catch (SQLException e) {
            e.printStackTrace();
            close();
            msgSettingDB = null;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    public boolean del(MsgSetting msgSetting) {
        return del(msgSetting.getId(), msgSetting.getType());
    }

    /**
     * Pass isfirst as true to read the first row. Pass false to read the row the cursor is already
     * on, as the list loop does.
     */
    MsgSetting settingConstructor(Cursor c, boolean isfirst) {
        if (isfirst)
            c.moveToFirst();

        long id = c.getLong(c.getColumnIndex(ID));
        int type = c.getInt(c.getColumnIndex(TYPE));
        boolean voice = c.getInt(c.getColumnIndex(VOICE)) != 0;
        boolean vibrate = c.getInt(c.getColumnIndex(VIBRATE)) != 0;
        boolean notification = c.getInt(c.getColumnIndex(NOTIFICATION)) != 0;
        boolean inBlacklist = c.getInt(c.getColumnIndex(IN_BLACKLIST)) != 0;
        MsgSetting msgSetting = new MsgSetting(id, type, voice, vibrate, notification, inBlacklist);

        return msgSetting;
    }

    ArrayList<MsgSetting> settingListConstructor(Cursor c) {
        ArrayList<MsgSetting> msgSettings = new ArrayList<MsgSetting>();
        // The cursor starts before the first row, so moveToNext visits every row exactly once.
        while (c.moveToNext()) {
            msgSettings.add(settingConstructor(c, false));
        }
        return msgSettings;
    }

}
