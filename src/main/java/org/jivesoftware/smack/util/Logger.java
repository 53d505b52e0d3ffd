/*
 * Writes log lines to the Android log and, through a background writer, appends them to a per-day
 * text file under external storage, but only while the static isOpen flag is true. The Logger
 * instance, its current name and the LogerInner queue all live in static fields. So getInstance
 * with a different name replaces the shared instance and its writer. Each output call prefixes a
 * line with a name and hands it to LogerInner.submitMsg, which queues it and starts a writer
 * thread when none is running. Static helpers also report network availability, Wi-Fi state, radio
 * type names, the device IP and the connection type name.
 */
package org.jivesoftware.smack.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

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

/**
 * SmackLog
 * 
 */
public class Logger {

	/**
	 * Returned by getIPAddress when no non-loopback address is found or enumeration throws
	 * SocketException.
	 */
	public static final String IP_DEFAULT = "0.0.0.0";
	public static final String NET_TYPE_MOBILE = "MOBILE";
	public static final String NET_TYPE_WIFI = "WIFI";
	/**
	 * Returned by getConnTypeName when there is no active network.
	 */
	public static final String NET_TYPE_NO_NETWORK = "no_network";

	/**
	 * Master switch checked first by every output and printCurrentMemory method; while false,
	 * nothing reaches the Android log or the file.
	 */
	public static boolean isOpen = false;

	/**
	 * Goes through the static logger field, so getInstance must have run first; the lock here is
	 * the class, not the instance that output locks.
	 */
	public synchronized static void print(String log) {
		if (isOpen) {
			logger.output(log);
		}
	}

	public synchronized static void print(String log, Exception e) {
		if (isOpen) {
			logger.output(log, e);
		}
	}

	private static Logger logger;
	private static LogerInner logerInner;
	/**
	 * Compared by both getInstance methods; a name change forces a new Logger and with it a new
	 * LogerInner.
	 */
	private static String logerName = "";

	private Logger(String loggerName) {
		logerName = loggerName;
		logerInner = new LogerInner(logerName);
	}

	public static Logger getInstance() {
		// Rebuilds when getInstance(String) switched the shared name: after getInstance("Chat"),
		// this call makes a new Logger named Logger, and the Chat writer's queue receives no more
		// lines.
		if (logger == null || !logerName.equals("Logger")) {
			logerName = "Logger";
			logger = new Logger(logerName);
		}
		return logger;
	}

	public static Logger getInstance(String loggerName) {
		if (logger == null || !logerName.equals(loggerName)) {
			logerName = loggerName;
			logger = new Logger(logerName);
		}
		return logger;
	}

	public synchronized void output(String log) {
		if (!isOpen) {
			return;
		}
		Log.i(logerName, log);
		// The file line carries the name as its prefix; the writer thread adds the timestamp.
		logerInner.submitMsg(logerName + " " + log);
	}

	/**
	 * The parameter shadows the static name: it sets the Log tag and the line prefix, but the file
	 * is still the one the current writer was built for.
	 */
	public synchronized void output(String logerName, String log) {
		if (!isOpen) {
			return;
		}
		Log.i(logerName, log);
		logerInner.submitMsg(logerName + " " + log);
	}

	public synchronized void output(String log, Exception e) {
		if (!isOpen) {
			return;
		}
		Log.i(logerName, log, e);
		// Builds one multi-line entry: name and message, then exception class and localized
		// message, then one tab-indented "at" line per stack frame, so the whole trace is queued
		// as a single item.
		StringBuffer buf = new StringBuffer();
		buf.append(logerName).append(" : ").append(log).append("\n");
		buf.append(e.getClass()).append(" : ").append(e.getLocalizedMessage()).append("\n");
		StackTraceElement[] stack = e.getStackTrace();
		for (StackTraceElement trace : stack) {
			buf.append("\t at ").append(trace.toString()).append("\n");
		}
		logerInner.submitMsg(buf.toString());
	}

	public synchronized void output(String logerName, String log, Exception e) {
		if (!isOpen) {
			return;
		}
		// Same layout as above, with the given name as tag and first-line prefix.
		Log.i(logerName, log, e);
		StringBuffer buf = new StringBuffer();
		buf.append(logerName).append(" : ").append(log).append("\n");
		buf.append(e.getClass()).append(" : ").append(e.getLocalizedMessage()).append("\n");
		StackTraceElement[] stack = e.getStackTrace();
		for (StackTraceElement trace : stack) {
			buf.append("\t at ").append(trace.toString()).append("\n");
		}
		logerInner.submitMsg(buf.toString());
	}

	/**
	 * 打印当前内存信息(best used by while)
	 */
	public void printCurrentMemory() {
		if (!isOpen) {
			return;
		}
		StringBuilder logs = new StringBuilder();
		// Runtime figures are bytes and integer division truncates, so 1,050,000 free bytes
		// reports 1025 kb.
		long bytesPerKb = 1024;
		long freeKb = Runtime.getRuntime().freeMemory() / bytesPerKb;
		long totalKb = Runtime.getRuntime().totalMemory() / bytesPerKb;
		long maxKb = Runtime.getRuntime().maxMemory() / bytesPerKb;
		logs.append("\t[Memory_free]: ").append(freeKb).append(" kb");
		logs.append("\t[Memory_total]: ").append(totalKb).append(" kb");
		logs.append("\t[Memory_max]: ").append(maxKb).append(" kb");
		Log.i(logerName, logs.toString());
		logerInner.submitMsg(logerName + " " + logs.toString());
	}

	/**
	 * 打印当前内存信息(best used by while)
	 * @param loggerName
	 */
	public void printCurrentMemory(String loggerName) {
		if (!isOpen) {
			return;
		}
		StringBuilder logs = new StringBuilder();
		long bytesPerKb = 1024;
		long freeKb = Runtime.getRuntime().freeMemory() / bytesPerKb;
		long totalKb = Runtime.getRuntime().totalMemory() / bytesPerKb;
		long maxKb = Runtime.getRuntime().maxMemory() / bytesPerKb;
		logs.append("\t[Memory_free]: ").append(freeKb).append(" kb");
		logs.append("\t[Memory_total]: ").append(totalKb).append(" kb");
		logs.append("\t[Memory_max]: ").append(maxKb).append(" kb");
		// Uses the given name for the tag and prefix instead of the shared name.
		Log.i(loggerName, logs.toString());
		logerInner.submitMsg(loggerName + " " + logs.toString());
	}

	/**
	 * 检查是否有可用的网络
	 * @param mContext
	 * @return
	 */
	public static boolean isConnectInternet(Context mContext) {
		boolean netState = false;
		ConnectivityManager conManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives false; otherwise the result is isAvailable, not isConnected.
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			netState = networkInfo.isAvailable();
		}
		return netState;
	}

	/**
	 * 检查WIFI网络是否处于可用状态
	 * @param mContext
	 * @return
	 */
	public static boolean isConnectWifi(Context mContext) {
		ConnectivityManager mConnectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		boolean isConnect = false;
		// -1 matches no type, so a null info never reaches the isConnected call below.
		int netType = -1;
		if (info != null) {
			netType = info.getType();
		}
		if (ConnectivityManager.TYPE_WIFI == netType) {
			isConnect = info.isConnected();
		} else {
			isConnect = false;
		}
		return isConnect;
	}

	/**
	 * 	获取当前手机数据业务网络类型名称
	 */
	public static String getNetTypeName(int pNetType) {  
		// Any value without a case, including newer radio types, falls through to the final
		// unknown return.
		switch (pNetType) {  
			case TelephonyManager.NETWORK_TYPE_1xRTT:  
				return "1xRTT";  
			case TelephonyManager.NETWORK_TYPE_CDMA:  
				return "CDMA: Either IS95A or IS95B";  
			case TelephonyManager.NETWORK_TYPE_EDGE:  
				return "EDGE";  
			case TelephonyManager.NETWORK_TYPE_EVDO_0:  
				return "EVDO revision 0";  
			case TelephonyManager.NETWORK_TYPE_EVDO_A:  
				return "EVDO revision A";  
			case TelephonyManager.NETWORK_TYPE_EVDO_B:  
				return "EVDO revision B";  
			case TelephonyManager.NETWORK_TYPE_GPRS:  
				return "GPRS";  
			case TelephonyManager.NETWORK_TYPE_HSDPA:  
				return "HSDPA";  
			case TelephonyManager.NETWORK_TYPE_HSPAP:   
				return "HSPA+";  
			case TelephonyManager.NETWORK_TYPE_HSUPA:  
				return "HSUPA";  
			case TelephonyManager.NETWORK_TYPE_UMTS:  
				return "UMTS";  
			case TelephonyManager.NETWORK_TYPE_EHRPD:  
				return "eHRPD";  
			case TelephonyManager.NETWORK_TYPE_HSPA:  
				return "HSPA";  
			case TelephonyManager.NETWORK_TYPE_IDEN:  
				return "iDen";  
			case TelephonyManager.NETWORK_TYPE_LTE:  
				return "LTE";  
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:  
				return "unknown";  
		}  
		return "unknown";  
	} 

	/**
	 * 获取本机第一个非回环IP地址
	 * @return
	 */
	public static String getIPAddress() {
		String ipAddr = IP_DEFAULT;
		try {
			// Returns the first non-loopback address in the order the platform enumerates
			// interfaces and their addresses, which may be an IPv6 address.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						ipAddr = inetAddress.getHostAddress();
						return ipAddr;
					}
				}
			}
		} catch (SocketException ex) {

		}
		// Reached when no non-loopback address exists or a SocketException was swallowed above,
		// giving IP_DEFAULT.
		return ipAddr;

	}

	/**
	 * 获取网络连接的名称
	 * @param mContext
	 * @return
	 */
	public static String getConnTypeName(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return NET_TYPE_NO_NETWORK;
		} else {
			return networkInfo.getTypeName();
		}
	}

	/**
	 * A queue plus an on-demand writer thread: submitMsg adds lines, and run opens the day's file,
	 * drains the list, closes the file and exits. runFlag marks a writer as running, so submitMsg
	 * starts a new thread only when none is marked.
	 */
	class LogerInner implements Runnable {

		private String logerName = "Logger";
		private List<String> printOutList = new ArrayList<String>();
		private FileOutputStream fos = null;
		private PrintStream print = null;
		/**
		 * Formats the timestamp of each file line in printToFile.
		 */
		private DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		private boolean runFlag = false;
		/**
		 * Day of year of the open file, -1 before the first initPrint; printToFile compares it to
		 * reopen on a new day.
		 */
		private int currDay = -1;

		public LogerInner() {

		}

		public LogerInner(String loggerName) {
			this.logerName = loggerName;
		}

		private void initPrint() {
			String path = null;
			Calendar date = Calendar.getInstance();
			currDay = date.get(Calendar.DAY_OF_YEAR);
			DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd");
			// The name is the date as yyyy-MM-dd, then the logger name, then .txt, so each name
			// and day gets its own file.
			String fileName = new String(dfm.format(date.getTime()) + logerName + ".txt");
			try {
				if (print != null) {
					close();
				}
				// Files go in an asmack folder at the external storage root; mkdir creates only
				// that last level.
				path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/asmack";
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdir();
				}
				// Append mode keeps earlier lines when a writer reopens the same day's file, and
				// the PrintStream flushes on each println.
				fos = new FileOutputStream((path + "/" + fileName), true);
				print = new PrintStream(fos, true);
			} catch (Exception e) {
				// On failure print stays null, so printToFile drops lines until a later initPrint
				// succeeds.
				if(isOpen) {
					Log.e("Logger", "[LogerInner] " + "未能打开文件:" + path + " 文件名：" + fileName + " 异常描述:" + e.getLocalizedMessage());	
				}
				if (print != null) {
					close();
				}
			}
		}

		private void close() {
			if (print != null) {
				// Flushing before closing so buffered lines reach the file.
				print.flush();
				print.close();
			}
			// print is cleared unconditionally, so printToFile stops writing; fos is cleared only
			// after its close succeeds.
			print = null;
			try {
				if (fos != null) {
					fos.close();
				}
				fos = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		protected synchronized void submitMsg(String log) {
			synchronized (printOutList) {
				// A thread is started only when the list is empty and no writer is marked running;
				// otherwise the line just joins the queue for the running writer.
				if (printOutList != null && printOutList.isEmpty() && !runFlag) {
					printOutList.add(log);
					runFlag = true;
					new Thread(this).start();
				} else {
					printOutList.add(log);
				}
			}
		}

		@Override
		public void run() {
			try {
				// Each writer run opens the file afresh and closes it once the queue is empty, so
				// no file stays open while idle.
				initPrint();
				while (!printOutList.isEmpty()) {
					runMethod();
				}
				close();
				// Checked again under the list lock: a line added after the drain loop ended but
				// before runFlag was cleared would otherwise stay queued with no writer.
				synchronized (printOutList) {
					runFlag = false;
					if (!printOutList.isEmpty()) {
						runFlag = true;
						new Thread(this).start();
					}
				}
			} catch (Exception e) {
				Log.e("Logger", "[LogerInner] < warn > thread error : " + e.getLocalizedMessage());
				// After an error, a replacement thread is started while runFlag is still set, so
				// the queue keeps draining.
				if (runFlag) {
					Log.e("Logger", "[LogerInner] " + "线程强制中断 " + e.getLocalizedMessage());
					new Thread(this).start();
				}
			}
		}

		private void runMethod() throws Exception {
			String line = null;
			synchronized (printOutList) {
				// Only the removal holds the lock; the file write runs outside it, so submitMsg
				// callers do not wait on disk I/O.
				line = printOutList.remove(0);
			}
			if (line != null) {
				printToFile(line);
			}

		}

		private void printToFile(String line) {
			Calendar date = Calendar.getInstance();
			int day = date.get(Calendar.DAY_OF_YEAR);
			// A change of day of year makes initPrint close the current file and open the new
			// day's file before writing.
			if (day != currDay) {
				initPrint();
			}
			if (print != null) {
				// Each line is prefixed with >>> and a millisecond timestamp.
				print.println(">>> " + format.format(date.getTime()) + " -- " + line);
				print.flush();
			}
		}

	}


}
