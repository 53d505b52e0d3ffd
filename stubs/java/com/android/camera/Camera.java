/*
 * Stand-in for the device's camera app (the activity behind android.media.action.IMAGE_CAPTURE), which a build that
 * runs without a camera can't have. It "takes" the picture file named by the system property imu.camera.picture:
 * it copies that file to the EXTRA_OUTPUT the caller asked for and answers RESULT_OK. With no such file it answers
 * RESULT_CANCELED, as a camera the user backed out of.
 *
 * How to set it: System.setProperty("imu.camera.picture", "/path/to/picture.jpg") (the tests do this before they
 * tap the camera button).
 */
package com.android.camera;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Camera extends Activity {
	public static final String PICTURE = "imu.camera.picture";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String picture = System.getProperty(PICTURE);
		Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		int result = RESULT_CANCELED;
		if (picture != null && new File(picture).isFile() && output != null) {
			try (InputStream in = new FileInputStream(picture); OutputStream out = CropImage.open(this, output)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
				result = RESULT_OK;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		setResult(result);
		finish();
	}
}
