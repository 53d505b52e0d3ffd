/*
 * Reads the device's image media store into albums grouped by bucket id. Each album holds
 * ImageItems, and their thumbnail paths come from a separate thumbnails query matched by image id.
 * The one shared instance comes from getHelper and needs init(context) before any read; without
 * it, buildBuckets returns an empty list, and that empty list is then cached like any other
 * result. The built list is kept in buckets and handed back to every caller until a refresh is
 * asked for. A runtime error while reading is printed, and the albums gathered up to that point
 * are kept.
 */
package com.bravinix.app.activity.mateGroups.multiplePics;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 从媒体库读出手机上的相册（按 bucket 分组的图片）。结果会保留，getImagesBucketList(false) 直接返回上次
 * 的结果，传 true 时重新读取。媒体库查不到（游标为 null）时没有相册。
 */
public class AlbumHelper {

	/**
	 * Created lazily under the class lock.
	 */
	private static AlbumHelper instance;

	private Context context;
	private ContentResolver resolver;
	private List<ImageBucket> buckets;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null)
			instance = new AlbumHelper();
		return instance;
	}

	public void init(Context context) {
		// Only the first context is kept; later init calls have no effect.
		if (this.context == null) {
			this.context = context;
			this.resolver = context.getContentResolver();
		}
	}

	/**
	 * 所有含图片的相册，图片多的在前；每个相册内较新的图片在前。
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		// The cached list object itself is returned, so all callers share it.
		if (buckets == null || refresh) {
			buckets = buildBuckets();
		}
		return buckets;
	}

	private List<ImageBucket> buildBuckets() {
		List<ImageBucket> result = new ArrayList<ImageBucket>();
		if (resolver == null)
			return result;
		// Thumbnails are fetched in one query up front and looked up by image id, instead of
		// querying once per image.
		HashMap<String, String> thumbnails = getThumbnails();
		// Keeps albums in the order they first appear; Collections.sort is stable, so albums that
		// compare equal keep this order.
		LinkedHashMap<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		// The column order must match the getString indexes 0 to 4 used below.
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATE_ADDED };
		Cursor cursor = null;
		try {
			cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
			if (cursor == null)
				return result;
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				String path = cursor.getString(1);
				if (path == null || path.equals(""))
					continue;
				String bucketId = cursor.getString(2);
				String bucketName = cursor.getString(3);
				// A missing date counts as 0.
				long added = cursor.isNull(4) ? 0 : cursor.getLong(4);

				ImageBucket bucket = map.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = bucketName;
					bucket.imageList = new ArrayList<ImageItem>();
					map.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = id;
				item.imagePath = path;
				// Null when the image has no thumbnail.
				item.thumbnailPath = thumbnails.get(id);
				item.seconds = added;
				bucket.imageList.add(item);
				bucket.count++;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		for (ImageBucket bucket : map.values()) {
			if (bucket.count > 0) {
				Collections.sort(bucket.imageList);
				result.add(bucket);
			}
		}
		Collections.sort(result);
		return result;
	}

	/**
	 * 图片 id 到其缩略图路径。
	 */
	@SuppressWarnings("deprecation")
	private HashMap<String, String> getThumbnails() {
		HashMap<String, String> thumbnails = new HashMap<String, String>();
		String[] columns = { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
		Cursor cursor = null;
		try {
			cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns, null, null, null);
			if (cursor == null)
				return thumbnails;
			while (cursor.moveToNext()) {
				String imageId = cursor.getString(0);
				String path = cursor.getString(1);
				if (imageId != null && path != null)
					thumbnails.put(imageId, path);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return thumbnails;
	}
}
