package com.bravinix.app.cache.volley.mediacache;

import android.graphics.Bitmap;

/**
 * A cached picture with the quality it was fetched at (the "!quality" size of its URL,
 * NetImg.QUALITY_ORIGINAL for a full picture).
 */
public class ImuBitmap {

	public Bitmap bitmap;
	public int quality;

	public ImuBitmap(Bitmap bitmap, int quality) {
		this.bitmap = bitmap;
		this.quality = quality;
	}
}
