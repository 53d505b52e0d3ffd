/*
 * Keeps an XMPP push/pull connection running in the background and restarts itself when destroyed.
 * onCreate settles a device id, falling back to a persisted random emulator id, forces the Wi-Fi
 * sleep policy to never and creates a fresh single-thread executor. Each onStartCommand, only
 * while isLanding() holds, either submits a PullPushTask or, when already connected in the same
 * mode, asks the server for user status through ConnListener, which resubmits the task on status
 * 2. CONNECTED, preTime and executorConnectService are static, so they outlive a single service
 * instance, and shouldSyncNet limits network syncs to one per ten minutes.
 */
package com.bravinix.app.backGroundService.androidpn.client;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bravinix.app.activity.R;
import com.bravinix.app.backGroundService.androidpn.model.UserStatus;
import com.bravinix.app.backGroundService.androidpn.task.PullPushTask;
import com.bravinix.app.backGroundService.androidpn.utils.Logger;
import com.bravinix.app.backGroundService.androidpn.utils.XmppTool;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.im.common.ImNet;
import com.bravinix.app.im.common.ReceiverRegister;
import com.bravinix.app.net.ImuResponse;
import com.bravinix.app.utils.ImuLog;
import com.bravinix.app.utils.PreferencesHelper;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XmppService extends Service {

	private static final String LOGTAG = LogUtil.makeLogTag(XmppService.class);

	/**
	 * Action string that getIntent() uses to build an implicit intent for this service.
	 */
	public static final String SERVICE_NAME = "org.androidpn.client.XmppService";
	
	
	
	/**
	 * Static so it survives service recreation; it is set true when a connection task is
	 * submitted, and nothing in this class sets it back to false.
	 */
	public static boolean CONNECTED =false;
	
	// Binder given to clients
	private final IBinder binder = new MyBinder();
	
	/**
	 * The "global_setting" store that holds DEVICE_ID and EMULATOR_DEVICE_ID;
	 * getSharedPreferences() exposes it.
	 */
	private SharedPreferences sharedPrefs;

	private String deviceId;

	private TelephonyManager telephonyManager;

	private Context mContext;
	
	
	public static final int MODE_MIX = 0;
	public static final int MODE_PUSH = 1;
	public static final int MODE_PULL = 2;
	
	/**
	 * -1 means no mode came with a start intent; getMode() maps it to MODE_PUSH.
	 */
	private int mode = -1;
	private String from = "";
	
	/**
	 * Time in milliseconds when the last sync window was claimed; starting at 0 lets the first
	 * shouldSyncNet() call pass.
	 */
	public static long preTime = 0;
	
	private PreferencesHelper loginPreferencesHelper,userPreferencesHelper;
	private String imId;
	
	private String maxMsgTime;

	/**
	 * Single-threaded, so queued PullPushTasks run one after another, never in parallel.
	 */
	public static ExecutorService executorConnectService;

	@Override
	public void onCreate() {
		Log.d(LOGTAG, "onCreate()...");

		mContext = getApplicationContext();

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		sharedPrefs = getSharedPreferences("global_setting", Context.MODE_PRIVATE);

		deviceId = telephonyManager.getDeviceId();
		// The raw telephony id is stored before it is checked, so DEVICE_ID may hold null or an
		// all-zero value.
		final SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString("DEVICE_ID", deviceId);
		editor.commit();
		// Null, blank or all-zero ids count as missing, and the emulator id is used instead.
		if (deviceId == null || deviceId.trim().length() == 0
				|| deviceId.matches("0+")) {
			// Reusing the persisted emulator id keeps the id stable across service restarts.
			if (sharedPrefs.contains("EMULATOR_DEVICE_ID")) {
				deviceId = (sharedPrefs.getString("EMULATOR_DEVICE_ID", ""));
			} else {
				deviceId = ("EMU" + (new Random(System.currentTimeMillis())).nextLong());
				editor.putString("EMULATOR_DEVICE_ID",
						deviceId);
				editor.commit();
			}
		}
		Log.d(LOGTAG, "deviceId=" + deviceId);
		
		setWifiDormancy();
		
		// An executor left by an earlier instance is shut down: tasks already queued there still
		// finish, but it accepts no new ones.
		if (executorConnectService != null) {
			executorConnectService.shutdown();
		}
		executorConnectService = Executors.newSingleThreadExecutor();
		
		//调试服务容易忽略，所以记录onCreate
		Logger.getInstance().output(
				"\n\tthis:XmppService:onCreate"
				+ "" + "\n\tisConnect:" + XmppTool.isConnected()
				+ "\n\tisAuthenticated:" + XmppTool.isAuthenticated()
				+"\n\tisConnectInternet:" + Logger.isConnectInternet(mContext)
				);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Helpers are rebuilt on every start so that imId reflects the user id currently stored.
		loginPreferencesHelper = new PreferencesHelper(mContext, "login_info");
		userPreferencesHelper = new PreferencesHelper(mContext, "user_info");

		loginPreferencesHelper.getString("sid","");
		imId = userPreferencesHelper.getString("id", "");
		
		
		if(com.bravinix.app.data.Service.getInstance().isLanding()){
			
			// A null intent keeps the mode and from values of the previous start.
			if(intent!=null) {
				this.mode = intent.getIntExtra("mode", -1);
				this.from = intent.getStringExtra("from");
			}

			Logger.getInstance().output(
					"\n\n\n\tthis:XmppService:onStartCommand"
					+ "" + "\n\tfrom:" + from
					+"\n\tmode:"+mode
					+"\n\trunInPush:"+PullPushTask.runInPush
					);

			//CONNECTED表示是否已连接过XMPP，模式未变时只查询用户状态，否则重新提交连接任务
			boolean syncNet = shouldSyncNet();
			// The sync window is claimed before this branch, so it is used up even when the else
			// branch runs.
			if (CONNECTED && mode==PullPushTask.mode) {
				if(syncNet){
					// Status errors are only printed; ConnListener decides whether to reconnect.
					ImNet.queryUserStatus(imId, new ConnListener(mContext), new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
						}
					});
				} 
			}
			else {
				// Set before submitting, so a repeat start in the same mode takes the status-query
				// path instead.
				CONNECTED = true;
				    // Replacing a shut-down executor avoids a RejectedExecutionException from
				    // submit().
				    if(executorConnectService.isShutdown() || executorConnectService.isTerminated()){
	            		executorConnectService = Executors.newSingleThreadExecutor();
	            	}
				    executorConnectService.submit(new PullPushTask(mContext, getMode()));
			}
			
			// The ten-minute window is claimed once above, so the status query and the mark share
			// it.
			if(syncNet){
				ImNet.getInstance(XmppService.this).commitMark();
				// The offline-message fetch runs on its own thread after a ten-second wait so
				// onStartCommand is not blocked; an interrupt is only printed and the fetch still
				// runs.
				new Thread(new Runnable() {
	                @Override
	                public void run() {
	                    try {
	                        Thread.sleep(10*1000);
	                    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                    }
	                	ImNet.getInstance(mContext).fetchOffLineMessage(imId);
	            		
	                }
	            }).start();

			}
		}
		
		return super.onStartCommand(intent, START_FLAG_REDELIVERY, startId);
	}

	/**
	 * Returns true at most once per 600000 ms (ten minutes) and claims that window by updating
	 * preTime; with preTime 0 the first call passes, and a call 300000 ms later returns false.
	 * When isLanding() is false it returns false and leaves preTime alone. Each true result
	 * consumes the window, so callers must call it once per decision.
	 */
	boolean shouldSyncNet() {
		boolean shouldSyncNet = false;
		if(com.bravinix.app.data.Service.getInstance().isLanding()){
			long currentTime = System.currentTimeMillis();
			long timeDiff = currentTime - preTime;
			if(timeDiff > 600000L) {
				preTime = currentTime;
				shouldSyncNet = true;
			}
		}
		return shouldSyncNet;
	}
	
	/**
	 * Releases the wake lock, restores the saved Wi-Fi policy, unregisters receivers and
	 * disconnects, then starts the service again; the restart runs onCreate, which forces the
	 * policy to never once more.
	 */
	@Override
	public void onDestroy() {
		
		setPowerLock(false);
		restoreWifiDormancy();
		
		
		stop();

		Intent restartIntent = new Intent();
		restartIntent.setClass(this, XmppService.class); // 销毁时重新启动Service

		this.startService(restartIntent);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		
		ImuLog.d(LOGTAG, "onBind()...");
		
		return binder;
		
	}
	
	@Override
	public void onRebind(Intent intent) {
		
		ImuLog.d(LOGTAG, "onRebind()...");
		
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		
		ImuLog.d(LOGTAG, "onUnbind()...");
		
		// true: onRebind(Intent) is called when new clients bind to the service
		return true; 
		
	}
	
	public static Intent getIntent() {
		return new Intent(XmppService.SERVICE_NAME);
	}
	
	public SharedPreferences getSharedPreferences() {
		return sharedPrefs;
	}
	
	public String getImDeviceId() {
		return deviceId;
	}
	
	/**
	 * Falls back to MODE_PUSH while no mode has arrived.
	 */
	public int getMode(){
		return this.mode != -1 ? this.mode : MODE_PUSH;
	}

    /**
     * Only held between setPowerLock(true) and setPowerLock(false).
     */
    PowerManager.WakeLock wakeLock;
    /**
     * true creates and acquires a new partial wake lock named "XmppServiceLock"; false releases
     * the lock last stored in wakeLock, if any.
     */
    public void setPowerLock(final Boolean flag) {
        if (flag) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "XmppServiceLock");
            wakeLock.acquire();
        } else {
            if (wakeLock != null)
                wakeLock.release();
        }
    }

    /**
     * Saves the current sleep policy under resource-named preference keys, then switches the
     * policy to never only if it is not already never.
     */
    private void setWifiDormancy() {
    	int value = Settings.System.getInt(getContentResolver(),  
    			Settings.Global.WIFI_SLEEP_POLICY,  
    			Settings.Global.WIFI_SLEEP_POLICY_DEFAULT);// 获取当前wifi dormancy的值  
    	 
    	SharedPreferences spp = getSharedPreferences(getString(R.string.wifi_sleep_policy), MODE_PRIVATE);  
    	SharedPreferences.Editor editor = spp.edit();  
    	 
    	editor.putInt(getString(R.string.wifi_sleep_policy_default), value); // 保存wifi dormancy的初始值  
    	editor.commit();
    	
    	//尚未设为永不休眠时才修改
    	if (Settings.Global.WIFI_SLEEP_POLICY_NEVER!=value) {  
    		Settings.System.putInt(getContentResolver(), 
    				Settings.Global. WIFI_SLEEP_POLICY,
    				Settings.Global.WIFI_SLEEP_POLICY_NEVER);
    	}
    	 
    }
    
	/**
	 * Writes the saved policy back, using WIFI_SLEEP_POLICY_DEFAULT when nothing was saved.
	 */
	private void restoreWifiDormancy() {
		SharedPreferences spp = getSharedPreferences(getString(R.string.wifi_sleep_policy), MODE_PRIVATE);

		int value = spp.getInt(getString(R.string.wifi_sleep_policy_default), Settings.Global.WIFI_SLEEP_POLICY_DEFAULT);
				Settings.System.putInt(getContentResolver(), 
						Settings.Global.WIFI_SLEEP_POLICY,
						value);
	}
    

	/**
	 * Receivers are unregistered before the disconnect.
	 */
	private void stop() {
		Log.d(LOGTAG, "stop()...");

		// 取消BroadcastReceiver注册
		ReceiverRegister.getInstance(mContext).unRegist();

		// 与服务端断开连接
		XmppTool.disconnect(mContext);
	}

	/**
	 * getService() is package-private, so only bound clients in this package can reach the service
	 * instance.
	 */
	public class MyBinder extends Binder {
		XmppService getService() {
			return XmppService.this;
		}
	}
	
	/**
	 * Handles the user-status query: a conn value of 2 resubmits a PullPushTask in the current
	 * mode, and reallyConnect records whether the existing connection was kept.
	 */
	class ConnListener extends ImuResponse<UserStatus> {

		ConnListener(Context context) {
			super(context);
		}

		@Override
		public void onImuResponseSuccess(UserStatus response) {
			boolean reallyConnect = true;

			// 状态为2时重新提交连接任务
			if (response.getConn()==2) {
		
                if(executorConnectService.isShutdown() || executorConnectService.isTerminated()){
            		executorConnectService = Executors.newSingleThreadExecutor();
            	}
                executorConnectService.submit(new PullPushTask(mContext, XmppService.this.getMode()));

				reallyConnect = false;
			} 
			
			Logger.getInstance().output(
					"\n\tthis:XmppService:onStartCommand"
					+ "" + "\n\tisConnect:" + XmppTool.isConnected()
					+ "\n\tisAuthenticated:" + XmppTool.isAuthenticated()
					+"\n\tisConnectInternet:" + Logger.isConnectInternet(mContext)
					+"\n\treallyConnect:"+reallyConnect
					);
		}

		@Override
		public void onImuResponseFail(UserStatus response) {
			// A failed status query is only logged; no reconnect is attempted.
			ImuLog.i("ConnListener err", response.toString());
			
		}


		@Override
		public void onResponseFinally() {
			
		}
		
	}
}
