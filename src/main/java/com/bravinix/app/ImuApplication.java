/*
 * Sets up process-wide services once, when the app process starts. onCreate silences most logging,
 * configures the shared image loader, and starts the request layer and cookie store. It then
 * restores any saved login into the Service singleton, registers the download receiver and records
 * the current version code. Cookies.init must run before initLogin, because initLogin pushes the
 * restored sid through Cookies.syn.
 */
package com.bravinix.app;

import android.app.Application;
import android.content.Context;

import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.bravinix.app.cache.volley.mediacache.MediaCacheUtil;
import com.bravinix.app.data.Service;
import com.bravinix.app.net.Cookies;
import com.bravinix.app.net.RequestManager;
import com.bravinix.app.utils.ApkInformation;
import com.bravinix.app.utils.DESEncrypt;
import com.bravinix.app.utils.Download;
import com.bravinix.app.utils.IgnoreNullLogger;
import com.bravinix.app.utils.PreferencesHelper;
import com.bravinix.app.utils.imuuploadimage.MyHead;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ImuApplication extends Application {
    /**
     * Global handle to the running application; it stays null until onCreate assigns it.
     */
    public static ImuApplication sInstance=null;
    /**
     * Longest side, in pixels, allowed for decoded images kept in the memory cache.
     */
    public final int IMAGE_MAX_HEIGHT_AND_WIDTH =2048;
    /**
     * Disk cache limit in bytes: 1024*1024*5 = 5,242,880.
     */
    public final int MAX_DICK_CACHE_SIZE=1024*1024*5; // 5MB
    Service service= Service.getInstance();
    @Override
    public void onCreate() {
        super.onCreate();
        MediaCacheUtil.getInstance(getApplicationContext());
        sInstance=this;
        cancelAllDebug();
        //初始化ImageLoader
        initImageLoader(this);
        LogUtils.customLogger=new IgnoreNullLogger();
        RequestManager.init(this);
        // Must be initialised here, before initLogin syncs the saved sid cookie.
        Cookies.init(this, "http://app-server.example:80");

        initLogin();

        Download.registerReceiver(this);

        MobclickAgent.updateOnlineConfig(this);

        checkFirstOpen();
    }

    /**
     * 初始化登录信息
     */
    private void initLogin() {
        // The isSave flag in login_info decides whether the stored session and user fields are
        // restored.
        PreferencesHelper loginInfoHelper=new PreferencesHelper(this,"login_info");
        boolean isSave=loginInfoHelper.getBoolean("isSave", false);
        //是否保存登录信息
        service.setLanding(isSave);
        if (isSave) {
            // The stored sid is kept encrypted; once decrypted it is set on Service and synced as
            // the "sid" cookie.
            String sid= DESEncrypt.decrypt(loginInfoHelper.getString("sid",""),"KEY_HERE");
            service.setSid(sid);
            HashMap<String,String> temp=new HashMap<String,String>();
            temp.put("sid",sid);
            Cookies.syn(temp);

            PreferencesHelper userInfoHelper=new PreferencesHelper(this,"user_info");
            service.setCurrentLoginUserId(userInfoHelper.getString("id",""));
            // The same stored id string is parsed as a long for the IM id.
            service.setImId(Long.parseLong(userInfoHelper.getString("id","")));
            service.trueName =userInfoHelper.getString("truename","");
            service.setUserName(userInfoHelper.getString("username",""));
            service.currentUserNickname=userInfoHelper.getString("nickName","");
            service.currentUserPID=userInfoHelper.getString("pid","");
        }
        // Runs whether or not a login was saved, so the avatar URL, possibly empty, is always
        // handed to MyHead.
        String headURL=loginInfoHelper.getString("avatar","");
        MyHead.getInstance(getApplicationContext()).setHeadURL(headURL);
        // Saves the URL only when MyHead reports that no head is stored yet.
        if (MyHead.getInstance(getApplicationContext()).hasHead()==false)
            MyHead.getInstance(getApplicationContext()).save(headURL);

    }

    private void initImageLoader(Context context) {
        // Lower thread priority keeps image work behind the UI, LIFO serves the newest requests
        // first, and MD5 names the disk files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCacheExtraOptions(IMAGE_MAX_HEIGHT_AND_WIDTH, IMAGE_MAX_HEIGHT_AND_WIDTH)
                .discCacheSize(MAX_DICK_CACHE_SIZE)
                .build();
        //Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }
    private void cancelAllDebug() {
        // Turns off debug, info, warning and verbose output; the error flag is left unchanged.
        LogUtils.allowD=false;
        LogUtils.allowI=false;
        LogUtils.allowW=false;
        LogUtils.allowV=false;
    }
    /**
     * 检查是否新版本第一次登陆
     */
    private void checkFirstOpen() {
        // 获取最后一次使用的版本号
        PreferencesHelper usetHistoryHelper = new PreferencesHelper(this,
                "user_history");

        // -1 is returned when no version has been stored yet, as on a first launch.
        int lastVersion = usetHistoryHelper.getInt("lastVersion", -1);
        int currVersion = ApkInformation.getVerCode(this);
        // Writes only on a change; for example, last 12 and current 13 stores 13.
        if (lastVersion != currVersion) {
            usetHistoryHelper.setInt("lastVersion", currVersion);
        }

    }
}
