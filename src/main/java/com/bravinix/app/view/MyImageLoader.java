/*
 * Volley ImageLoader subclass that only narrows the constructor's cache parameter to
 * MediaCacheUtil.Cache.
 */
package com.bravinix.app.view;

import com.android.volley.RequestQueue;
import com.bravinix.app.cache.volley.mediacache.MediaCacheUtil;
import com.android.volley.toolbox.ImageLoader;

public class MyImageLoader extends ImageLoader {
	public MyImageLoader(RequestQueue requestQueue, MediaCacheUtil.Cache imageCache) {
		super(requestQueue, imageCache);
	}
}
