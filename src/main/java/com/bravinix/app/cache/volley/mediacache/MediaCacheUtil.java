package com.bravinix.app.cache.volley.mediacache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.bravinix.app.ImuApplication;
import com.bravinix.app.data.Constants;
import com.bravinix.app.utils.ImuImageFileCache;
import com.bravinix.app.utils.imuuploadimage.NetImg;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Picture cache shared by the whole app: memory first, then files. Network pictures are keyed by
 * their URL without the "!quality" suffix, so one entry holds the best copy fetched so far whatever
 * size was asked for; local pictures are keyed by their path.
 */
public class MediaCacheUtil {

	public static Cache getInstance(Context context) {
		return Cache.getInstance(context);
	}

	public static class Cache implements ImageLoader.ImageCache {

		private static Cache instance;

		/** Avatars: small pictures seen on many screens, kept apart so big pictures don't push them out. */
		private final LruCache<String, ImuBitmap> avatarCache;
		/** Every other picture. */
		private final LruCache<String, ImuBitmap> pictureCache;
		private final ImuImageFileCache fileCache;
		/** Files are written off the calling (usually main) thread, one at a time. */
		private final ExecutorService fileWriter = Executors.newSingleThreadExecutor();

		private Cache(Context context) {
			int maxMemory = (int) Runtime.getRuntime().maxMemory();
			avatarCache = newLruCache(maxMemory / 16);
			pictureCache = newLruCache(maxMemory / 8);
			File dir;
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || context == null) {
				dir = new File(Constants.IMAGE_CACHE_PATH_IN_SDCARD);
			} else {
				dir = new File(context.getCacheDir(), "images");
			}
			fileCache = new ImuImageFileCache(dir);
		}

		public static synchronized Cache getInstance(Context context) {
			if (instance == null) {
				instance = new Cache(context == null ? null : context.getApplicationContext());
			}
			return instance;
		}

		/**
		 * The cache made by MediaCacheUtil.getInstance(Context) (ImuApplication makes it at start).
		 */
		public static synchronized Cache getInstance() {
			return getInstance(ImuApplication.sInstance);
		}

		private static LruCache<String, ImuBitmap> newLruCache(int size) {
			return new LruCache<String, ImuBitmap>(Math.max(size, 1024 * 1024)) {
				@Override
				protected int sizeOf(String key, ImuBitmap value) {
					Bitmap bitmap = value.bitmap;
					return bitmap != null ? bitmap.getRowBytes() * bitmap.getHeight() : 0;
				}
			};
		}

		/**
		 * Volley asks with its own cache key ("#W..#H..#S.." before the URL). Only a copy of at
		 * least the quality in the URL counts as a hit, so a better copy is fetched when only a
		 * thumbnail is cached.
		 */
		@Override
		public Bitmap getBitmap(String cacheKey) {
			String url = stripVolleyKey(cacheKey);
			String key = NetImg.delQuality(url);
			if (key == null) {
				return null;
			}
			int wanted = NetImg.getQuality(url);
			if (wanted < 0) {
				wanted = NetImg.QUALITY_ORIGINAL;
			}
			ImuBitmap imuBitmap = getFromMemory(key);
			if (imuBitmap == null) {
				imuBitmap = fileCache.getImuBitmap(key);
				if (imuBitmap != null) {
					putInMemory(pictureCache, key, imuBitmap);
				}
			}
			if (imuBitmap != null && imuBitmap.quality >= wanted) {
				return imuBitmap.bitmap;
			}
			return null;
		}

		@Override
		public void putBitmap(String cacheKey, Bitmap bitmap) {
			putMediaCache(stripVolleyKey(cacheKey), bitmap, false);
		}

		public boolean hasBitmap(String url) {
			String key = NetImg.delQuality(url);
			if (key == null) {
				return false;
			}
			return getFromMemory(key) != null || fileCache.hasBitmap(key);
		}

		/**
		 * @return the best cached copy of url (its quality may be below the asked quality, the
		 *         caller compares), or null when nothing is cached
		 */
		public ImuBitmap getNetBitmap(String url, boolean isAvatar, int quality) {
			String key = NetImg.delQuality(url);
			if (key == null) {
				return null;
			}
			ImuBitmap imuBitmap = getFromMemory(key);
			if (imuBitmap == null) {
				imuBitmap = fileCache.getImuBitmap(key);
				if (imuBitmap != null) {
					putInMemory(isAvatar ? avatarCache : pictureCache, key, imuBitmap);
				}
			}
			return imuBitmap;
		}

		/**
		 * @return the cached picture stored under a local path (or URL), or null
		 */
		public Bitmap getLocalBitmap(String path) {
			ImuBitmap imuBitmap = getNetBitmap(path, false, NetImg.QUALITY_ORIGINAL);
			return imuBitmap == null ? null : imuBitmap.bitmap;
		}

		/**
		 * Stores bitmap under url (quality from its "!quality" suffix) in memory and in a file,
		 * unless a better copy is already there.
		 */
		public void putMediaCache(String url, Bitmap bitmap, boolean isAvatar) {
			String key = NetImg.delQuality(url);
			if (key == null || bitmap == null || bitmap.isRecycled()) {
				return;
			}
			int quality = NetImg.getQuality(url);
			if (quality < 0) {
				quality = NetImg.QUALITY_ORIGINAL;
			}
			ImuBitmap old = getFromMemory(key);
			if (old == null || old.quality <= quality) {
				avatarCache.remove(key);
				pictureCache.remove(key);
				putInMemory(isAvatar ? avatarCache : pictureCache, key, new ImuBitmap(bitmap, quality));
			}
			final String fileKey = key;
			final Bitmap fileBitmap = bitmap;
			final int fileQuality = quality;
			fileWriter.execute(new Runnable() {
				@Override
				public void run() {
					fileCache.saveBitmap(fileBitmap, fileKey, fileQuality);
				}
			});
		}

		/**
		 * Empties the memory part; the files stay for the next start.
		 */
		public void clear(Context context) {
			avatarCache.evictAll();
			pictureCache.evictAll();
		}

		private ImuBitmap getFromMemory(String key) {
			ImuBitmap imuBitmap = avatarCache.get(key);
			if (imuBitmap == null) {
				imuBitmap = pictureCache.get(key);
			}
			if (imuBitmap != null && (imuBitmap.bitmap == null || imuBitmap.bitmap.isRecycled())) {
				avatarCache.remove(key);
				pictureCache.remove(key);
				return null;
			}
			return imuBitmap;
		}

		private static void putInMemory(LruCache<String, ImuBitmap> cache, String key, ImuBitmap imuBitmap) {
			if (imuBitmap.bitmap != null) {
				cache.put(key, imuBitmap);
			}
		}

		/**
		 * "#W0#H0#S3http://host/a.jpg!58" gives "http://host/a.jpg!58"; other keys stay as they are.
		 */
		private static String stripVolleyKey(String cacheKey) {
			if (cacheKey == null) {
				return null;
			}
			return cacheKey.replaceFirst("^#W\\d+#H\\d+(#S\\d+)?", "");
		}
	}
}
