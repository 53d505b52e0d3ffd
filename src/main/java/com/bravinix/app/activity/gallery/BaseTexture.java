package com.bravinix.app.activity.gallery;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 画在 BaseSurfaceView 上的一块图片：位置 (x, y)、大小 width x height，所在画布 sw x sh。
 * url 为图片地址（isLocal 时为本地路径），thumUrl 为缩略图地址；defaultBitmap / errorBitmap 为
 * DefaultBitmap 的键（0 表示不画占位图）。
 */
public abstract class BaseTexture {

	public int x, y, width, height;
	public int sw, sh;
	public int background;
	public Bitmap bitmap;
	public boolean isLocal;
	public String url;
	public String thumUrl;
	public int defaultBitmap;
	public int errorBitmap;

	public BaseTexture() {
	}

	public BaseTexture(int x, int y, int width, int height, int sw, int sh, int background, Bitmap bitmap,
			boolean isLocal, String url, String thumUrl) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.sw = sw;
		this.sh = sh;
		this.background = background;
		this.bitmap = bitmap;
		this.isLocal = isLocal;
		this.url = url;
		this.thumUrl = thumUrl;
	}

	/**
	 * 以纵向偏移 yOffset 把 bitmap 画到 canvas 上，返回 canvas。
	 */
	public abstract Canvas draw(Bitmap bitmap, int yOffset, Canvas canvas, Paint paint);

	/**
	 * 偏移 offsetY 后，这一块与 0..bound 的纵向范围是否有重叠。
	 */
	public boolean isVisible(int offsetY, int bound) {
		int top = y + offsetY;
		int bottom = y + height + offsetY;
		return bottom >= 0 && top <= bound;
	}
}
