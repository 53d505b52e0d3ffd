package com.bravinix.app.utils.setting;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.List;

/**
 * Round avatars: a picture cut to a circle, a circle with a selection mark, and several avatars
 * combined into one round group avatar.
 */
public class CircleBitmap {

	/**
	 * @return the centre square of bitmap cut to a circle (transparent outside), or null for null
	 */
	public static Bitmap getcircleBitmap(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return drawCircle(bitmap, size);
	}

	/**
	 * The avatar as a circle of the given size with a ring of the given colour and width, and the
	 * mark picture in its lower right quarter.
	 */
	public static Bitmap getSelectedBitmap(Bitmap avatar, Bitmap mark, int size, int color, int borderWidth) {
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		if (avatar != null && !avatar.isRecycled()) {
			Bitmap circle = drawCircle(avatar, size);
			canvas.drawBitmap(circle, 0, 0, null);
		}
		Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
		ring.setStyle(Paint.Style.STROKE);
		ring.setColor(color);
		ring.setStrokeWidth(borderWidth);
		float half = borderWidth / 2f;
		canvas.drawOval(new RectF(half, half, size - half, size - half), ring);
		if (mark != null && !mark.isRecycled()) {
			int markSize = size / 3;
			RectF dst = new RectF(size - markSize - borderWidth, size - markSize - borderWidth,
					size - borderWidth, size - borderWidth);
			canvas.drawBitmap(mark, null, dst, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		}
		return output;
	}

	/**
	 * Up to five avatars as small circles around the centre of one circle of the given size,
	 * filled with the background colour; a single avatar fills the circle.
	 *
	 * @param gap space left between the small circles and the edge
	 */
	public static Bitmap getMultiCircleBitmap(List<Bitmap> avatars, int size, int backgroundColor, int gap) {
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
		bg.setColor(backgroundColor);
		float bigR = size / 2f;
		canvas.drawCircle(bigR, bigR, bigR, bg);
		int n = avatars == null ? 0 : avatars.size();
		if (n == 0) {
			return output;
		}
		if (n == 1) {
			Bitmap one = drawCircle(avatars.get(0), Math.max(1, size - 2 * gap));
			if (one != null) {
				canvas.drawBitmap(one, gap, gap, null);
			}
			return output;
		}
		// n equal circles touching each other on a ring inside the big circle
		double sin = Math.sin(Math.PI / n);
		float smallR = (float) (bigR * sin / (1 + sin)) - gap;
		float ringR = bigR - gap - smallR;
		int smallSize = Math.max(1, (int) (2 * smallR));
		for (int i = 0; i < n; i++) {
			Bitmap small = drawCircle(avatars.get(i), smallSize);
			if (small == null) {
				continue;
			}
			double angle = -Math.PI / 2 + 2 * Math.PI * i / n;
			float cx = bigR + (float) (ringR * Math.cos(angle));
			float cy = bigR + (float) (ringR * Math.sin(angle));
			canvas.drawBitmap(small, cx - smallSize / 2f, cy - smallSize / 2f, null);
		}
		return output;
	}

	/**
	 * The centre square of source scaled to size x size and cut to a circle.
	 */
	static Bitmap drawCircle(Bitmap source, int size) {
		if (source == null || source.isRecycled() || size <= 0) {
			return null;
		}
		int side = Math.min(source.getWidth(), source.getHeight());
		float scale = (float) size / side;
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(-(source.getWidth() - side) / 2f * scale, -(source.getHeight() - side) / 2f * scale);
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setShader(shader);
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}
}
