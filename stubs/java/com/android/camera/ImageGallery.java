/*
 * Stand-in for the device's gallery picker (the activity behind GET_CONTENT / PICK of image/*), which a build that
 * runs without the device's apps can't have. It hands over the newest picture in the media store, as the content Uri
 * of its row (content://media/external/images/media/<id>), with RESULT_OK; with no picture it answers
 * RESULT_CANCELED, as a picker the user backed out of.
 */
package com.android.camera;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

public class ImageGallery extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media._ID + " DESC");
		if (c != null) {
			if (c.moveToFirst())
				setResult(RESULT_OK, new Intent().setData(
						ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0))));
			c.close();
		}
		finish();
	}
}
