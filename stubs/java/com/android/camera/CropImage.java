/*
 * Stand-in for the device gallery's crop screen (the activity behind com.android.camera.action.CROP), which a build
 * that runs without the device's apps can't have. Instead of letting the user drag a frame it takes the largest
 * centred frame of the asked aspect (extras aspectX, aspectY; none: the whole picture), scales it down to outputX x
 * outputY when those are given, writes it to the "output" Uri in "outputFormat" (JPEG unless PNG is asked) and answers
 * RESULT_OK with that Uri as data; an unreadable picture answers RESULT_CANCELED.
 */
package com.android.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		Uri output = in.getParcelableExtra("output");
		Bitmap src = null;
		try (InputStream is = getContentResolver().openInputStream(in.getData())) {
			src = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (src == null || output == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int ax = in.getIntExtra("aspectX", 0), ay = in.getIntExtra("aspectY", 0);
		int w = src.getWidth(), h = src.getHeight();
		if (ax > 0 && ay > 0) {
			w = Math.min(src.getWidth(), src.getHeight() * ax / ay);
			h = w * ay / ax;
		}
		Bitmap out = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
		int ox = in.getIntExtra("outputX", 0), oy = in.getIntExtra("outputY", 0);
		if (ox > 0 && oy > 0)
			out = Bitmap.createScaledBitmap(out, ox, oy, true);
		Bitmap.CompressFormat format = "PNG".equals(in.getStringExtra("outputFormat")) ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		try (OutputStream os = open(this, output)) {
			out.compress(format, 90, os);
			setResult(RESULT_OK, new Intent().setData(output));
		} catch (Exception e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** A stream writing to uri: a file: Uri directly, others through the content resolver. */
	static OutputStream open(Context context, Uri uri) throws Exception {
		if ("file".equals(uri.getScheme()))
			return new FileOutputStream(uri.getPath());
		return context.getContentResolver().openOutputStream(uri);
	}
}
