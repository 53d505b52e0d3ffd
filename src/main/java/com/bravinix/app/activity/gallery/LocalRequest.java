/*
 * A single shared queue that decodes local images on a two-thread pool and hands each result to
 * its Request's Response on the main thread. A generation counter ties each task to the last
 * stop() before it was queued. A task from an older generation returns before decoding, and a
 * result reaching the main thread after stop() is recycled instead of delivered. Each delivered
 * bitmap is a separate copy, so the receiver can recycle it without touching the cached one.
 */
package com.bravinix.app.activity.gallery;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.bravinix.app.utils.setting.DefaultBitmap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载队列（单例）：在两个后台线程上执行 Request，结果回到主线程。stop() 丢弃排队中的请求，
 * 之后到达的旧结果也不再回调；之后加入的请求照常执行。
 */
public class LocalRequest {

	private static final int THREADS = 2;
	/** 加载失败时交给 fail(Bitmap) 的占位图（DefaultBitmap 的出错图） */
	private static final int ERROR_BITMAP = 13;

	private static LocalRequest instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private ExecutorService executor;
	private int generation;

	private LocalRequest() {
	}

	public static synchronized LocalRequest getInstance() {
		if (instance == null)
			instance = new LocalRequest();
		return instance;
	}

	public synchronized void addRequest(final Request request) {
		if (request == null)
			return;
		// The pool is created on first use, and again after stop() has dropped the old one.
		if (executor == null)
			executor = Executors.newFixedThreadPool(THREADS);
		// Captured now, and checked both before decoding and again on delivery.
		final int gen = generation;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (!isCurrent(gen))
					return;
				Bitmap bitmap;
				try {
					bitmap = request.load();
				} catch (Throwable t) {
					bitmap = null;
				}
				Bitmap copy = null;
				if (bitmap != null && !bitmap.isRecycled()) {
					// A null config falls back to ARGB_8888. If the copy comes back null, the
					// request is reported as failed.
					copy = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
				}
				deliver(request, gen, copy);
			}
		});
	}

	private void deliver(final Request request, final int gen, final Bitmap copy) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!isCurrent(gen)) {
					// Stale copies belong to no one else, so recycling them frees memory without
					// affecting the cache.
					if (copy != null)
						copy.recycle();
					return;
				}
				Request.Response response = request.getResponse();
				if (response == null)
					return;
				if (copy != null) {
					response.success();
					response.success(copy);
				} else {
					response.fail();
					response.fail(DefaultBitmap.getBitmap(ERROR_BITMAP));
				}
			}
		});
	}

	private synchronized boolean isCurrent(int gen) {
		return gen == generation;
	}

	public synchronized void stop() {
		generation++;
		if (executor != null) {
			// a decode under way is left to finish (its result is dropped), not interrupted
			executor.shutdown();
			executor = null;
		}
	}
}
