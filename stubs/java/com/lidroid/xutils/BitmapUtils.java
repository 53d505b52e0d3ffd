/*
 * Stand-in for xUtils 2.x com.lidroid.xutils.BitmapUtils: only display(view, uri). The picture (an
 * http(s) URL or a file path) is loaded on a background thread, decoded no larger than the screen,
 * kept in a memory cache and set on the view on the main thread, unless the view was given another
 * uri in the meantime.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

	private static final int TIMEOUT = 15 * 1000;

	private final Context context;
	private final BitmapDisplayConfig defaultConfig;
	/**
	 * The only cache here: unlike xUtils, which also keeps downloaded pictures in a disk cache, a
	 * picture evicted from this memory cache is read or downloaded again.
	 */
	private final LruCache<String, Bitmap> memoryCache;
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The uri each view should show now. */
	private final WeakHashMap<View, String> wanted = new WeakHashMap<View, String>();

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext();
		defaultConfig = new BitmapDisplayConfig();
		defaultConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(this.context));
		memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public <T extends View> void display(final T container, final String uri) {
		if (container == null) {
			return;
		}
		synchronized (wanted) {
			wanted.put(container, uri);
		}
		if (uri == null || uri.length() == 0) {
			show(container, null, defaultConfig);
			return;
		}
		Bitmap cached = memoryCache.get(uri);
		if (cached != null && !cached.isRecycled()) {
			setBitmap(container, cached);
			return;
		}
		if (defaultConfig.getLoadingDrawable() != null) {
			setDrawable(container, defaultConfig.getLoadingDrawable());
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri, defaultConfig);
				if (bitmap != null) {
					memoryCache.put(uri, bitmap);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						String now;
						synchronized (wanted) {
							now = wanted.get(container);
						}
						if (uri.equals(now)) {
							show(container, bitmap, defaultConfig);
						}
					}
				});
			}
		});
	}

	private void show(View container, Bitmap bitmap, BitmapDisplayConfig config) {
		if (bitmap != null) {
			setBitmap(container, bitmap);
		} else if (config.getLoadFailedDrawable() != null) {
			setDrawable(container, config.getLoadFailedDrawable());
		}
	}

	private void setBitmap(View container, Bitmap bitmap) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		} else {
			setDrawable(container, new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	@SuppressWarnings("deprecation")
	private void setDrawable(View container, android.graphics.drawable.Drawable drawable) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(drawable);
		} else {
			container.setBackgroundDrawable(drawable);
		}
	}

	private Bitmap load(String uri, BitmapDisplayConfig config) {
		byte[] data;
		try {
			data = read(uri);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		BitmapSize max = config.getBitmapMaxSize();
		int sample = 1;
		if (max != null && max.getWidth() > 0 && max.getHeight() > 0) {
			while (options.outWidth / (sample * 2) >= max.getWidth()
					|| options.outHeight / (sample * 2) >= max.getHeight()) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		options.inPreferredConfig = config.getBitmapConfig();
		try {
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] read(String uri) throws IOException {
		InputStream in;
		HttpURLConnection conn = null;
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				throw new IOException("HTTP " + conn.getResponseCode() + " " + uri);
			}
			in = conn.getInputStream();
		} else {
			in = new FileInputStream(new File(uri.startsWith("file://") ? uri.substring(7) : uri));
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8 * 1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
