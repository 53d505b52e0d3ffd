package com.bravinix.app.utils.setting;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Pictures with rounded corners.
 */
public class RoundBitmap {

	/** Corner radius as a part of the shorter side. */
	private static final float CORNER_RATIO = 0.1f;

	/**
	 * @return bitmap with its corners rounded (radius a tenth of the shorter side), or null for
	 *         null
	 */
	public static Bitmap getRoundBitmap(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float radius = Math.min(w, h) * CORNER_RATIO;
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
		return output;
	}
}
