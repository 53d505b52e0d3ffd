/*
 * Registers and unregisters one NotificationReceiver for three androidpn notification actions,
 * using a stored context. regist and unRegist only post messages to a main-looper Handler, so the
 * real register and unregister calls run on the main thread in the order posted. isRegisted stops
 * a second registration while one is active.
 */
package com.bravinix.app.im.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bravinix.app.backGroundService.androidpn.client.NotificationReceiver;

/**
 * 广播注册
 */
public class ReceiverRegister {
    private BroadcastReceiver notificationReceiver;
    private static ReceiverRegister receiverRegister;
    Context mContext;
    /**
     * Read and written only inside handleMessage, which runs on the main thread.
     */
    Boolean isRegisted = false;
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Repeated regist calls register only once until an unRegist has been handled.
                    if (!isRegisted) {
                        registerNotificationReceiver(mContext);
                        isRegisted = true;
                    }
                    break;
                case 2:
                    unregisterNotificationReceiver();
                    isRegisted = false;
                    break;
                default:
                    ;
            }
        }
    };

    /**
     * The first context passed is kept for the life of the instance, and contexts given to later
     * calls are ignored.
     */
    public static ReceiverRegister getInstance(Context mContext) {
        if (receiverRegister == null) {
            receiverRegister = new ReceiverRegister(mContext);
        }
        return receiverRegister;
    }

    private ReceiverRegister(Context mContext) {
        this.mContext = mContext;
    }

    public void regist() {
        handler.obtainMessage(1).sendToTarget();

    }

    public void unRegist() {
        handler.obtainMessage(2).sendToTarget();
    }

    private void registerNotificationReceiver(Context mContext) {
        if (mContext != null) {
            // A receiver object left from before is reused, and unregistering clears it so the
            // next registration creates a fresh one.
            if (notificationReceiver == null) {
                notificationReceiver = new NotificationReceiver();
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("org.androidpn.client.SHOW_NOTIFICATION");
            filter.addAction("org.androidpn.client.NOTIFICATION_CLICKED");
            filter.addAction("org.androidpn.client.NOTIFICATION_CLEARED");
            mContext.registerReceiver(notificationReceiver, filter);
        }
    }

    private void unregisterNotificationReceiver() {
        // Does nothing when no receiver is held, so an unRegist without a prior regist is
        // harmless.
        if (notificationReceiver != null) {
            mContext.unregisterReceiver(notificationReceiver);
            notificationReceiver = null;
        }
    }
}
