/*
 * Loads a Drawable for a URL from three sources in turn: a bitmap held by MediaCacheUtil, an
 * in-memory map of soft references, and finally a download on a new thread. Only the first two
 * answer at once. A download makes loaDrawable return null, stores the result in imageCache for
 * later calls, and passes it to the ImageCallBack on the caller's thread through a Handler.
 */
package com.bravinix.app.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.bravinix.app.cache.volley.mediacache.ImuBitmap;
import com.bravinix.app.cache.volley.mediacache.MediaCacheUtil;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

// 自定义异步加载图片的类
public class AsyncImageLoader {
	public Map<String, SoftReference<Drawable>> imageCache;// 创建一个图片的软引用的集合
	public Context context;

	public AsyncImageLoader(Context context) {
		this.context = context;
		// Synchronized because download threads write to the map while the calling thread reads
		// it.
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	}

	public Drawable loaDrawable(final String imageUrl,
			final ImageCallBack imageCallBack) {
		// On a hit here the result is returned at once, and neither imageCache nor the callback is
		// used.
		ImuBitmap bmpFromSD = MediaCacheUtil.getInstance(context).getNetBitmap(
				imageUrl, false, Integer.MAX_VALUE);
		if (bmpFromSD != null) {
			return new BitmapDrawable(bmpFromSD.bitmap);
		} else {
			if (imageCache.containsKey(imageUrl)) {
				SoftReference<Drawable> softReference = imageCache
						.get(imageUrl);
				// The reference may have been cleared by the garbage collector, or may hold null
				// from a failed download; either way control falls through and the image is
				// fetched again.
				Drawable drawable = softReference.get();
				if (drawable != null) {
					return drawable;
				}
			}
			// Built without a Looper argument, so it binds to the calling thread's Looper;
			// loaDrawable must run on a thread that has one.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					imageCallBack.imageLoaded((Drawable) msg.obj);
				}
			};
			new Thread() {
				@Override
				public void run() {
					Drawable drawable = loadImageFromUrl(imageUrl);
					imageCache.put(imageUrl, new SoftReference<Drawable>(
							drawable));
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}
			}.start();

		}
		return null;
	}

	// 从该URL获取图片的内容
	public Drawable loadImageFromUrl(String url) {
		URL m;
		InputStream i = null;
		try {
			m = new URL(url);
			i = (InputStream) m.getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Drawable d = null;
		try {
			d = Drawable.createFromStream(i, "src");
		} catch (java.lang.OutOfMemoryError ex) {
			System.out.println("内存溢出...");
		} finally {
			if (i != null) {
				try {
					i.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return d;
	}

	// 对外界开放的回调接口
	public interface ImageCallBack {
		// 注意 此方法是用来设置目标对象的图像资源
		public void imageLoaded(Drawable bitmap);
	}
}
