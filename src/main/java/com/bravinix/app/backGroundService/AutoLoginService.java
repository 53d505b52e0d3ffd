package com.bravinix.app.backGroundService;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * Legacy sign-in to the chat server with the saved account. Each start runs LoginRunnable on its
 * own thread; LoginRunnable reports every finished attempt with message 2. A failed attempt is
 * tried again up to MAX_ATTEMPTS times, after which (or once signed in) the service stops.
 */
public class AutoLoginService extends Service {

	static final int MAX_ATTEMPTS = 3;

	private SharedPreferences preferences;
	private SharedPreferences userPreferences;
	private volatile boolean loggedIn;
	private int counter;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				if (loggedIn || getCounter() >= MAX_ATTEMPTS) {
					stopSelf();
				} else {
					login();
				}
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		preferences = getSharedPreferences("login_info", MODE_PRIVATE);
		userPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
		loggedIn = false;
		synchronized (this) {
			counter = 0;
		}
		login();
		return START_NOT_STICKY;
	}

	private void login() {
		new Thread(new LoginRunnable(this)).start();
	}

	/**
	 * The saved account preferences ("login_info").
	 */
	SharedPreferences getPreferences() {
		return preferences;
	}

	/**
	 * DES-encrypted user id, "" when none is saved.
	 */
	String getEncryptedUserId() {
		return preferences.getString("userId", "");
	}

	/**
	 * DES-encrypted password, "" when none is saved.
	 */
	String getEncryptedPassword() {
		return preferences.getString("userPassWord", "");
	}

	/**
	 * The chat account name: the user's IM id.
	 */
	String getLoginName() {
		return userPreferences.getString("id", "");
	}

	String getPid() {
		return userPreferences.getString("pid", "");
	}

	void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	synchronized void incrementCounter(int step) {
		counter += step;
	}

	private synchronized int getCounter() {
		return counter;
	}

	Handler getHandler() {
		return handler;
	}
}
