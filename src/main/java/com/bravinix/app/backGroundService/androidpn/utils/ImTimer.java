/*
 * Schedules a repeating wake-up broadcast through AlarmManager and handles each tick by logging
 * the push connection state and asking ServiceManager to start the background service.
 * setTickAlarm keeps the PendingIntent in a static field so that cancelTickAlarm can cancel the
 * same alarm. Both methods build the intent from TICK_ACTION with request code 0, which lets the
 * lookup in cancelTickAlarm match the alarm that was set.
 */
package com.bravinix.app.backGroundService.androidpn.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravinix.app.backGroundService.androidpn.client.ServiceManager;
import com.bravinix.app.backGroundService.androidpn.task.PullPushTask;

/**
 * 心跳计时器
 */
public class ImTimer {
    public static final String TICK_ACTION = "com.bravinix.imu.im.tickreceiver.action";
    private static PendingIntent tickPendIntent;

    //开启Tick

    public static void setTickAlarm(Context mContext) {
        AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(TICK_ACTION);
        int requestCode = 0;
        // FLAG_UPDATE_CURRENT reuses any existing PendingIntent for this action and request code,
        // so calling setTickAlarm again replaces the earlier alarm instead of adding a second one.
        tickPendIntent = PendingIntent.getBroadcast(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long triggerAtTime = System.currentTimeMillis();
        // The first tick fires right away, then repeats every 10*60*1000 + 10*1000 = 610000 ms,
        // which is 10 minutes 10 seconds.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, 10 * 60 * 1000 + 10 * 1000, tickPendIntent);
    }

    //停止Tick
    public static void cancelTickAlarm(Context ctx) {
        // The PendingIntent lives in a static field; if it was lost with an earlier process, it is
        // looked up again from the same action and request code.
        if (ctx == null) return;
        if (tickPendIntent == null) {
            // FLAG_NO_CREATE returns null when no matching PendingIntent exists, meaning no alarm
            // is pending and there is nothing to cancel.
            tickPendIntent = PendingIntent.getBroadcast(ctx, 0, new Intent(TICK_ACTION), PendingIntent.FLAG_NO_CREATE);
            if (tickPendIntent == null) return;
        }
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        am.cancel(tickPendIntent);
    }

    //运行时的tick接收器
    public static class BackgroundReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.getInstance().output("\n\tthis:backgroundReceiver:onReceive\n\trunInPush:" + PullPushTask.runInPush+"\n\tisConnect:"+XmppTool.isConnected()+"\n\tisAuthenticated:"+XmppTool.isAuthenticated());
            // Every tick builds a new ServiceManager and calls startService.
            ServiceManager serviceManager = new ServiceManager(context);
            serviceManager.startService();
        }
    }

}
