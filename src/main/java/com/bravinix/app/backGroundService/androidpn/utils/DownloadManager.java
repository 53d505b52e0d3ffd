/*
 * Tracks downloads by save path in one process-wide map, where each path maps to an HttpHandler
 * that may be null. Callers add a path before a download starts, use contains to avoid starting a
 * second one for the same path, and remove it when the download ends. release also cancels the
 * handler when there is one. Every map access holds the map's own lock.
 */
package com.bravinix.app.backGroundService.androidpn.utils;

import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadManager {

    private Map<String, HttpHandler> downloadInfoMap = new HashMap<>();

    private static DownloadManager downloadManager;

    private DownloadManager(){

    }

    public static synchronized DownloadManager getInstance(){
        if (downloadManager == null){
            downloadManager = new DownloadManager();
        }
        return downloadManager;
    }

    public void add(String savePath, HttpHandler handler){
        synchronized (downloadInfoMap){
            downloadInfoMap.put(savePath, handler);
        }
    }

    public void remove(String savePath){
        synchronized (downloadInfoMap){
            downloadInfoMap.remove(savePath);
        }
    }

    public boolean contains(String savePath){
        synchronized (downloadInfoMap){
            return downloadInfoMap.containsKey(savePath);
        }
    }

    public void clean(){
        synchronized (downloadInfoMap){
            downloadInfoMap.clear();
        }
    }

    /**
     * A path stored with a null handler, as GetFriendHeadHelp stores it, is only removed here,
     * with nothing to cancel.
     */
    public void release(String savePath){
        synchronized (downloadInfoMap){
            if (downloadInfoMap.get(savePath) != null)
                downloadInfoMap.get(savePath).cancel();
            downloadInfoMap.remove(savePath);
        }
    }

    /**
     * release takes the same lock again inside this block; Java monitors are reentrant, so this
     * does not deadlock.
     */
    public void releaseAll(){
        synchronized (downloadInfoMap){
            // release() removes entries, so iterate over a copy of the keys
            for (String savePath : new ArrayList<>(downloadInfoMap.keySet()))
                release(savePath);
        }
    }
}
