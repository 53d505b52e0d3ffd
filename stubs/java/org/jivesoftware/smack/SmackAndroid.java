package org.jivesoftware.smack;

import android.content.Context;

/**
 * Stand-in for aSmack's org.jivesoftware.smack.SmackAndroid, the Android set-up class of the
 * Smack build the app was written against; Smack 4.0.7 has no such class. init(Context) keeps the
 * application context, which the code reads back through getContext() where the custom Smack
 * handed it out from the connection.
 */
public class SmackAndroid {

    private static SmackAndroid sSmackAndroid;
    private static Context sContext;

    private SmackAndroid() {
    }

    /**
     * Keeps the application context of the given context (the context itself if it has none).
     * Later calls replace the kept context and return the same instance.
     */
    public static synchronized SmackAndroid init(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            sContext = app != null ? app : context;
        }
        if (sSmackAndroid == null) {
            sSmackAndroid = new SmackAndroid();
        }
        return sSmackAndroid;
    }

    /**
     * The context kept by init, or null before init ran.
     */
    public static synchronized Context getContext() {
        return sContext;
    }
}
