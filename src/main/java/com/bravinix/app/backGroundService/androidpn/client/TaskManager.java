package com.bravinix.app.backGroundService.androidpn.client;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thread pools for outgoing IM work. Chat tasks (sending messages) run one after another on a
 * single thread, so messages leave in the order they were written. Resource tasks (uploading
 * pictures and voice before their message is sent) run beside each other on a small pool.
 */
public class TaskManager {

	/**
	 * Uploads that may run at the same time.
	 */
	private static final int RESOURCE_THREADS = 3;

	private static TaskManager taskManager;

	private ExecutorService chatExecutor;
	private ExecutorService resourceExecutor;

	private TaskManager() {
		chatExecutor = Executors.newSingleThreadExecutor();
		resourceExecutor = Executors.newFixedThreadPool(RESOURCE_THREADS);
	}

	/**
	 * One manager serves the whole process; the context is not kept.
	 */
	public static synchronized TaskManager getInstance(Context context) {
		if (taskManager == null) {
			taskManager = new TaskManager();
		}
		return taskManager;
	}

	/**
	 * Queues a chat task behind the ones already queued.
	 */
	public synchronized void addChatTask(Runnable task) {
		// A shut-down pool rejects tasks, so a fresh one takes its place.
		if (chatExecutor.isShutdown() || chatExecutor.isTerminated()) {
			chatExecutor = Executors.newSingleThreadExecutor();
		}
		chatExecutor.submit(task);
	}

	/**
	 * Runs an upload task on the resource pool.
	 */
	public synchronized void addResourceTask(Runnable task) {
		if (resourceExecutor.isShutdown() || resourceExecutor.isTerminated()) {
			resourceExecutor = Executors.newFixedThreadPool(RESOURCE_THREADS);
		}
		resourceExecutor.submit(task);
	}
}
