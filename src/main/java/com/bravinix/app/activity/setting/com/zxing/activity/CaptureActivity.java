package com.bravinix.app.activity.setting.com.zxing.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ReturnActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫一扫: reads a QR code and returns its text as RESULT_OK with the extra "result"; a picture
 * without a readable code shows a message and returns RESULT_CANCELED.
 * <p>
 * Picture source: the camera is a device this build does not drive, so the picture is a file
 * whose path is set in the SharedPreferences file "capture_source" under the key "path"
 * (e.g. getSharedPreferences("capture_source", 0).edit().putString("path", "/sdcard/qr.png")).
 * The code is decoded with ZXing: RGBLuminanceSource -> HybridBinarizer -> QRCodeReader.
 */
public class CaptureActivity extends ReturnActivity {

	/** SharedPreferences file naming the picture to scan. */
	public static final String SOURCE_PREFERENCES = "capture_source";
	/** Key of the picture's path in SOURCE_PREFERENCES. */
	public static final String SOURCE_KEY = "path";

	/** Longer side the picture is decoded at. */
	private static final int MAX_SIDE = 1024;

	private ImageView previewIV;
	private TextView statusTV;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		setTitle("扫一扫");
		previewIV = (ImageView) findViewById(R.id.capture_preview);
		statusTV = (TextView) findViewById(R.id.capture_status);

		SharedPreferences sp = getSharedPreferences(SOURCE_PREFERENCES, MODE_PRIVATE);
		String path = sp.getString(SOURCE_KEY, "");
		if (path.equals("") || !new File(path).isFile()) {
			fail("没有找到可以扫描的图片");
			return;
		}
		statusTV.setText("正在识别二维码...");
		new DecodeTask().execute(path);
	}

	private void fail(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * @return the picture with its longer side at most MAX_SIDE, or null
	 */
	static Bitmap decodePicture(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * @return the text of the QR code in bitmap, or null when none can be read
	 */
	static String decodeQRCode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			Result result = new QRCodeReader().decode(binaryBitmap, hints);
			return result.getText();
		} catch (NotFoundException e) {
			return null;
		} catch (ChecksumException e) {
			return null;
		} catch (FormatException e) {
			return null;
		}
	}

	private class DecodeTask extends AsyncTask<String, Void, String> {
		private Bitmap picture;

		@Override
		protected String doInBackground(String... params) {
			picture = decodePicture(params[0]);
			if (picture == null) {
				return null;
			}
			return decodeQRCode(picture);
		}

		@Override
		protected void onPostExecute(String text) {
			if (isFinishing()) {
				return;
			}
			if (picture != null) {
				previewIV.setImageBitmap(picture);
			}
			if (text == null) {
				statusTV.setText("未发现二维码");
				fail("图片中没有可以识别的二维码");
				return;
			}
			statusTV.setText(text);
			setResult(RESULT_OK, new Intent().putExtra("result", text));
			finish();
		}
	}
}
