/*
 * Keeps one process-wide XMPP connection in static fields. createConfig builds the configuration
 * once, openConnection creates the TCP connection on first use and connects it, and
 * closeConnection disconnects it and clears the field so the next open builds a new one.
 * disconnect and reStartConn do their work on new threads, locking on the connection object while
 * they remove the notification packet listener and close. Automatic reconnection is turned off, so
 * reStartConn is the way back after a drop. The class also holds a shared Gson and a helper that
 * writes a Bitmap to a JPEG or PNG file.
 */
package com.bravinix.app.backGroundService.androidpn.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bravinix.app.backGroundService.androidpn.client.ConnectionListenerImp;
import com.bravinix.app.backGroundService.androidpn.client.LogUtil;
import com.bravinix.app.backGroundService.androidpn.client.NotificationPacketListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.ping.PingManager;

/**
 * xmPP 连接管理工具类
 */
public class XmppTool {

    private static final String LOGTAG              = LogUtil.makeLogTag(XmppTool.class);
    private static final String XMPP_RESOURCE_NAME  = "Smack";

    private static XMPPConnection           connection  = null;
    private static ConnectionConfiguration  conf        = null;
    private static PacketListener           notificationPacketListener;
    public static ChatManager               chatManager;
    private static Thread                   reconnection;
    private static Gson gson;
    public static ConnectionConfiguration createConfig(Context mContext) {
        // Built once; later calls return the cached config, so SmackAndroid.init runs only on the
        // first call. The ping interval is a global Smack default and applies to connections
        // created afterwards.
        if (conf == null) {
            SmackAndroid.init(mContext);
            conf = new ConnectionConfiguration("xmpp.host.example", 5222);
            conf.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
            conf.setReconnectionAllowed(false);// 设置重新连接
            conf.setCompressionEnabled(false);// 是否压缩传输
            conf.setSendPresence(false);
            conf.setDebuggerEnabled(true);
            PingManager.setDefaultPingInterval(20);//设置心跳
        }
        return conf;
    }

    /**
     * Reuses an existing connection object and connects it again. Nothing here removes listeners,
     * so listeners from earlier calls stay on the object until closeConnection discards it.
     * Connect failures are only printed and never thrown, so callers must check isConnected
     * afterwards.
     */
    public static void openConnection(Context mContext,ConnectionListener mConnectionListener) {
        if (connection == null) {
            connection = new XMPPTCPConnection(XmppTool.createConfig(mContext));

        }
        // 添加监听器
        if (mConnectionListener != null) {
            connection.addConnectionListener(mConnectionListener);
        }
        try {
            connection.connect();

        }
        catch (SmackException e) {

            e.printStackTrace();
        }
        catch (IOException e) {

            e.printStackTrace();
        }
        catch (XMPPException e) {

            e.printStackTrace();
        }
        catch (NullPointerException e) {
            e.printStackTrace();
            System.out.println("空指针");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void openConnection(Context mContext) {
        openConnection(mContext,null);
    }

    /**
     * Built lazily once unless it is replaced by setGson; dates are read and written as yyyy-MM-dd
     * HH:mm:ss.
     */
    public static Gson getGson() {
        if (gson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
            gson = gsonBuilder.create();
        }
        return gson;
    }

    public static void setGson(Gson gson) {
        XmppTool.gson = gson;
    }

    public static String getXmppResourceName() {
        return XMPP_RESOURCE_NAME;
    }

    /**
     * Clearing the field makes the next openConnection build a new connection from the cached
     * config. If disconnect throws, the exception is printed and the field stays set.
     */
    public static void closeConnection() {
        try {

            if (connection != null) {
                connection.disconnect();
                connection = null;
            } else {
                connection = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static XMPPConnection getConnection() {
        return connection;
    }

    public static void setConnection(XMPPConnection conn) {
        connection = conn;
    }

    public static boolean isConnected() {
        if (connection != null) {
            return connection.isConnected();
        } else {
            return false;
        }
    }

    /**
     * True only when a connection exists, is connected and has logged in.
     */
    public static boolean isAuthenticated() {
        if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
            return true;
        }
        return false;
    }

    /**
     * Returns at once, and the work on the new thread does nothing unless a connection is
     * currently up. Locking on the connection object serialises this with reStartConn, which locks
     * the same object.
     */
    public static void disconnect(final Context mContext) {
        Log.d(LOGTAG, "disconnect()...");
        new Thread(new Runnable() {
            public void run() {
                if (XmppTool.isConnected()) {
                    Log.d(LOGTAG, "terminatePersistentConnection()... run()");
                    final XMPPConnection conn = XmppTool.getConnection();
                    if (conn != null) {

                        synchronized (conn) {
                            conn.removePacketListener(XmppTool.getNotificationPacketListener(mContext));
                            XmppTool.closeConnection();

                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Unlike disconnect, this acts whenever a connection object exists, even if it is already
     * disconnected, and it does nothing when there is none.
     */
    public static void reStartConn(final Context mContext) {

        Log.d(LOGTAG, "reStartConn()...");
        new Thread(new Runnable() {
            public void run() {
                final XMPPConnection conn = XmppTool.getConnection();
                if (conn != null) {
                    Log.d(LOGTAG, "terminatePersistentConnection()... run()");
                    synchronized (conn) {
                        conn.removePacketListener(XmppTool.getNotificationPacketListener(mContext));
                        XmppTool.closeConnection();
                    }
                    // Runs outside the lock after closeConnection has cleared the field, so
                    // openConnection builds a new connection object with a fresh listener.
                    openConnection(mContext,new ConnectionListenerImp(mContext,1,null));// 重启连接
                    Logger.getInstance().output("\n\n\treStartConn\n\n");
                }

            }
        }).start();
    }

    /**
     * Created once with the first context passed, and later contexts are ignored. Every caller
     * gets the same instance, which lets removePacketListener match it.
     */
    public static PacketListener getNotificationPacketListener(Context context) {

        if (notificationPacketListener == null) {
            notificationPacketListener = new NotificationPacketListener(context);
        }
        return notificationPacketListener;
    }

    public static ChatManager getChatManager() {
        // Looks up the manager for the current connection on every call and overwrites the field,
        // so the result follows a replaced connection.
        chatManager = ChatManager.getInstanceFor(connection);
        return chatManager;
    }

    public static void setChatManager(ChatManager cm) {
        chatManager = cm;
    }

    // 按文件扩展名将图片压缩写入文件
    public static boolean writeToFile(Bitmap bmp, File file) {
        // Deletes any existing file first. The extension comes from the last dot, so "a.png" gives
        // ".png"; a name without a dot makes substring(-1) throw and returns false. Any other
        // extension or a null bitmap leaves an empty file and returns false.
        boolean result = false;
        if (file.exists())
            file.delete();

        // 获取图片类型
        String imageType;
        try {
            String path = file.getName();
            imageType = path.substring(path.lastIndexOf('.'), path.length());
        }
        catch (Exception e) {
            System.out.println("FileCache --> 图片文件错误");
            return result;
        }
        FileOutputStream myout = null;
        try {
            myout = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(myout);
            if (null != bmp) {
                if (".JPEG".equalsIgnoreCase(imageType) || ".JPG".equalsIgnoreCase(imageType)) {
                    // JPEG is written at quality 50; the 100 given for PNG is ignored because PNG
                    // is lossless.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 50, bos); // 将图片压缩到流中
                    bos.flush();
                    bos.close();
                    result = true;
                     } else
                    if (".PNG".equalsIgnoreCase(imageType)) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    bos.flush();
                    bos.close();
                    result = true;
                }
            } else {
                bos.close();
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // Closes the underlying stream on every path, including when compress threw before the
            // buffered stream was closed.
            if (myout != null) {
                try {
                    myout.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                    Log.v("错误", "图片写入缓存文件错误");
                }
            }
        }

        return result;
    }

}
