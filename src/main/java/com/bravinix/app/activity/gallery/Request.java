/*
 * Loads one local image for LocalRequest's worker threads. load() returns the cached bitmap while
 * it is still usable; otherwise it decodes the file at a reduced size and stores the result in the
 * cache under the same path. LocalRequest calls the Response given here back on the main thread.
 */
package com.bravinix.app.activity.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bravinix.app.cache.volley.mediacache.MediaCacheUtil;

/**
 * 加载一张本地图片的请求：先查缓存，没有则从文件解码（按 MAX_SIDE 缩小）并放入缓存。
 * 由 LocalRequest 在后台线程执行，结果通过 Response 在主线程回调。
 */
public class Request {

	/** 解码后长边不超过的像素数 */
	public static final int MAX_SIDE = 1024;

	/**
	 * 加载结果。success() / fail() 先于带位图的回调调用；success(Bitmap) 收到的是缓存中位图的一份拷贝，
	 * 接收方可自行回收；fail(Bitmap) 收到的是出错占位图。
	 */
	public interface Response {
		void success();

		void fail();

		void success(Bitmap bitmap);

		void fail(Bitmap bitmap);
	}

	private final MediaCacheUtil.Cache cache;
	private final String path;
	private final Response response;

	public Request(MediaCacheUtil.Cache cache, String path, Response response) {
		this.cache = cache;
		this.path = path;
		this.response = response;
	}

	public String getPath() {
		return path;
	}

	public Response getResponse() {
		return response;
	}

	/**
	 * 在调用线程上取得位图：缓存命中直接返回，否则解码文件并写入缓存。取不到时返回 null。
	 */
	Bitmap load() {
		if (path == null)
			return null;
		if (cache != null && cache.hasBitmap(path)) {
			Bitmap cached = cache.getLocalBitmap(path);
			// A recycled cached bitmap counts as a miss, and the file is decoded again.
			if (cached != null && !cached.isRecycled())
				return cached;
		}
		Bitmap bitmap = decode(path);
		if (bitmap != null && cache != null)
			cache.putMediaCache(path, bitmap, false);
		return bitmap;
	}

	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass reads only the image size. A width or height that is not positive means the
		// file could not be read as an image.
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		int sample = 1;
		// Example: for 4000x3000 the long side checks as 4000, then 2000, then 1000 ≤ 1024, so
		// sample is 4 and the result is about 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE)
			sample *= 2;
		// Fresh options, so this second pass decodes pixels and not just the bounds.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
