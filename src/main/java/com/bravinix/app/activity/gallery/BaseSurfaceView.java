/*
 * Base class for surface views that draw BaseTexture tiles. It holds the vertical scroll offset,
 * the shared Paint and the GestureDetector, and it starts image loads for tiles whose bitmaps are
 * not cached yet. Files load through LocalRequest and URLs through the Volley ImageLoader. Either
 * way the bitmap ends up in the shared cache, and the view calls loadComplete() and redraws if the
 * surface still exists. The pending and failed sets stop a key being requested again while its
 * load runs or after it has failed.
 */
package com.bravinix.app.activity.gallery;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bravinix.app.cache.volley.mediacache.MediaCacheUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 直接在 Surface 上绘制一组 BaseTexture 的视图的基类：保存纵向滚动偏移（0 为顶部，向上滚动为负），
 * 为缺图的块发起本地或网络加载，并提供与系统滚动一致的惯性距离/时长计算。
 */
public abstract class BaseSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private static final float INFLEXION = 0.35f;
	private static final float DECELERATION_RATE = (float) (Math.log(0.78) / Math.log(0.9));

	protected GestureDetector detector;
	protected Paint paint;
	protected ValueAnimator animator;
	/** 块与块之间（及底部）的留白 */
	protected int colGap = 5;

	protected ImageLoader imageLoader;
	protected LocalRequest localRequest;
	protected MediaCacheUtil.Cache cache;

	/**
	 * Zero is the top, and scrolling down through the content makes it negative.
	 */
	private int yOffset;
	/**
	 * True between surfaceCreated and surfaceDestroyed; loads that finish outside that window skip
	 * the redraw.
	 */
	private boolean surfaceReady;
	private float physicalCoeff;
	/**
	 * Keys whose load is under way.
	 */
	private final Set<String> pending = new HashSet<String>();
	/**
	 * Keys whose load failed; nothing here removes them, so they are not requested again by this
	 * view.
	 */
	private final Set<String> failed = new HashSet<String>();

	public BaseSurfaceView(Context context, ImageLoader imageLoader, LocalRequest localRequest,
			MediaCacheUtil.Cache cache) {
		super(context);
		init(context, imageLoader, localRequest, cache);
	}

	public BaseSurfaceView(Context context, AttributeSet attrs, ImageLoader imageLoader, LocalRequest localRequest,
			MediaCacheUtil.Cache cache) {
		super(context, attrs);
		init(context, imageLoader, localRequest, cache);
	}

	public BaseSurfaceView(Context context, AttributeSet attrs, int defStyle, ImageLoader imageLoader,
			LocalRequest localRequest, MediaCacheUtil.Cache cache) {
		super(context, attrs, defStyle);
		init(context, imageLoader, localRequest, cache);
	}

	private void init(Context context, ImageLoader imageLoader, LocalRequest localRequest, MediaCacheUtil.Cache cache) {
		this.imageLoader = imageLoader;
		this.localRequest = localRequest;
		this.cache = cache;
		paint = new Paint();
		paint.setAntiAlias(true);
		// Pixels per inch derived from the density, with density 1 taken as 160 dpi.
		float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
		// 39.37 converts meters to inches, so gravity is expressed in pixels here.
		physicalCoeff = SensorManager.GRAVITY_EARTH * 39.37f * ppi * 0.84f;
		getHolder().addCallback(this);
	}

	public abstract void initDetector(Context context);

	/**
	 * 把当前可见的块画到 Surface 上。
	 */
	public abstract void draw();

	/**
	 * 某块的图片加载完成（已进入缓存）时调用。
	 */
	public abstract void loadComplete();

	public int getYOffset() {
		return yOffset;
	}

	/**
	 * 偏移量增加 delta（负数向上滚动）。
	 */
	public void updateYOffset(int delta) {
		yOffset += delta;
	}

	protected boolean isSurfaceReady() {
		return surfaceReady;
	}

	/**
	 * 为本地图片块发起加载：有缩略图文件时加载缩略图，否则加载原图。结果进入缓存后重画。
	 */
	public void addLocalRequest(BaseTexture texture) {
		// An existing thumbnail file is preferred, so the load key may be the thumbnail path
		// rather than url.
		final String key = texture.thumUrl != null && new File(texture.thumUrl).exists() ? texture.thumUrl
				: texture.url;
		// A null key, or a key that is already pending or failed, is ignored.
		if (key == null || pending.contains(key) || failed.contains(key))
			return;
		pending.add(key);
		localRequest.addRequest(new Request(cache, key, new Request.Response() {
			@Override
			public void success() {
				pending.remove(key);
			}

			@Override
			public void fail() {
				pending.remove(key);
				failed.add(key);
			}

			@Override
			public void success(Bitmap bitmap) {
				// 位图已在缓存中，这份拷贝用不到
				bitmap.recycle();
				loadComplete();
				if (surfaceReady)
					draw();
			}

			@Override
			public void fail(Bitmap bitmap) {
			}
		}));
	}

	/**
	 * 为网络图片块发起加载（Volley），图片进入缓存后重画。
	 */
	public void addNetRequest(BaseTexture texture) {
		final String key = texture.url;
		if (key == null || imageLoader == null || pending.contains(key) || failed.contains(key))
			return;
		pending.add(key);
		imageLoader.get(key, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// Volley can first answer with a null bitmap when the image is not cached yet. The
				// key then stays pending until the real response arrives.
				Bitmap bitmap = response.getBitmap();
				if (bitmap == null)
					return;
				pending.remove(key);
				// Stored under the url, which is the key draw() checks with cache.hasBitmap.
				if (!cache.hasBitmap(key))
					cache.putMediaCache(key, bitmap, false);
				loadComplete();
				// An immediate response arrives inside the get() call, which during a draw pass
				// already holds the canvas, so only later responses trigger a redraw.
				if (!isImmediate && surfaceReady)
					draw();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				pending.remove(key);
				failed.add(key);
			}
		});
	}

	private double getSplineDeceleration(float velocity) {
		float friction = ViewConfiguration.getScrollFriction();
		return Math.log(INFLEXION * Math.abs(velocity) / (friction * physicalCoeff));
	}

	/**
	 * 以 velocity（像素/秒）惯性滑动时滑过的距离（像素），与系统 OverScroller 的算法相同。
	 */
	public double getSplineFlingDistance(float velocity) {
		// Zero returns at once, since the logarithm in getSplineDeceleration would be negative
		// infinity for it.
		if (velocity == 0)
			return 0;
		double l = getSplineDeceleration(velocity);
		double decelMinusOne = DECELERATION_RATE - 1.0;
		return ViewConfiguration.getScrollFriction() * physicalCoeff * Math.exp(DECELERATION_RATE / decelMinusOne * l);
	}

	/**
	 * 以 velocity 惯性滑动持续的时间（毫秒）。
	 */
	public int getSplineFlingDuration(float velocity) {
		if (velocity == 0)
			return 0;
		double l = getSplineDeceleration(velocity);
		double decelMinusOne = DECELERATION_RATE - 1.0;
		return (int) (1000.0 * Math.exp(l / decelMinusOne));
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Changes reported before surfaceCreated are ignored.
		if (surfaceReady)
			draw();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		if (animator != null && animator.isRunning())
			animator.end();
	}
}
