package com.bravinix.app.utils.setting;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.bravinix.app.ImuApplication;
import com.bravinix.app.activity.R;

/**
 * The placeholder pictures, decoded once and shared. Keys:
 * 0/1/2 default avatar as circle / as is / with rounded corners,
 * 6/7/8 default group avatar as circle / as is / with rounded corners,
 * 12 picture loading, 13 picture failed to load.
 */
public class DefaultBitmap {

	public static final int AVATAR_CIRCLE = 0;
	public static final int AVATAR = 1;
	public static final int AVATAR_ROUND = 2;
	public static final int GROUP_AVATAR_CIRCLE = 6;
	public static final int GROUP_AVATAR = 7;
	public static final int GROUP_AVATAR_ROUND = 8;
	public static final int IMAGE_LOADING = 12;
	public static final int IMAGE_ERROR = 13;

	private static final SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>();

	/**
	 * @return the picture for key, or null for a key that stands for none
	 */
	public static synchronized Bitmap getBitmap(int key) {
		Bitmap bitmap = bitmaps.get(key);
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}
		switch (key) {
		case AVATAR_CIRCLE:
			bitmap = CircleBitmap.getcircleBitmap(decode(R.drawable.im_avatar_default));
			break;
		case AVATAR:
			bitmap = decode(R.drawable.im_avatar_default);
			break;
		case AVATAR_ROUND:
			bitmap = RoundBitmap.getRoundBitmap(decode(R.drawable.im_avatar_default));
			break;
		case GROUP_AVATAR_CIRCLE:
			bitmap = CircleBitmap.getcircleBitmap(decode(R.drawable.group_avatar_default));
			break;
		case GROUP_AVATAR:
			bitmap = decode(R.drawable.group_avatar_default);
			break;
		case GROUP_AVATAR_ROUND:
			bitmap = RoundBitmap.getRoundBitmap(decode(R.drawable.group_avatar_default));
			break;
		case IMAGE_LOADING:
			bitmap = decode(R.drawable.im_chat_image_loading);
			break;
		case IMAGE_ERROR:
			bitmap = decode(R.drawable.im_chat_image_error);
			break;
		default:
			return null;
		}
		if (bitmap != null) {
			bitmaps.put(key, bitmap);
		}
		return bitmap;
	}

	/**
	 * Forgets the decoded pictures; they are decoded again when next asked for. They are not
	 * recycled, since views may still show them.
	 */
	public static synchronized void releaseAllBitmap() {
		bitmaps.clear();
	}

	private static Bitmap decode(int resId) {
		Resources resources = ImuApplication.sInstance.getResources();
		return BitmapFactory.decodeResource(resources, resId);
	}
}
