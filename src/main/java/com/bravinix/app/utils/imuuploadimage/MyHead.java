/*
 * Keeps one app-wide head image URL and stores its bitmap in MediaCacheUtil under that URL.
 * setHeadURL and save(String) normalize the URL with NetImg (host added, original quality).
 * save(String) then downloads the image with Volley and passes the result to save(Bitmap).
 * save(File) and save(Bitmap) cache under whatever URL is current, so a URL must be set before
 * them. load reads the cache and falls back to a default bitmap. clear drops the URL, which makes
 * hasHead false and later bitmap saves no-ops.
 */
package com.bravinix.app.utils.imuuploadimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.cache.volley.mediacache.ImuBitmap;
import com.bravinix.app.cache.volley.mediacache.MediaCacheUtil;
import com.android.volley.toolbox.ImageRequest;
import com.bravinix.app.net.RequestManager;
import com.bravinix.app.utils.setting.DefaultBitmap;

import java.io.File;

public class MyHead {

    private Context context;
    private String headURL;
    private static MyHead myHead;
    private MyHead(){}
    private MyHead(Context context){
        this.context = context;
    }

    /**
     * Only the first call's context is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static MyHead getInstance(Context context){
        if(myHead == null){
            myHead = new MyHead(context);
        }
        return myHead;
    }

    public void setHeadURL(String url) {
        this.headURL = NetImg.setQuality(NetImg.addDomain(url), NetImg.QUALITY_ORIGINAL);
    }

    public boolean hasHead(){
        // True only when a URL is set and the cache already holds a bitmap for it, so a set but
        // still-downloading head reports false.
        return headURL != null && !headURL.equals("") && MediaCacheUtil.getInstance(context).hasBitmap(headURL);
    }

    public void save(String headURL){
        if(headURL == null || headURL.equals("")) return;
        this.headURL = NetImg.setQuality(NetImg.addDomain(headURL), NetImg.QUALITY_ORIGINAL);
        // Integer.MAX_VALUE as Volley's max width and height puts no practical size limit on the
        // decode, and ARGB_8888 keeps full colour and alpha.
        ImageRequest imgRequest = new ImageRequest(this.headURL, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // The bitmap is stored under the value headURL holds when the response arrives,
                // not necessarily the URL that was requested.
                save(bitmap);
            }
        }, NetImg.QUALITY_ORIGINAL, NetImg.QUALITY_ORIGINAL, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        RequestQueue mRequestQueue = RequestManager.getRequestQueue();
        mRequestQueue.add(imgRequest);
    }

    public void save(File file){
        if(file == null) return;
        if(file.exists()){
            Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
            save(bmp);
        }
    }
    public void save(Bitmap bmp){
        if(headURL == null || headURL.equals("")) return;
        MediaCacheUtil.getInstance(context).putMediaCache(headURL, bmp, true);
    }

    public Bitmap load(){
        ImuBitmap imuBitmap = MediaCacheUtil.getInstance(context).getNetBitmap(headURL, true, NetImg.QUALITY_ORIGINAL);
        // A recycled bitmap can no longer be drawn, so it is treated like a cache miss and
        // replaced by default bitmap 0.
        if(imuBitmap != null && !imuBitmap.bitmap.isRecycled()){
            return imuBitmap.bitmap;
        } else {
            return DefaultBitmap.getBitmap(0);
        }
    }

    public void clear() {
        this.headURL = null;
    }
}
