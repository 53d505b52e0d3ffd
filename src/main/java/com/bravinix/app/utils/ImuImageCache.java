/*
 * Keeps decoded bitmaps together with a per-URL quality number in memory and on file, keyed by the
 * URL with its quality part removed through NetImg. Writes come in through putBitmap, which fills
 * both the memory layer and ImuImageFileCache; reads go through getImuBitmap, which tries the
 * LruCache, then the soft-reference map, and falls back to the file cache, copying a file hit back
 * into memory. The caches and the quality map are static and shared through the single instance
 * from getInstance.
 */
package com.bravinix.app.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.bravinix.app.cache.volley.mediacache.ImuBitmap;
import com.android.volley.toolbox.ImageLoader;
import com.bravinix.app.utils.imuuploadimage.NetImg;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImuImageCache implements ImageLoader.ImageCache {
    private static ImuImageCache imuImageCache = null;
    private static LruCache<String, Bitmap> lruCache;
    private static HashMap<String, Integer> qualityMap;
    private static LinkedHashMap<String, SoftReference<Bitmap>> softCache;  
    private ImuImageFileCache fileCache;  
    private static final int SOFT_CACHE_SIZE = 15;
    
    private ImuImageCache(){
    	// maxMemory is in bytes and sizeOf below also counts bytes, so the LRU holds up to one
    	// eighth of the heap limit; a 64 MB limit gives an 8 MB cache.
    	final int memClass = (int) Runtime.getRuntime().maxMemory();
    	final int cacheSize = memClass / 8;        
    	fileCache = new ImuImageFileCache();
    	qualityMap = new HashMap<String, Integer>();

        lruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap != null ? (bitmap.getRowBytes() * bitmap.getHeight()) : 0;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            }
        };
        
        // Access-ordered map (third argument true), so removeEldestEntry drops the least recently
        // used entry once a put takes it past 15 entries.
        softCache = new LinkedHashMap<String, SoftReference<Bitmap>>(SOFT_CACHE_SIZE, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
                if (size() > SOFT_CACHE_SIZE){     
                    return true;  
                }  
                return false;
            }
        };
    }
    
    public static ImuImageCache getInstance() {
        if (imuImageCache == null) {
            imuImageCache = new ImuImageCache();
        }
        return imuImageCache;
    }

	@Override
	public Bitmap getBitmap(String url) {
		// Returns null for every URL; cached images are read with getImuBitmap instead.
		return null;
	}

	@Override
	public void putBitmap(String url, Bitmap bmp) {
		String temp = url.replaceFirst("^.*http://", "http://");
		// 必须获取图片的规格,否则无效
		int quality = NetImg.getQuality(temp);
		String urlStr = NetImg.delQuality(temp);
		addBitmapToCache(urlStr, bmp, quality);
		// 保存图片至uri路径
		fileCache.saveBitmap(bmp, urlStr, quality);
	}
	
	public ImuBitmap getImuBitmap(String url){
		ImuBitmap imuBitmap = null;
		if(url == null || url.equals("")){
			return null;
		}
		String urlStr = NetImg.delQuality(url);
		Bitmap bitmap = getBitmapFromCache(urlStr);
		
		int quality= -1;
		if(qualityMap.containsKey(urlStr)){
			quality=qualityMap.get(urlStr);
		}
		// A missing quality entry leaves -1, so even a bitmap found in memory is then reloaded
		// from the file cache, which supplies its quality.
		if(bitmap == null||quality<=0){  
			// 如果缓存中找不到，尝试从文件系统中取得，并存入缓存  
			imuBitmap =  fileCache.getImuBitmap(urlStr);
			if(imuBitmap != null){
				addBitmapToCache(urlStr, imuBitmap.bitmap, imuBitmap.quality);
			}else{
				return null;
			}
        } else {
        	imuBitmap =  new ImuBitmap(bitmap, quality);
        }
		return imuBitmap;
   }
	
	public boolean hasBitmap(String url){
		String urlStr = NetImg.delQuality(url);
		return lruCache.get(urlStr) != null || softCache.containsKey(urlStr) || fileCache.hasBitmap(urlStr);
	}
	
	public Bitmap getBitmapFromCache(String url){
		Bitmap bitmap=null;
		synchronized (lruCache) {  
			bitmap = lruCache.get(url);  
            // Removing and re-adding makes the entry the most recent one in the LRU order.
            if (bitmap != null) { 
                // 如果bitmap不空，将其移到第一个位置，这样可以避免被收回  
                lruCache.remove(url);  
                lruCache.put(url, bitmap);  
                return bitmap;  
            }
        }
        synchronized (softCache) {
            SoftReference<Bitmap> bitmapReference = softCache.get(url);  
            if (bitmapReference != null) {  
                bitmap = bitmapReference.get();  
                if (bitmap != null) {       
                    // A live soft reference is promoted back into the LRU and dropped from the
                    // soft map; a cleared one is just removed.
                    lruCache.put(url, bitmap);  
                    softCache.remove(url);  
                    return bitmap;  
                } else {  
                    softCache.remove(url);  
                }
            } 
        }
		return null;
	}
	
	 public void addBitmapToCache(String url,Bitmap bitmap, int quality){
		 if(bitmap != null){
			 synchronized (lruCache) {    
				 lruCache.put(url, bitmap); 
			 }
			 qualityMap.put(url, quality);
		 }
	 }
	    
	 public void clear(){
		 if(lruCache != null)
	      lruCache.evictAll();  
		 if(softCache != null)
	      softCache.clear();  
	 }
}
