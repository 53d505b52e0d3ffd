/*
 * Stand-in for xUtils 2.x com.lidroid.xutils.http.HttpHandler: one running HTTP download. It runs
 * on its own thread, reports to its RequestCallBack on the main thread and can be cancelled.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> {

	private static final int TIMEOUT = 15 * 1000;
	private static final int BUFFER = 8 * 1024;
	/** Least time between two onLoading calls, milliseconds. */
	private static final long LOADING_INTERVAL = 300;

	private final String url;
	private final String target;
	private final boolean autoResume;
	private final boolean autoRename;
	private final RequestCallBack<T> callBack;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled = false;

	public HttpHandler(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<T> callBack) {
		this.url = url;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.callBack = callBack;
	}

	/**
	 * Starts the download on a new thread.
	 */
	public void start() {
		post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onStart();
				}
			}
		});
		// Each download gets a new thread of its own, whereas xUtils runs its HttpHandler tasks on
		// a shared executor.
		new Thread("HttpHandler " + url) {
			@Override
			public void run() {
				download();
			}
		}.start();
	}

	/**
	 * Stops the download; the callback gets onCancelled instead of a result.
	 */
	public void cancel() {
		// Only sets a flag, which is read between body reads and again before onSuccess, so a
		// connect or read already under way runs on until it ends or hits its timeout, and a
		// failure there still reports onFailure; xUtils's cancel also aborts the request.
		cancelled = true;
	}

	@SuppressWarnings("unchecked")
	private void download() {
		File file = new File(target);
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			long existing = autoResume && file.exists() ? file.length() : 0;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (existing > 0) {
				conn.setRequestProperty("Range", "bytes=" + existing + "-");
			}
			int status = conn.getResponseCode();
			if (status == 416 && existing > 0) {
				// the file is already complete
				finishSuccess((T) file, status);
				return;
			}
			if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
				throw new HttpException(status, conn.getResponseMessage());
			}
			boolean append = status == HttpURLConnection.HTTP_PARTIAL;
			long done = append ? existing : 0;
			long total = conn.getContentLength() < 0 ? -1 : done + conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(file, append);
			byte[] buffer = new byte[BUFFER];
			long lastReport = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				if (cancelled) {
					post(new Runnable() {
						@Override
						public void run() {
							if (callBack != null) {
								callBack.onCancelled();
							}
						}
					});
					return;
				}
				out.write(buffer, 0, n);
				done += n;
				long now = System.currentTimeMillis();
				if (now - lastReport >= LOADING_INTERVAL) {
					lastReport = now;
					final long fTotal = total;
					final long fDone = done;
					post(new Runnable() {
						@Override
						public void run() {
							if (callBack != null) {
								callBack.onLoading(fTotal, fDone, false);
							}
						}
					});
				}
			}
			out.flush();
			out.close();
			out = null;
			File result = file;
			if (autoRename) {
				String name = fileNameFromDisposition(conn.getHeaderField("Content-Disposition"));
				if (name != null) {
					File renamed = new File(file.getParentFile(), name);
					if (file.renameTo(renamed)) {
						result = renamed;
					}
				}
			}
			finishSuccess((T) result, status);
		} catch (final HttpException e) {
			finishFailure(e, e.getMessage());
		} catch (final IOException e) {
			finishFailure(new HttpException(e), e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void finishSuccess(final T result, final int status) {
		post(new Runnable() {
			@Override
			public void run() {
				if (cancelled) {
					if (callBack != null) {
						callBack.onCancelled();
					}
				} else if (callBack != null) {
					callBack.onSuccess(new ResponseInfo<T>(result, status));
				}
			}
		});
	}

	private void finishFailure(final HttpException error, final String msg) {
		post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onFailure(error, msg);
				}
			}
		});
	}

	private void post(Runnable runnable) {
		mainHandler.post(runnable);
	}

	private static String fileNameFromDisposition(String disposition) {
		if (disposition == null) {
			return null;
		}
		int i = disposition.indexOf("filename=");
		if (i < 0) {
			return null;
		}
		String name = disposition.substring(i + "filename=".length()).trim();
		int semicolon = name.indexOf(';');
		if (semicolon >= 0) {
			name = name.substring(0, semicolon);
		}
		name = name.replace("\"", "").trim();
		return name.length() == 0 || name.contains("/") ? null : name;
	}
}
