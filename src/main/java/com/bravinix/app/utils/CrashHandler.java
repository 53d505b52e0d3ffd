package com.bravinix.app.utils;

import android.content.Context;
import android.os.Build;

import com.bravinix.app.data.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Uncaught-exception handler that writes the crash (app version, device, stack trace) to a .log
 * file in Constants.CRASH_LOG_PATH_IN_SDCARD and then hands the exception on to the handler that
 * was installed before, so the process still ends the normal way. WelcomeActivity uploads these
 * files at the next start.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;

	private Context mContext;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * Installs this handler once; later calls only update the context.
	 */
	public void setCustomCrashHanler(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			saveCrashInfo(thread, ex);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * @return the written file, or null when it could not be written
	 */
	File saveCrashInfo(Thread thread, Throwable ex) {
		StringBuilder sb = new StringBuilder();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		sb.append("time=").append(time).append('\n');
		if (mContext != null) {
			sb.append("versionName=").append(ApkInformation.getVerName(mContext)).append('\n');
			sb.append("versionCode=").append(ApkInformation.getVerCode(mContext)).append('\n');
		}
		sb.append("model=").append(Build.MODEL).append('\n');
		sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
		sb.append("thread=").append(thread == null ? "" : thread.getName()).append('\n');
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		printWriter.close();
		sb.append(writer.toString());

		File dir = new File(Constants.CRASH_LOG_PATH_IN_SDCARD);
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date())
				+ "-" + System.currentTimeMillis() % 1000 + ".log";
		File file = new File(dir, name);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(sb.toString().getBytes("UTF-8"));
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
