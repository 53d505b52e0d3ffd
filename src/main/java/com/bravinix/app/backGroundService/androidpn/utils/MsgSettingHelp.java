/*
 * Keeps an in-memory cache of per-conversation MsgSetting records and three global switches:
 * notification, voice and vibrate. The single instance is built on the first getInstance call. It
 * loads every row from MsgSettingDB and reads the switches from the "global_setting" preferences,
 * each defaulting to true. Setters and add/remove write to storage as well as to the cache.
 * getSetting answers from the cache alone.
 */
package com.bravinix.app.backGroundService.androidpn.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravinix.app.backGroundService.androidpn.model.Msg;
import com.bravinix.app.backGroundService.androidpn.model.MsgSetting;
import com.bravinix.app.im.db.MsgSettingDB;
import com.bravinix.app.utils.PreferencesHelper;

import java.util.Iterator;
import java.util.List;

/**
 * It's MsgSetting Help
 */
public class MsgSettingHelp {
    private static MsgSettingHelp msgSettingHelp = null;

    private Context mContext;
    private static PreferencesHelper userPreferencesHelper;

    private static String imId;

    private List<MsgSetting> msgSettings;

    private boolean globalVoice;
    private boolean globalNotification;
    private boolean globalVibrate;

    private MsgSettingHelp(Context mContext) {
        this.mContext = mContext;
        userPreferencesHelper = new PreferencesHelper(mContext, "user_info");
        // Reads the user id from the "user_info" preferences, defaulting to "" when it is absent.
        imId = userPreferencesHelper.getString("id", "");
        msgSettings = MsgSettingDB.getInstance(mContext).getAll();
        globalNotification = mContext.getSharedPreferences("global_setting", Context.MODE_PRIVATE).getBoolean("SETTINGS_NOTIFICATION_ENABLED", true);
        globalVoice = mContext.getSharedPreferences("global_setting", Context.MODE_PRIVATE).getBoolean("SETTINGS_VOICE_ENABLED", true);
        globalVibrate = mContext.getSharedPreferences("global_setting", Context.MODE_PRIVATE).getBoolean("SETTINGS_VIBRATE_ENABLED", true);
    }

    public static MsgSettingHelp getInstance(Context mContext) {
        // Only the context from the first call is kept; contexts passed in later calls are
        // ignored.
        if (msgSettingHelp == null)
            msgSettingHelp = new MsgSettingHelp(mContext);
        return msgSettingHelp;
    }

    public void add(MsgSetting setting) {
        // The database is written before the cache, so a failing insert leaves the cached list
        // unchanged.
        MsgSettingDB.getInstance(mContext).insertOrUpdate(setting);
        // Replaces any entry with the same id and type, so getSetting returns this one.
        long id = setting.getId();
        int type = setting.getType();
        Iterator<MsgSetting> iterator = msgSettings.iterator();
        while (iterator.hasNext()) {
            MsgSetting old = iterator.next();
            if (old.getId() == id && old.getType() == type)
                iterator.remove();
        }
        msgSettings.add(setting);
    }

    public MsgSetting getSetting(long id, int type) {
        Iterator<MsgSetting> iterator = msgSettings.iterator();
        while (iterator.hasNext()) {
            MsgSetting setting = iterator.next();
            if (setting.getId() == id && setting.getType() == type)
                return setting;
        }
        // When nothing matches, a default MsgSetting is returned without being cached or stored;
        // the caller must pass it to add for it to persist.
        MsgSetting setting = new MsgSetting(id, type);

        return setting;
    }

    public MsgSetting getSetting(Msg msg) {
        return getSetting(msg.getUniId(), msg.getMessageType());
    }

    public MsgSetting getSetting(String id, int type) {
        // The id is trimmed and parsed, so " 42 " looks up id 42; a non-numeric id throws
        // NumberFormatException.
        return getSetting(Long.parseLong(id.trim()), type);
    }

    public boolean isGlobalVoice() {
        return globalVoice;
    }

    public void setGlobalVoice(boolean globalVoice) {
        // commit writes the preference synchronously before the cached flag changes, so the two
        // agree once the setter returns.
        SharedPreferences.Editor editor = mContext.getSharedPreferences("global_setting", Context.MODE_PRIVATE).edit();
        editor.putBoolean("SETTINGS_VOICE_ENABLED", globalVoice);
        editor.commit();
        this.globalVoice = globalVoice;
    }

    public boolean isGlobalNotification() {
        return globalNotification;
    }

    public void setGlobalNotification(boolean globalNotification) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences("global_setting", Context.MODE_PRIVATE).edit();
        editor.putBoolean("SETTINGS_NOTIFICATION_ENABLED", globalNotification);
        editor.commit();
        this.globalNotification = globalNotification;
    }

    public boolean isGlobalVibrate() {
        return globalVibrate;
    }

    public void setGlobalVibrate(boolean globalVibrate) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences("global_setting", Context.MODE_PRIVATE).edit();
        editor.putBoolean("SETTINGS_VIBRATE_ENABLED", globalVibrate);
        editor.commit();
        this.globalVibrate = globalVibrate;
    }

    public boolean remove(MsgSetting setting) {
        // Matching relies on MsgSetting.equals. The database row is deleted by id and type only
        // when the cache holds the object, and the method returns the result of removing it from
        // the list.
        if (msgSettings.contains(setting)) {
            MsgSettingDB.getInstance(mContext).del(setting.getId(), setting.getType());
            return msgSettings.remove(setting);
        }
        return false;
    }
}
