package com.bravinix.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding, scaling, compressing and saving of bitmaps.
 */
public class BitmapUtils {

	/** Longer side of a compressed picture. */
	public static final int MAX_SIDE = 1280;
	/** JPEG quality used when no size limit applies. */
	public static final int DEFAULT_QUALITY = 85;

	/**
	 * Compresses the picture at srcPath into outFile as JPEG (longer side at most MAX_SIDE, turned
	 * upright by its EXIF orientation).
	 */
	public static void compressBitmap(String srcPath, File outFile) throws IOException {
		Bitmap bitmap = compressBitmap(srcPath, outFile, -1f);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Decodes the picture at srcPath with its longer side at most MAX_SIDE and upright by its EXIF
	 * orientation. When outFile is not null the result is also written there as JPEG; with
	 * maxSizeKb above 0 the JPEG quality is lowered step by step until the file fits that size
	 * (down to quality 10).
	 *
	 * @return the decoded, scaled bitmap
	 * @throws IOException when the picture cannot be read or the file cannot be written
	 */
	public static Bitmap compressBitmap(String srcPath, File outFile, float maxSizeKb) throws IOException {
		if (srcPath == null || !new File(srcPath).exists()) {
			throw new IOException("没有找到图片: " + srcPath);
		}
		Bitmap bitmap = decodeSampled(srcPath, MAX_SIDE, MAX_SIDE);
		if (bitmap == null) {
			throw new IOException("无法解码图片: " + srcPath);
		}
		bitmap = scaleToFit(bitmap, MAX_SIDE, MAX_SIDE);
		bitmap = rotateByExif(srcPath, bitmap);
		if (outFile != null) {
			int quality = DEFAULT_QUALITY;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			if (maxSizeKb > 0) {
				while (out.size() > maxSizeKb * 1024 && quality > 10) {
					quality -= 10;
					out.reset();
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
				}
			}
			File parent = outFile.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(outFile);
			try {
				out.writeTo(fos);
				fos.flush();
			} finally {
				fos.close();
			}
		}
		return bitmap;
	}

	public static Bitmap drawable2Bitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(w, h, config);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Writes bmp to file (PNG when the name ends in ".png", else JPEG), creating its directory.
	 *
	 * @return true when the file was written
	 */
	public static boolean saveBitmap2file(Bitmap bmp, File file) {
		if (bmp == null || file == null || bmp.isRecycled()) {
			return false;
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			boolean result = bmp.compress(format, DEFAULT_QUALITY, fos);
			fos.flush();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * @return the picture at path, or null when it is missing, not a picture or too large
	 */
	public static Bitmap getLoacalBitmap(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return the picture at path scaled to fit in width x height, keeping its proportions, or
	 *         null when it cannot be decoded
	 */
	public static Bitmap resizeImage2(String path, int width, int height) {
		Bitmap bitmap = decodeSampled(path, width, height);
		if (bitmap == null) {
			return null;
		}
		return scaleToFit(rotateByExif(path, bitmap), width, height);
	}

	/**
	 * Decodes with the largest power-of-two sample size that keeps both sides at least the
	 * requested size.
	 */
	private static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float scale = Math.min((float) maxWidth / w, (float) maxHeight / h);
		if (scale >= 1f) {
			return bitmap;
		}
		int nw = Math.max(1, Math.round(w * scale));
		int nh = Math.max(1, Math.round(h * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, nw, nh, true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	private static Bitmap rotateByExif(String path, Bitmap bitmap) {
		int degrees = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			}
		} catch (IOException e) {
			return bitmap;
		}
		if (degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}
}
