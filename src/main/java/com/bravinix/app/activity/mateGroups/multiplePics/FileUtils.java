/*
 * Turns an incoming Uri into a local file path, writes bitmaps as JPEG files and empties the
 * upload cache directory. getPathFromUrl first tries the media store DATA column and falls back to
 * copyToCache, which streams the content into a "shared" folder under the app cache directory. The
 * IO failures these methods catch are printed or returned as null instead of being thrown.
 */
package com.bravinix.app.activity.mateGroups.multiplePics;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.bravinix.app.data.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 发表主题时用到的文件操作：把分享进来的 Uri 变成本地路径、保存压缩后的图片、清理上传缓存目录
 * （Constants.COMMIT_CACHE_PATH_IN_SDCARD）。
 */
public class FileUtils {

	/**
	 * Uri 对应的本地文件路径。file: 直接取路径；content: 先查媒体库的 DATA 列，查不到时把内容拷到
	 * 应用缓存目录，返回拷贝的路径。都不行时返回 null。
	 */
	public static String getPathFromUrl(Context context, Uri uri) {
		if (uri == null)
			return null;
		String scheme = uri.getScheme();
		// A Uri with no scheme is treated as a plain file path.
		if (scheme == null || scheme.equals("file"))
			return uri.getPath();
		if (scheme.equals("content")) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
						null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					String path = cursor.getString(0);
					// A DATA value that points to a missing file falls through to copying.
					if (path != null && new File(path).exists())
						return path;
				}
			} catch (RuntimeException e) {
				// 提供方没有 DATA 列，下面改为拷贝
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return copyToCache(context, uri);
		}
		// Any other scheme, such as http, gives null.
		return null;
	}

	private static String copyToCache(Context context, Uri uri) {
		File dir = new File(context.getCacheDir(), "shared");
		if (!dir.exists() && !dir.mkdirs())
			return null;
		// The time prefix keeps repeated copies of the same Uri from overwriting each other; the
		// name always ends in ".jpg", whatever the content type.
		File out = new File(dir, System.currentTimeMillis() + "_" + Math.abs(uri.toString().hashCode()) + ".jpg");
		InputStream in = null;
		OutputStream os = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null)
				return null;
			os = new FileOutputStream(out);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				os.write(buf, 0, n);
			return out.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
				if (os != null)
					os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 以 JPEG（质量 90）把位图写入 file，必要时建好上级目录。位图为 null 时什么都不写。
	 */
	public static void saveBitmap(Bitmap bm, File file) {
		if (bm == null)
			return;
		File parent = file.getParentFile();
		// The mkdirs result is not checked, so a failure surfaces as the FileNotFoundException
		// caught below.
		if (parent != null && !parent.exists())
			parent.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 删除上传缓存目录中的文件。
	 */
	public static void deleteDir() {
		// Only plain files at the top level are deleted; subfolders and the directory itself stay.
		// listFiles gives null when the directory is missing.
		File dir = new File(Constants.COMMIT_CACHE_PATH_IN_SDCARD);
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isFile())
				f.delete();
		}
	}
}
