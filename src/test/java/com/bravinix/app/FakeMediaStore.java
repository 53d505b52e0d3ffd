package com.bravinix.app;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The device's media store under Robolectric (which has none): the images table (and an empty thumbnails table) of
 * content://media/external/images/..., kept in an in-memory SQLite database. addPicture() writes a real JPEG file
 * and inserts its row through the ContentResolver, as the camera app would; a file the framework asks it to scan
 * (a camera's file: output) gets its row too, and openFile() opens a row's file.
 */
public class FakeMediaStore extends ContentProvider {
	private SQLiteDatabase db;

	static void install() {
		Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
	}

	/** A w x h JPEG of one colour in DCIM/bucket/name, added to the media store; returns its path. */
	public static String addPicture(String bucket, String name, int w, int h, int color) throws Exception {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), bucket);
		dir.mkdirs();
		File f = new File(dir, name);
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new Canvas(bm).drawColor(color);
		bm.setPixel(0, 0, Color.WHITE);
		try (FileOutputStream o = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, f.getPath());
		v.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(bucket.hashCode()));
		v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
		v.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		return f.getPath();
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table images (_id integer primary key autoincrement, _data text, bucket_id text,"
				+ " bucket_display_name text, date_added integer, mime_type text)");
		db.execSQL("create table thumbnails (_id integer primary key autoincrement, image_id text, _data text)");
		return true;
	}

	/** external/images/media[/id] or external/images/thumbnails[/id]. */
	private static String table(Uri uri) {
		return uri.getPathSegments().get(2).equals("thumbnails") ? "thumbnails" : "images";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		if (uri.getPathSegments().size() > 3) {
			selection = "_id=" + ContentUris.parseId(uri);
			args = null;
		}
		return db.query(table(uri), projection, selection, args, null, null, sort);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table(uri), values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete(table(uri), selection, args);
	}

	/**
	 * MediaStore.scanFile's call ("scan_file", the path), by which the framework turns a camera's file: output into a
	 * content Uri: the file gets its row (once) and its Uri is answered.
	 */
	@Override
	public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
		android.os.Bundle out = new android.os.Bundle();
		if (!"scan_file".equals(method))
			return out;
		File f = new File(arg);
		long id;
		try (Cursor c = db.query("images", new String[] { "_id" }, "_data=?", new String[] { arg }, null, null, null)) {
			if (c.moveToFirst()) {
				id = c.getLong(0);
			} else {
				ContentValues v = new ContentValues();
				v.put(MediaStore.Images.Media.DATA, arg);
				v.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(f.getParentFile().getName().hashCode()));
				v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, f.getParentFile().getName());
				v.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
				id = db.insert("images", null, v);
			}
		}
		out.putParcelable(android.content.Intent.EXTRA_STREAM,
				ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
		return out;
	}

	/** The file of an image's row, opened in the given mode. */
	@Override
	public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
		try (Cursor c = query(uri, new String[] { "_data" }, null, null, null)) {
			if (!c.moveToFirst())
				throw new java.io.FileNotFoundException(uri.toString());
			return android.os.ParcelFileDescriptor.open(new File(c.getString(0)),
					android.os.ParcelFileDescriptor.parseMode(mode));
		}
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}
}
