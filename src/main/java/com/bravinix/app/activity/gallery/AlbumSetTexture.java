/*
 * Draws one album tile in the album list. The tile is a background rectangle, the cover bitmap
 * center-cropped to the tile's aspect ratio, and a translucent bottom bar with the album name and
 * photo count. It uses the layout fields from BaseTexture and the caller's shared Paint, changing
 * that Paint's color, alpha and text size.
 */
package com.bravinix.app.activity.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 相册列表中的一个相册：封面图（居中裁成正方形）加底部一条 “相册名 张数”。构造参数 context 不保留
 * （绘制不需要），调用方可传 null。
 */
public class AlbumSetTexture extends BaseTexture {

	public int count;
	public String name;

	public AlbumSetTexture(int x, int y, int width, int height, int sw, int sh, int background, Bitmap bitmap,
			boolean isLocal, String url, int count, String name, String thumUrl, Context context) {
		super(x, y, width, height, sw, sh, background, bitmap, isLocal, url, thumUrl);
		this.count = count;
		this.name = name;
	}

	@Override
	public Canvas draw(Bitmap bitmap, int yOffset, Canvas canvas, Paint paint) {
		// Tiles that are off screen draw nothing.
		if (!isVisible(yOffset, canvas.getHeight()))
			return canvas;
		RectF dst = new RectF(x, y + yOffset, x + width, y + height + yOffset);
		paint.setAlpha(255);
		// A background of -1 falls back to light gray.
		paint.setColor(background == -1 ? Color.LTGRAY : background);
		canvas.drawRect(dst, paint);

		if (bitmap != null && !bitmap.isRecycled()) {
			// 居中裁出与格子同比例的区域
			int bw = bitmap.getWidth(), bh = bitmap.getHeight();
			Rect src;
			// Example: a 400x300 cover in a 200x200 tile is relatively wider (80000 > 60000). That
			// gives cw = 300, so the source spans x 50 to 350.
			if (bw * height > bh * width) {
				int cw = bh * width / height;
				src = new Rect((bw - cw) / 2, 0, (bw - cw) / 2 + cw, bh);
			} else {
				int ch = bw * height / width;
				src = new Rect(0, (bh - ch) / 2, bw, (bh - ch) / 2 + ch);
			}
			paint.setColor(Color.WHITE);
			canvas.drawBitmap(bitmap, src, dst, paint);
		}

		// 底部名称条，高为格子的十分之一
		float barH = Math.max(height / 10f, 1f);
		paint.setColor(Color.BLACK);
		paint.setAlpha(128);
		canvas.drawRect(x, y + height + yOffset - barH, x + width, y + height + yOffset, paint);
		paint.setAlpha(255);
		paint.setColor(Color.WHITE);
		// The text is 70% of the bar height, with its baseline a quarter of a bar above the tile's
		// bottom.
		paint.setTextSize(barH * 0.7f);
		paint.setAntiAlias(true);
		String text = (name == null ? "" : name) + " " + count;
		canvas.drawText(text, x + barH / 3, y + height + yOffset - barH * 0.25f, paint);
		return canvas;
	}
}
