/*
 * Splash screen shown full screen at launch. onCreate checks the network and offers the Wi-Fi
 * settings if none is available, registers the crash handler, uploads stored crash logs in the
 * background and starts the push service with its heartbeat alarm. onResume then opens
 * ImuMainActivity on the first resume, or finishes at once when started with the extra "exit" set
 * to 1. Any later resume, including after returning from ImuMainActivity, finishes the activity.
 * firstFlag is saved under the key "firstFlsg" so a recreated instance does not open the main
 * screen a second time.
 */
package com.bravinix.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.bravinix.app.backGroundService.androidpn.client.ServiceManager;
import com.bravinix.app.backGroundService.androidpn.utils.ImTimer;
import com.bravinix.app.data.Constants;
import com.bravinix.app.utils.CrashHandler;
import com.bravinix.app.utils.ImuUploadFile;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Calendar;

import org.json.JSONObject;

public class WelcomeActivity extends Activity
{

    /**
     * True until the first onResume has run; it decides whether this resume starts the main screen
     * or closes the splash.
     */
    boolean firstFlag = true;
    boolean netSataus;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 去除标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.welcome);
        // 此case下该activity有可能被销毁重建。
        if(savedInstanceState != null)
        {
            // Read back under the same key that onSaveInstanceState writes.
            firstFlag = savedInstanceState.getBoolean("firstFlsg", firstFlag);
        }
        checkNetWorkStatus();
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.setCustomCrashHanler(getApplicationContext());
        //上传异常日志文件
        (new crashTask()).execute();
        //IM 服务器连接
        initIM();
    }

    @Override
    protected void onResume()
    {
        if(firstFlag)
        {
            firstFlag = false;
            // 获取跳转intent
            Intent i = getIntent();
            // An intent carrying "exit" = 1 closes the splash without opening the main screen.
            if(i != null && i.getIntExtra("exit", 0) == 1)
            {
                finish();
            }
            else
            {
                startMain();
            }
        }
        else
        {
            // Reached when the user comes back to the splash, so that back navigation does not
            // stop on it.
            finish();
        }
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle saveInstanceState)
    {
        if(saveInstanceState == null)
        {
            saveInstanceState = new Bundle();
        }
        saveInstanceState.putBoolean("firstFlsg", firstFlag);
    }

    private boolean checkNetWorkStatus()
    {
        netSataus = false;
        // Network counts as available only if an active network exists and reports isAvailable;
        // with no active network netSataus stays false.
        ConnectivityManager cwjManager =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        cwjManager.getActiveNetworkInfo();
        if(cwjManager.getActiveNetworkInfo() != null)
        {
            netSataus = cwjManager.getActiveNetworkInfo().isAvailable();
        }
        if(!netSataus)
        {
            // The dialog is built on the application context, which has no activity window, so its
            // window type is set to a system alert before show().
            Dialog dialog = new AlertDialog.Builder(getApplicationContext())
                    .setTitle("没有可用的网络")
                    .setMessage("是否对网络进行设置？")
                    .setPositiveButton("是", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            Intent mIntent;
                            if(Build.VERSION.SDK_INT > 10)
                            {
                                // 3.0以上直接打开wifi设置界面
                                mIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            }
                            else
                            {
                                // On older releases the settings app's wireless screen is opened
                                // by its explicit component name.
                                mIntent = new Intent();
                                ComponentName comp =
                                        new ComponentName("com.android.settings",
                                                "com.android.settings.WirelessSettings");
                                mIntent.setComponent(comp);
                                mIntent.setAction("android.intent.action.VIEW");
                            }
                            startActivityForResult(mIntent, 0);
                        }
                    }).setNeutralButton("否", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            dialog.cancel();
                        }
                    }).create();
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
        }
        return netSataus;
    }

    private void startMain()
    {
        Intent intent = new Intent(WelcomeActivity.this, ImuMainActivity.class);
        // CLEAR_TOP brings an existing ImuMainActivity to the front, closing the activities above
        // it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 功	能：获取设备信息
     * 返	回：设备信息 JSON
     */
    public static String getDeviceInfo(Context context)
    {
        try
        {
            JSONObject json = new JSONObject();
            TelephonyManager tm =
                    (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();
            WifiManager wifi =
                    (WifiManager) context
                            .getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);
            if(TextUtils.isEmpty(device_id))
            {
                device_id = mac;
            }
            if(TextUtils.isEmpty(device_id))
            {
                device_id =
                        Settings.Secure.getString(context
                                .getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", device_id);
            return json.toString();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts the push client service and then schedules the heartbeat alarm that keeps its
     * connection alive.
     */
    private void initIM()
    {
        //android p-n 服务启动部分
        ServiceManager serviceManager = new ServiceManager(this);
        serviceManager.startService();
        //心跳包定时器启动
        ImTimer.setTickAlarm(this);
    }

    /**
     * Uploads every .log file from the crash log directory and deletes each file whose upload
     * returned a server address, so failed uploads stay on disk and are retried on the next
     * launch.
     */
    private class crashTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            File crashLogFile = new File(Constants.CRASH_LOG_PATH_IN_SDCARD + File.separator);
            Calendar newTime = Calendar.getInstance();
            String year = String.valueOf(newTime.get(Calendar.YEAR));
            String month = String.valueOf(newTime.get(Calendar.MONTH) + 1);
            String day = String.valueOf(newTime.get(Calendar.DAY_OF_MONTH));
            // The filter keeps names ending in ".log" in any letter case; listFiles returns null
            // if the directory does not exist, which the check below skips.
            File[] listFile = crashLogFile.listFiles(new FilenameFilter()
            {
                public boolean isLog(String name)
                {
                    return name.toLowerCase().endsWith(".log");
                }

                @Override
                public boolean accept(File dir, String filename)
                {
                    return isLog(filename);
                }
            });
            if(listFile != null && listFile.length > 0)
            {
                for(int i = 0; i < listFile.length; i++)
                {
                    File file = listFile[i];
                    if(file != null)
                    {
                        // The upload path groups logs by year and month, then day; Calendar.MONTH
                        // is zero-based, hence the +1 above, and the numbers are not zero-padded,
                        // so March is "3".
                        String Uri = ImuUploadFile.uploadFileWithFileName(file, "/webapp/file/logs/" + year + "-" + month + "/" + day + "/");
                        if(Uri != null)
                        {
                            //服务器返回的地址信息
                            Log.e("com.bravinix.application.uploadfile.result", Uri);
                            //上传成功后删除文件
                            file.delete();
                        }
                    }
                }
            }
            return null;
        }
    }

}
