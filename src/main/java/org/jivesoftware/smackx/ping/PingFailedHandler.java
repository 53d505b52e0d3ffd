/*
 * Handles a failed ping by disconnecting the connection XmppTool holds, then asking XmppTool to
 * restart it with the Smack Android context; callers share one instance, created on first use.
 */
package org.jivesoftware.smackx.ping;

import com.bravinix.app.backGroundService.androidpn.utils.XmppTool;

import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;

/**
 *Ping Failed Handler: drops the connection and asks for a reconnect.
 **/

public class PingFailedHandler implements PingFailedListener {

    private static PingFailedHandler pingFailedHandler;

    /**
     * Creates the instance on the first call and returns that same one afterward.
     */
    public static PingFailedHandler getInstance() {
        if (pingFailedHandler == null) {
            pingFailedHandler = new PingFailedHandler();
        }

        return pingFailedHandler;
    }

    private PingFailedHandler() {
        super();
    }

    @Override
    public void pingFailed() {
        XMPPConnection connection = XmppTool.getConnection();
        // A NotConnectedException from disconnect is only printed, so the restart below still
        // runs.
        try {
            connection.disconnect();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
        XmppTool.reStartConn(SmackAndroid.getContext());
    }

}
