package com.bravinix.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bravinix.app.cache.volley.mediacache.ImuBitmap;
import com.bravinix.app.data.Constants;
import com.bravinix.app.utils.imuuploadimage.NetImg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File cache of images keyed by URL (or local path). Each entry is two files named after the MD5
 * of the key: "&lt;md5&gt;.img" with the picture and "&lt;md5&gt;.q" with its quality (the
 * "!quality" size it was fetched at, NetImg.QUALITY_ORIGINAL for a full picture).
 */
public class ImuImageFileCache {

	private final File dir;

	public ImuImageFileCache() {
		this(new File(Constants.IMAGE_CACHE_PATH_IN_SDCARD));
	}

	public ImuImageFileCache(File dir) {
		this.dir = dir;
	}

	/**
	 * Stores bmp under url unless a copy of at least that quality is already stored.
	 */
	public void saveBitmap(Bitmap bmp, String url, int quality) {
		if (bmp == null || url == null || bmp.isRecycled()) {
			return;
		}
		if (hasBitmap(url) && readQuality(url) >= quality) {
			return;
		}
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		File img = imageFile(url);
		File tmp = new File(dir, img.getName() + ".tmp");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(tmp);
			Bitmap.CompressFormat format = bmp.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			bmp.compress(format, 90, fos);
			fos.close();
			fos = null;
			if (!tmp.renameTo(img)) {
				tmp.delete();
				return;
			}
			FileOutputStream qos = new FileOutputStream(qualityFile(url));
			try {
				qos.write(String.valueOf(quality).getBytes("UTF-8"));
			} finally {
				qos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			tmp.delete();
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
	 * @return the stored picture with its quality, or null when nothing readable is stored
	 */
	public ImuBitmap getImuBitmap(String url) {
		if (!hasBitmap(url)) {
			return null;
		}
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeFile(imageFile(url).getPath());
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		if (bitmap == null) {
			// an unreadable file is dropped so that the picture is fetched again
			remove(url);
			return null;
		}
		return new ImuBitmap(bitmap, readQuality(url));
	}

	public boolean hasBitmap(String url) {
		return url != null && imageFile(url).exists();
	}

	public void remove(String url) {
		if (url == null) {
			return;
		}
		imageFile(url).delete();
		qualityFile(url).delete();
	}

	private int readQuality(String url) {
		File q = qualityFile(url);
		if (!q.exists()) {
			return NetImg.QUALITY_ORIGINAL;
		}
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(q);
			byte[] buf = new byte[(int) q.length()];
			int n = fis.read(buf);
			return Integer.parseInt(new String(buf, 0, Math.max(n, 0), "UTF-8").trim());
		} catch (Exception e) {
			return NetImg.QUALITY_ORIGINAL;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private File imageFile(String url) {
		return new File(dir, ParamsManager.getMd5sign(url) + ".img");
	}

	private File qualityFile(String url) {
		return new File(dir, ParamsManager.getMd5sign(url) + ".q");
	}
}
