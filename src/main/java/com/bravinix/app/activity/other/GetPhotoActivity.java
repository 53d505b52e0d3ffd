/*
 * A dialog-style activity that gets a photo from the camera or from a picked image, can crop it to
 * a square through the system crop intent, and compresses the result into resultFile before
 * returning. initVar fixes the three files in one directory: cameraFile receives the camera shot,
 * cropFile is the intermediate that getResult reads, and resultFile is the final output. The
 * request codes send each returning activity back through onActivityResult to CropImg or
 * getResult. A successful result carries "uri" and "path" extras; a failure cancels with an "info"
 * extra.
 */
package com.bravinix.app.activity.other;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bravinix.app.activity.R;
import com.bravinix.app.data.Constants;
import com.bravinix.app.utils.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetPhotoActivity extends Activity {
	Button cameraBtn, localBtn, cancelBtn;
	/**
	 * state is read once in initVar, so any change to the storage mount after the dialog opens is
	 * not seen by the buttons.
	 */
	String state, photoPath;
	File cameraFile, cropFile, resultFile;
	boolean cropFlag;
	static final int PHOTO_REQUEST = 1001, LOCAL_REQUEST = 1002,
			CROP_REQUEST = 1003;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_photo);
		setFinishOnTouchOutside(true);

		initVar();
		setListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cameraFile = null;
		cropFile = null;
		resultFile = null;
	}

	private void initVar() {
		cameraBtn = (Button) findViewById(R.id.btn1);
		localBtn = (Button) findViewById(R.id.btn2);
		cancelBtn = (Button) findViewById(R.id.btn3);
		// Cropping is on unless the caller passes cropFlag=false.
		cropFlag = this.getIntent().getBooleanExtra("cropFlag", true);
		photoPath = getIntent().getStringExtra("photoPath");
		state = Environment.getExternalStorageState();
		String saveDir;
		// When the caller gives a directory, the output gets a name from
		// Constants.getPhotoFileName() there; otherwise it is always photo.jpg in the avatar
		// directory, so each run writes over the last one.
		if (photoPath != null && !photoPath.equals("")) {
			saveDir = photoPath;
			File f = new File(saveDir.trim());
			if (!f.exists())
				f.mkdirs();
			resultFile = new File(saveDir.trim(),
					Constants.getPhotoFileName());
		} else {
			saveDir = Constants.AVATAR_EXACTLY_SAVE_PATH_IN_SDCARD;
			File f = new File(saveDir.trim());
			if (!f.exists())
				f.mkdirs();
			resultFile = new File(saveDir.trim(), "photo.jpg");
		}
		// The camera and crop intermediates share the output directory, and getResult deletes both
		// once it succeeds.
		cameraFile = new File(saveDir.trim(), "camera.jpg");
		cropFile = new File(saveDir.trim(), "crop.jpg");
		// cropFile is created ahead of time because the crop intent and the uncropped copy both
		// write into it. If it cannot be created, the activity cancels with an info message.
		try {
			cropFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "启动相机失败", Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED,
					new Intent().putExtra("info", "获取图片路径错误"));
			finish();
		}
	}

	private void setListener() {
		cameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (state.equals(Environment.MEDIA_MOUNTED)) { // 如果SD卡正常挂载
					Intent i = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE); // 捕获图像的
					i.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(cameraFile)); // 希望拍摄的照片保存地点
					startActivityForResult(i, PHOTO_REQUEST);
				} else {
					Toast.makeText(GetPhotoActivity.this, "没有SD卡", Toast.LENGTH_LONG)
							.show();
				}

			}
		});
		localBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					// The picker may return a file, content or document URI, and getFileUri turns
					// it into a file URI before it is used.
					Intent i1 = new Intent(Intent.ACTION_GET_CONTENT,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					i1.addCategory(Intent.CATEGORY_OPENABLE);
					i1.setType("image/*");
					startActivityForResult(i1, LOCAL_REQUEST);

				} else {
					Toast.makeText(GetPhotoActivity.this, "没有SD卡", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		// Cancelled or failed sub-activities are ignored, so the dialog stays open for another
		// try.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST:
				// Without cropping, the shot is copied byte for byte into cropFile, so getResult
				// always reads from the same file on both paths.
				if (cropFlag) {
					CropImg(Uri.fromFile(cameraFile));
				} else {
					try {
						if (cameraFile.exists()) {
							InputStream inStream = new FileInputStream(
									cameraFile); // 读入原文件
							OutputStream outStream = new FileOutputStream(
									cropFile);
							byte[] buffer = new byte[1444];
							int byteread = 0;
							while ((byteread = inStream.read(buffer)) != -1) {
								outStream.write(buffer, 0, byteread);
							}
							inStream.close();
							outStream.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
						setResult(RESULT_CANCELED,
								new Intent().putExtra("info", "获取图片失败"));
						finish();
						return;
					}
					getResult(Uri.fromFile(cropFile));
				}
				break;
			case LOCAL_REQUEST:
				// A pick with no data leaves the activity open and returns nothing.
				if (data != null) {
					if (cropFlag) {
						CropImg(getFileUri(data.getData()));
					} else {
						getResult(getFileUri(data.getData()));
					}
				}
				break;
			case CROP_REQUEST:
				// The cropped image is read from cropFile, where the "output" extra told the crop
				// activity to write it, not from the returned data.
				if (data != null) {
					getResult(Uri.fromFile(cropFile));
				}
				break;
			}
		}
	}

	/**
	 * Asks for a 1:1 crop, scaled up when needed and saved as JPEG straight into cropFile, and
	 * returns through CROP_REQUEST.
	 */
	private void CropImg(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("output", Uri.fromFile(cropFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, CROP_REQUEST);
	}

	private void getResult(Uri uri) {
		try {
			// uri.getPath() is treated as a file path, so a file URI is expected here; the
			// compressed image is written to resultFile.
			BitmapUtils.compressBitmap(uri.getPath(), resultFile);
		} catch (IOException e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED,
					new Intent().putExtra("info", "获取图片失败"));
			finish();
			return;
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		Uri resultUri = Uri.fromFile(resultFile);
		bundle.putString("uri", resultUri.toString());
		bundle.putString("path", resultUri.getPath());
		intent.putExtras(bundle);
		GetPhotoActivity.this
				.setResult(RESULT_OK, intent);
		// The intermediates are removed only after the result is set, so a failed compression
		// keeps them on disk.
		cameraFile.delete();
		cropFile.delete();
		finish();
	}

	@SuppressWarnings("deprecation")
	private Uri getFileUri(Uri uri) {
		if (!uri.toString().startsWith("file://")) {
			if (uri.toString().contains("com.android.") && DocumentsContract.isDocumentUri(this, uri)) {
				String wholeID = DocumentsContract.getDocumentId(uri);
				// A document id such as "image:42", or one with an encoded colon, splits into
				// ["image","42"], and 42 is then matched against the _ID column.
				String[] parts = wholeID.split(":|(%3A)");
				// With no separator the id is empty, no row matches, filePath stays null and the
				// URI is returned unchanged.
				String id = parts.length > 1 ? parts[1] : "";

				String[] column = {MediaStore.Images.Media.DATA};
				String sel = MediaStore.Images.Media._ID + "=?";
				Cursor cursor = this.getContentResolver().
						query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								column, sel, new String[]{ id }, null);
				int columnIndex = cursor.getColumnIndex(column[0]);
				String filePath = null;
				if (cursor.moveToFirst()) {
					filePath = cursor.getString(columnIndex);
				}
				cursor.close();
				if (filePath != null)
					uri = Uri.fromFile(new File(filePath));
			} else {
				String[] proj = {MediaStore.Images.Media.DATA};
				// Any other content URI is queried directly for the DATA column, and the first row
				// is taken as the path.
				Cursor actualimagecursor = managedQuery(uri, proj, null, null,
						null);
				int actual_image_column_index = actualimagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				String img_path = actualimagecursor
						.getString(actual_image_column_index);
				File file = new File(img_path);
				Uri fileUri = Uri.fromFile(file);
				uri = fileUri;
			}
		}
		return uri;
	}

}
