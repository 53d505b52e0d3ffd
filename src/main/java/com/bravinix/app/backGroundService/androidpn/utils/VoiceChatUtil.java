/*
 * Records voice clips to local files with MediaRecorder, plays local or remote clips through one
 * shared MediaPlayer, and finds or downloads the local copy of a message's voice file. Each start,
 * stop and completion of playing or recording is reported in two ways: through the optional
 * IStatusChangedCallback and as a broadcast that carries the source path and a status code from 0
 * to 5. currentPlayingSource is set when a clip starts and is reset to empty only after its status
 * has been broadcast, so a stop broadcast still names the clip. Callers reach the single instance
 * through getInstance, and each getInstance call replaces the registered callback.
 */
package com.bravinix.app.backGroundService.androidpn.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.bravinix.app.backGroundService.androidpn.model.Msg;
import com.bravinix.app.backGroundService.androidpn.model.MsgJson;
import com.bravinix.app.data.Constants;
import com.bravinix.app.data.Service;
import com.bravinix.app.im.common.DownloadRequestCallBack;
import com.bravinix.app.im.common.ImNet;
import com.bravinix.app.utils.ImuJson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VoiceChatUtil {

    /**
     * Static, so the instance and the completion listener share the same player; it is null
     * whenever nothing is loaded.
     */
    public static MediaPlayer mPlayer = null;
    /**
     * Non-null only between a successful record() and stopRecord(); record() does nothing while it
     * is set.
     */
    public MediaRecorder mediaRecorder = null;
    /**
     * Holds the last directory resolved by getSavePath and is overwritten on each call.
     */
    private static File destDir = null;
    //播放状态 0播放开始 1播放停止 2播放暂停 3录音开始 4录音结束 5正常播放完成
    public static final String PLAY_STATUS = "playStatus";
    /**
     * Intent extra keys that receivers read from the broadcast sent in sendStatusChangeBroadcast.
     */
    public static final String PLAYED_SOURCE = "playedSource";
    //保存的文件的地址
    private String saveFilePath = null;
    private Context mContext = null;
    private HttpUtils httpUtils;

    //工具类只会有一个静态的实例
    public static VoiceChatUtil voiceChatUtil;
    /**
     * Shared by the instance, replaced by every getInstance call and possibly null, so each use
     * checks it first.
     */
    public static IStatusChangedCallback callback;
    //用户存储当前正在播放的资源地址
    private String currentPlayingSource = "";
    /**
     * These are the same codes as the playStatus extra, but the methods pass the literal numbers,
     * so the two must be kept in step.
     */
    public static final int ON_PLAY_START = 0;//播放开始
    public static final int ON_PLAY_STOP = 1;//播放停止
    public static final int ON_PLAY_PAUSE = 2;//暂停
    public static final int ON_RECORD_START= 3;//录音开始
    public static final int ON_RECORD_STOP = 4;//录音结束
    public static final int ON_PLAY_COMPLETE = 5;//播放完整结束

    // 声明播放或录音事件回调
    public interface IStatusChangedCallback{
        void onPlayStart();
        void onPlayStop();
        void onPlayPause();
        void onRecordStart();
        void onRecordStop();
    }

    private VoiceChatUtil(Context context){
        mContext = context;
        httpUtils = new HttpUtils();
    }

    /**
     * Also sets the static callback, although getInstance overwrites it right afterwards.
     */
    private VoiceChatUtil(Context context,IStatusChangedCallback _callback){
        mContext = context;
        callback = _callback;
        httpUtils = new HttpUtils();
    }

    /**
     *
     * @param context
     * @param _callback 实现变化监听的实例
     * @return 传递监听事件
     */
    public static VoiceChatUtil getInstance(Context context,IStatusChangedCallback _callback){
        // Only the first call's context is kept and later contexts are ignored. When a callback is
        // being replaced, the old one first receives onPlayStop and onRecordStop so its UI resets,
        // though nothing is actually stopped here.
        if(voiceChatUtil == null){
            //第一过加载的情况
            voiceChatUtil = new VoiceChatUtil(context,_callback);
        }else{
            if(callback != null){
                //触发停止录音播放事件 UI会查一个遍
                callback.onPlayStop();
                callback.onRecordStop();
            }
        }
        //覆盖监听对象
        callback = _callback;
        return voiceChatUtil;
    }

    /**
     * Returns the shared instance with no callback registered, so events then go out only as
     * broadcasts. Unlike the other overload, the previous callback is dropped without being told
     * to stop.
     */
    public static VoiceChatUtil getInstance(Context context){
        if(voiceChatUtil == null){
            //第一过加载的情况
            voiceChatUtil = new VoiceChatUtil(context);
        }
        callback = null;
        return voiceChatUtil;
    }

    /**
     * Ignored while a recorder exists. The output file is saveFilePath/Audio_yyyyMMdd_HHmmss.amr,
     * named from the current time.
     */
    public void record(String saveFilePath){
        if(mediaRecorder == null){
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioChannels(2);
            // MediaRecorder requires the audio source before the output format and the encoder
            // after it; reordering these calls throws IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioSamplingRate(44100);
            mediaRecorder.setAudioEncodingBitRate(96000);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // Stored so that getRecordFilePath can report where the clip went. It is set even when
            // prepare fails below.
            this.saveFilePath = saveFilePath+"/"+getVoiceChatFileName();
            mediaRecorder.setOutputFile(this.saveFilePath);
            try {
                mediaRecorder.prepare();
            }catch (Exception e){
                e.printStackTrace();
                // On a failed prepare the recorder is released and cleared so the next record()
                // starts over; no start event is sent.
                currentPlayingSource="";
                mediaRecorder.release();
                mediaRecorder = null;
                return;
            }
            mediaRecorder.start();
            if(callback != null)
                callback.onRecordStart();
            // Set after start so that the status-3 broadcast names the recording file.
            currentPlayingSource = this.saveFilePath; // 保存录音源，用于状态广播
            sendStatusChangeBroadcast(getCurrentPlayingSource(), 3);
        }
    }

    /**
     * Announces the stop (status 4) before stopping, while currentPlayingSource still names the
     * file. Calling this with no active recorder still fires the callback and the broadcast.
     */
    public void stopRecord(){
        if(callback != null)
            callback.onRecordStop();
        sendStatusChangeBroadcast(getCurrentPlayingSource(),4);
        currentPlayingSource = "";
        if(mediaRecorder != null){
            try {
                // stop() throws RuntimeException when no valid audio was captured, for example
                // right after start. Catching it lets the recorder still be reset and released.
                mediaRecorder.stop();
            }catch (RuntimeException e){
                e.printStackTrace();
            }
            // Blocks the calling thread for half a second before reset and release.
            try { Thread.sleep(500); }catch (Exception e){ e.printStackTrace();}
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Stops any current clip first, so only one clip plays at a time and its stop is reported
     * before this start. prepare() is synchronous, so a remote URL blocks the caller until it is
     * ready.
     */
    public void startPlaying(String toplay_file_url){
        stopPlaying();
        this.currentPlayingSource = toplay_file_url;//记录当前正在播放的资源
        try{
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(toplay_file_url);
            mPlayer.prepare();
            mPlayer.start();
            if(callback != null)
                callback.onPlayStart();
            sendStatusChangeBroadcast(getCurrentPlayingSource(),0);
            // Set after start. On natural completion the listener releases the player, calls
            // onPlayStop and broadcasts status 5 rather than 1.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mPlayer.release();
                    mPlayer = null;
                    if (callback != null)
                        callback.onPlayStop();
                    sendStatusChangeBroadcast(getCurrentPlayingSource(),5);
                    currentPlayingSource = "";
                }
            });
        }catch (Exception e){
            // On any failure the half-built player is freed and status 1 is broadcast with the
            // failed source, but no callback is called.
            if(mPlayer != null){
                mPlayer.release();
                mPlayer = null;
            }
            sendStatusChangeBroadcast(getCurrentPlayingSource(), 1);
            currentPlayingSource = "";
            e.printStackTrace();
        }
    }


    /**
     * Does nothing when there is no player, so stop events are not repeated. Status 1 is sent
     * before currentPlayingSource is cleared.
     */
    public void stopPlaying(){
        if(mPlayer != null){
            mPlayer.release();
            if(callback != null)
                callback.onPlayStop();
            sendStatusChangeBroadcast(getCurrentPlayingSource(), 1);
            currentPlayingSource = "";
            mPlayer = null;
        }
    }

    /**
     * fileFromServer
     * 方法功能：根据地址获取服务器上的文件
     * 传入参数：String path / 文件资源的服务路径
     * 返回值：根据地址返回一个File，请求失败时返回null
     * 抛出异常：Exception
     **/
    public File getFileFromServer(String path, int fileType, String friendId) throws Exception {
        //通过Url地址获取
        URL url = new URL(path);
        //获取连接
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
        //本地保存的文件
        File file = new File(getSavePath(mContext, fileType, friendId) + path.substring(path.lastIndexOf('/'), path.length()));
        // Only a 200 response is saved; any other code returns null without writing. The outer
        // finally disconnects on every path, including exceptions.
        if (conn.getResponseCode() == 200) {
            InputStream is = conn.getInputStream();
            FileOutputStream fos = null;
            BufferedInputStream bis = new BufferedInputStream(is);
            try {
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len;
                // Copies in 1 KB chunks until read returns -1 at end of stream.
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            } finally {
                if (fos != null) fos.close();
                bis.close();
                is.close();
            }
            return file;
        }
        return null;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Reports false when there is no usable player: a NullPointerException from a null mPlayer or
     * an IllegalStateException from a released one is caught.
     */
    public boolean isPlaying(){
        boolean flag = false;
        try {
            flag = mPlayer.isPlaying();
        }catch (Exception e){
        }
        return flag;
    }

    /**
     * Path of the latest recording. It keeps its value after stopRecord and is null before any
     * record().
     */
    public String getRecordFilePath(){
        return saveFilePath;
    }

    /**
     * Builds <root>/<IM id>/<type folder>/<friendId> and creates it if missing. Type 7 maps to
     * "singlechat" and every other type to "groupchat". The root is the external-storage constant
     * when media is mounted, otherwise scnu/voiceChat under the app's files directory.
     */
    public static String getSavePath(Context mContext, int fileType, String friendId) {
        String uType;
        switch(fileType) {
            case 7:
                uType = "singlechat";
                break;
            default:
                uType = "groupchat";
                break;
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //如果sdcard存在
            destDir = new File(Constants.IM_EXACTLY_SAVE_VOICE_IN_SDCARD + "/" + Service.getInstance().getImId() + "/" + uType + "/" + friendId);
        } else {
            //没得sdcard就存储到手机目录
            destDir = new File(mContext.getFilesDir().getPath() + "/scnu/voiceChat/" + Service.getInstance().getImId() + "/" + uType + "/" + friendId);
        }
        if(!destDir.exists()){
            //如果文件目录不存在则生成文件目录
            destDir.mkdirs();
        }

        //返回目录路径
        return destDir.getPath();
    }

    public String getCurrentPlayingSource(){
        return currentPlayingSource;
    }

    private String getVoiceChatFileName(){
        //生成不重复的文件名，时间戳
        Date date = new Date(System.currentTimeMillis());
        // Uses second resolution, so two recordings started within the same second get the same
        // name. The quoted 'Audio' is literal text in the pattern.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'Audio'_yyyyMMdd_HHmmss");
        return dateFormat.format(date)+".amr";
    }


    /**
     * 获取语音保存目录
     * @param msg
     * @return
     */
    public String getVoicePathLocal(Msg msg){
        String voicePathLocal;
        // Chooses the folder owner. Type 7 uses the group id; for other types the recipient's id
        // is used when the current user is the sender, and the sender's id otherwise.
        switch(msg.getMessageType()){
            case 7:
                voicePathLocal = getSavePath(mContext,msg.getMessageType(),"" + msg.getGroupId());
                break;
            default:
                if(msg.getFromId() == Service.getInstance().getImId()){
                    voicePathLocal = getSavePath(mContext, msg.getMessageType(), "" + msg.getToId());
                }else{
                    voicePathLocal = getSavePath(mContext, msg.getMessageType(), "" + msg.getFromId());
                }
                break;
        }
        return voicePathLocal;
    }

    /**
     * 获取语音文件
     * @param msg 信息
     * @return
     */
    public File getVoiceFileLocal(Msg msg){
        // Resolves the same path as downloadVoiceMaybe without downloading, so the file may not
        // exist yet. A null media URL makes substring throw.
        File dir = new File(getVoicePathLocal(msg));
        MsgJson mo = (MsgJson) ImuJson.fromJson(msg.getContent(), MsgJson.class);
        String voicePathNet = mo.getMediaUrl();
        File voiceFile = new File(dir+voicePathNet.substring(voicePathNet.lastIndexOf("/")));
        return voiceFile;
    }

    /**
     * Synchronized so that the existence check and download registration run as one step across
     * threads. Returns the file only if it already exists; otherwise it returns null and starts a
     * download only when DownloadManager does not already hold that local path, so callers must
     * ask again later.
     */
    public synchronized File downloadVoiceMaybe(final Msg msg){
        MsgJson mo = (MsgJson) ImuJson.fromJson(msg.getContent(), MsgJson.class);
        String voicePathNet = mo.getMediaUrl();
        if(voicePathNet != null){
            String voicePathLocal = getVoicePathLocal(msg);
            if(voicePathNet != null) {
                final File voiceFile = new File(voicePathLocal+voicePathNet.substring(voicePathNet.lastIndexOf("/")));
                if(voiceFile.exists()){
                    return voiceFile;
                }else if(!DownloadManager.getInstance().contains(voiceFile.getPath())){
                    //触发下载操作
                    HttpHandler<File> handler = httpUtils.download(ImNet.addFileDomain(voicePathNet), voiceFile.getPath(),true,false,
                            new DownloadRequestCallBack(mContext,voiceFile));
                    // Registered under the local path, which is the same key the contains check
                    // uses.
                    DownloadManager.getInstance().add(voiceFile.getPath(),handler);
                }
            }
        }
        return null;
    }

    /**
     * 通知播放状态改变
     * @param playedSource  播放的语音资源地址
     * @param playStatus  播放状态 0播放开始 1播放停止 2播放暂停 3录音开始 4录音结束 5正常播放完成
     */
    public void sendStatusChangeBroadcast(String playedSource, int playStatus){
        // Every status change goes out under this one action; receivers tell events apart by
        // playStatus and match the clip by playedSource.
        Intent chatChangedIntent = new Intent();
        chatChangedIntent.setAction("com.bravinix.imu.im.media.voice.action");
        chatChangedIntent.putExtra(VoiceChatUtil.PLAYED_SOURCE, playedSource);
        chatChangedIntent.putExtra(VoiceChatUtil.PLAY_STATUS, playStatus);
        mContext.sendBroadcast(chatChangedIntent);
    }

}
