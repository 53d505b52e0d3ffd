/*
 * Writes log messages to logcat and appends them to a per-day text file, and also offers static
 * helpers that report the network state and the local IP. Each output method does nothing unless
 * isOpen is true, which it is not by default. When isOpen is true, a method formats its text and
 * passes it to LogerInner.submitMsg. That call queues the text and starts a writer thread if none
 * is running. The writer opens the day's file, drains the queue, closes the file, and starts again
 * if more messages arrived meanwhile. The Logger instance and its name are static and shared, and
 * getInstance builds a new instance whenever the requested name differs from the current one.
 */
package com.bravinix.app.backGroundService.androidpn.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bravinix.app.data.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;

/** 日志情报打印类
 */
public class Logger {

    /**
     * Each new Logger replaces this writer; an earlier LogerInner still writes only the messages
     * already queued in it.
     */
    private static LogerInner logerInner;

    private static Logger logger=null;
    // 日志标题名称
    private static String logerName="";

    // 是否打开打印输出
    protected static boolean isOpen = false;

    /**
     * 打印输出简单字符串
     * @param msg String 打印message
     */
    public synchronized static void print(String msg) {
        // The static print methods go through the shared instance, so getInstance must have been
        // called first, or logger is still null.
        if(isOpen){logger.output(msg);}
    }

    /**
     * 打印错误
     * @param msg String 打印message
     */
    public synchronized static void print(String msg,Exception e) {
        if(isOpen){logger.output(msg,e);}
    }

    /**
     * Setting the static name here also fixes the file name used by the new writer.
     */
    private Logger(String name) {
        logerName=name;
        logerInner=new LogerInner(logerName);
    }

    /**
     * Returns a singleton object of type Logger. If one wasn't created, the
     * constructor is called and the object returned. 单例模式
     * @return Logger 返回Logger的单例对象
     */
    public static Logger getInstance() {
        // The instance is rebuilt whenever the current name is not "Logger". For example, after
        // getInstance("Push"), a call to getInstance() creates a fresh Logger and writer, and file
        // output switches from the "Push" file to the "Logger" file.
        if (logger==null||!logerName.equals("Logger")) {
            logerName="Logger";
            logger=new Logger(logerName);
        }
        return logger;
    }

    /**
     * Returns a singleton object of type Logger. If one wasn't created, the
     * constructor is called and the object returned. 单例模式
     * @return Logger 返回Logger的单例对象
     */
    public static Logger getInstance(String name) {
        // Alternating between two names makes every call build a new Logger and a new writer
        // thread.
        if (logger==null||!logerName.equals(name)) {
            logerName=name;
            logger=new Logger(name);
        }
        return logger;
    }

    /**
     * 信息输出
     * @param msg String
     */
    public synchronized void output(String msg) {
        if(isOpen)
        {
        Log.i(logerName, msg);
        logerInner.submitMsg(logerName + " "+msg);}
    }

    /**
     * 信息输出
     * @param logerName String 加
     * @param msg String
     */
    public synchronized void output(String logerName,String msg) {
        // The parameter hides the static name, so the logcat tag and the file prefix use the
        // caller's name while the file itself is still the current instance's file.
        if(isOpen)
        {
        Log.i(logerName, msg);
        logerInner.submitMsg(logerName + " " + msg);}
    }



    /**
     * 带Exception的错误输出
     * @param msg
     * @param e
     */
    public synchronized void output(String msg,Exception e) {
        if(isOpen)
        {
        Log.i(logerName, msg, e);
        // The file entry holds the message, then the exception class and localized message, then
        // one "\t at" line per stack frame.
        StringBuffer buf=new StringBuffer();
            buf.append(logerName).append(" : ").append(msg).append("\n");
            buf.append(e.getClass()).append(" : ");
            buf.append(e.getLocalizedMessage());
            buf.append("\n");
            StackTraceElement[] stack=e.getStackTrace();
            for (StackTraceElement trace : stack) {
                buf.append("\t at ").append(trace.toString()).append("\n");
            }
        logerInner.submitMsg(buf.toString());
        }
    }

    /**
     * 带Exception的错误输出
     * @param msg
     * @param e
     */
    public synchronized void output(String logerName,String msg,Exception e) {
        if(isOpen)
        {
        Log.i(logerName, msg, e);
        StringBuffer buf=new StringBuffer();
            buf.append(logerName).append(" : ").append(msg).append("\n");
            buf.append(e.getClass()).append(" : ");
            buf.append(e.getLocalizedMessage());
            buf.append("\n");
            StackTraceElement[] stack=e.getStackTrace();
            for (StackTraceElement trace : stack) {
                buf.append("\t at ").append(trace.toString()).append("\n");
            }
        logerInner.submitMsg(buf.toString());
        }
    }

    /**
     *  打印当前内存情况
     */
    public void printCurrentMemory(){
        if(isOpen){
        StringBuilder logs=new StringBuilder();
        // Dividing by 1024 gives kilobytes with integer truncation; for example, 1536 bytes
        // becomes 1 kb.
        long freeMemory=Runtime.getRuntime().freeMemory()/1024;
        long totalMemory=Runtime.getRuntime().totalMemory()/1024;
        long maxMemory   =Runtime.getRuntime().maxMemory()/1024;
        logs.append("\t[Memory_free]: ").append(freeMemory).append(" kb");
        logs.append("\t[Memory_total]: ").append(totalMemory).append(" kb");
        logs.append("\t[Memory_max]: ").append(maxMemory).append(" kb");
        Log.i(logerName, logs.toString());
        logerInner.submitMsg(logerName + " "+logs.toString());}
    }

    /**
     *  打印当前内存情况
     */
    public void printCurrentMemory(String logerName){
        // The logerName parameter hides the static name and sets both the logcat tag and the file
        // prefix.
        if(isOpen){
        StringBuilder logs=new StringBuilder();
        long freeMemory=Runtime.getRuntime().freeMemory()/1024;
        long totalMemory=Runtime.getRuntime().totalMemory()/1024;
        long maxMemory   =Runtime.getRuntime().maxMemory()/1024;
        logs.append("\t[Memory_free]: ").append(freeMemory).append(" kb");
        logs.append("\t[Memory_total]: ").append(totalMemory).append(" kb");
        logs.append("\t[Memory_max]: ").append(maxMemory).append(" kb");
        Log.i(logerName, logs.toString());
        logerInner.submitMsg(logerName + " "+logs.toString());}
    }

    /**
     * 日志打印实现类
     */
    class LogerInner implements Runnable {

        /**
         * Runnable that owns the open file; the same object is started again as a new thread each
         * time the queue needs draining.
         */
        private String logerName ="Logger";

        /**
         * The pending lines, guarded by their own monitor; runFlag is true while a writer thread
         * is responsible for draining them.
         */
        private List<String> printOutList = new ArrayList<String>();
        private FileOutputStream fos=null;
        private PrintStream print = null;
        private DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        private boolean runFlag=false;
        /**
         * Day of year of the open file; printToFile compares against it to reopen the file when
         * the day changes.
         */
        private int currDay=-1;

        public LogerInner(){
        }

        public LogerInner(String logerName){
            this.logerName=logerName;
        }

        private void initPrint(){
            Calendar date = Calendar.getInstance();
            currDay=date.get(Calendar.DAY_OF_YEAR);
            DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd");
            // The file name is the date in yyyy-MM-dd form followed by the logger name and ".txt",
            // so each name gets its own file per day.
            String fileName=new String(dfm.format(date.getTime())+logerName+".txt");
            String path=null;
            try{
                if(print!=null){
                    // Closing the previous stream first keeps a day rollover from leaving the old
                    // file open.
                    close();
                }
                path= Constants.LOG_EXACTLY_SAVE_PATH_IN_SDCARD;
                File f = new File(path);
                if (!f.exists()) {
                    // mkdir creates only the last directory of the path, so its parent must
                    // already exist.
                    f.mkdir();
                }

                // Opening in append mode makes a reopen on the same day continue the existing
                // file; the PrintStream flushes automatically.
                fos=new FileOutputStream(path+"/"+fileName,true);
                print = new PrintStream(fos,true);

            }catch(Exception e){
                // On failure print stays null, and printToFile then drops lines until a later
                // initPrint succeeds.
                if(isOpen) Log.e("Logger","[LogerInner] "+"未能打开文件:"+path+" 文件名："+fileName+" 异常描述:"+e.getLocalizedMessage());
                if(print!=null){
                    close();
                }
            }
        }

        private void close(){
            if (print != null) {
                print.flush();
                print.close();
            }
            print=null;
            try{
                if(fos!=null){
                    fos.close();
                }
                fos=null;
            }catch(IOException e){
                e.printStackTrace();
            }
        }

        protected synchronized void submitMsg(String msg) {
            synchronized (printOutList) {
                // A thread is started only when the queue is empty and no writer is active.
                // Otherwise the message is simply appended, and the running writer picks it up.
                if (printOutList != null && printOutList.isEmpty() && !runFlag) {
                    printOutList.add(msg);
                    runFlag=true;
                    new Thread(this).start();
                } else {
                    printOutList.add(msg);
                }
            }
        }

        public void run() {
            try{
                initPrint();
                // The drain loop reads the queue size without the lock; runMethod takes the lock
                // for each removal.
                while(!printOutList.isEmpty()){
                    runMethod();
                }
                close();
                // A message submitted after the loop's last check saw runFlag still true, so it
                // did not start a thread. Rechecking under the lock starts one for it.
                synchronized (printOutList) {
                    runFlag=false;
                    if (!printOutList.isEmpty()) {
                        runFlag=true;
                        new Thread(this).start();
                    }
                }
            }catch(Exception e){
                Log.e("Logger", "[LogerInner] "+"<"+" warn "+">"+" thread error : "+e.getLocalizedMessage());
                // If the writer fails while still marked active, a new thread is started to keep
                // draining the queue.
                if(runFlag){
                    Log.e("Logger", "[LogerInner] "+"线程强制中断 "+e.getLocalizedMessage());
                    new Thread(this).start();
                }
            }
        }

        private void runMethod() throws Exception {
            String line=null;
            synchronized (printOutList) {
                // Removing index 0 keeps the order of submission. The lock covers only the
                // removal, so writing to the file does not block submitMsg.
                line = printOutList.remove(0);
            }
            if (line != null) {
                printToFile(line);
            }
        }

        private void printToFile(String line) {
            Calendar date = Calendar.getInstance();
            int day=date.get(Calendar.DAY_OF_YEAR);
            // A change of day reopens the output under the new date's file name.
            if(day!=currDay){
                initPrint();
            }
            if (print != null) {
                // Each line has the form ">>> yyyy-MM-dd HH:mm:ss.SSS -- message".
                print.println(">>> " + format.format(date.getTime()) + " -- " + line);
                print.flush();
            }
        }
    }

    //获取当前网络类型
    public static final String NET_TYPE_WIFI = "WIFI";
    public static final String NET_TYPE_MOBILE = "MOBILE";
    public static final String NET_TYPE_NO_NETWORK = "no_network";
    public static final String IP_DEFAULT = "0.0.0.0";

    /**
     * 检查网络连接
     * @param mContext Context
     * @return boolean true 网络正常
     */
    public static boolean isConnectInternet(Context mContext) {
        // The result is true only when there is an active network and it reports itself available.
        boolean result=false;
            ConnectivityManager conManager=null;
            NetworkInfo networkInfo=null;
            conManager=(ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo=conManager.getActiveNetworkInfo();
            if(networkInfo!=null){
                result=networkInfo.isAvailable();
            }
        return result;
    }

    /**
     * 是否wifi连接
     * @param mContext Context
     * @return boolean true 网络正常
     */
    public static boolean isConnectWifi(Context mContext) {
        boolean result=false;
        ConnectivityManager mConnectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        // With no active network, netType stays -1, matches no case and the result is false. A
        // mobile network is always false, and any other type (for example, ethernet) is false as
        // well.
        int netType = -1;
        if (info != null) {
            netType=info.getType();
        }
        switch (netType) {
            case ConnectivityManager.TYPE_MOBILE:{
                result=false;
                break;
            }
            case ConnectivityManager.TYPE_WIFI: {
                result=info.isConnected();
                break;
            }
        }
        return result;
    }



    /**
     * Maps a TelephonyManager network-type constant to a readable label; NETWORK_TYPE_UNKNOWN and
     * any unlisted value give "unknown".
     */
    public static String getNetTypeName(int pNetType){
        String s;
        switch (pNetType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                s =  "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                s =  "CDMA: Either IS95A or IS95B";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                s =  "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                s =  "EVDO revision 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                s =  "EVDO revision A";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                s =  "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                s =  "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                s =  "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                s =  "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                s =  "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                s = "eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                s = "EVDO revision B";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                s = "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                s = "iDen";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                s = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                s = "unknown";
        }
        return s;
    }



    /**
     * 获得本地局域网IP地址
     */
    public static String getIPAddress(){
        try {
            // Returns the first non-loopback address found across all interfaces in enumeration
            // order, which may be IPv4 or IPv6. It returns IP_DEFAULT when there is none or a
            // SocketException occurs.
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {}
        return IP_DEFAULT;
    }


    /**
     *   获取网络连接类型：wifi | mobile
     * @param mContext
     * @return
     */
    public static String getConnTypeName(Context mContext) {
        ConnectivityManager connectivityManager =   (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns the platform's type name, such as "WIFI" or "MOBILE", or NET_TYPE_NO_NETWORK
        // when no network is active.
        return  networkInfo==null?NET_TYPE_NO_NETWORK:networkInfo.getTypeName();
    }

}
