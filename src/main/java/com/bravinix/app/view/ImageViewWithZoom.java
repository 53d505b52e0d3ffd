/*
 * ImageView that loads an image by URL, preferring the media cache and otherwise fetching it with
 * AsyncImageLoader, then optionally resizing and caching it. Each loaded bitmap's size is written
 * into one shared Point, and every setImageBitmap call, whether cached or fetched, notifies the
 * Callback. zoomImg is the static resizer that LocalImageView also uses.
 */
package com.bravinix.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bravinix.app.cache.volley.mediacache.ImuBitmap;
import com.bravinix.app.cache.volley.mediacache.MediaCacheUtil;
import com.bravinix.app.utils.AsyncImageLoader;
import com.bravinix.app.utils.BitmapUtils;

public class ImageViewWithZoom extends ImageView {
	
	private final static String TAG = ImageViewWithZoom.class.getName();
	/**
	 * Size of the last bitmap shown by setUrl; it stays 0x0 until a load succeeds, and
	 * getBitmapSize returns this same object.
	 */
	private Point size = new Point();
	private Callback callback;
	
	public interface Callback{
		public void imageReady();
	}
	
	private AsyncImageLoader loader;
	
	public ImageViewWithZoom(Context context, AttributeSet attrs) {
		super(context, attrs);
		loader = new AsyncImageLoader(getContext().getApplicationContext());
	}
	
	public void setCallback(Callback callback){
		this.callback = callback;
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if(callback != null)
			callback.imageReady();
	}
	
	public void setUrl(final String url, final int newWidth, final int newHeight){
		// Cache hits are shown as stored, without the newWidth/newHeight resizing applied to
		// fetched images.
		ImuBitmap bmpFromSD = MediaCacheUtil.getInstance(getContext().getApplicationContext()).getNetBitmap(url, false, Integer.MAX_VALUE);
		if(bmpFromSD != null){
			size.set(bmpFromSD.bitmap.getWidth(), bmpFromSD.bitmap.getHeight());
			setImageBitmap(bmpFromSD.bitmap);
		} else {
			loader.loaDrawable(url, new AsyncImageLoader.ImageCallBack() {
				@Override
				public void imageLoaded(Drawable imageDrawable) {
					if (imageDrawable != null) {
						Bitmap bmp = BitmapUtils.drawable2Bitmap(imageDrawable);
						// Both zero skips resizing, and one zero keeps the aspect ratio; the
						// resized copy is what gets cached, so a later cache hit returns it at
						// that size.
						if(newWidth != 0 || newHeight != 0)
							bmp = zoomImg(bmp, newWidth, newHeight);
						MediaCacheUtil.getInstance(getContext().getApplicationContext()).putMediaCache(url, bmp, false);
						size.set(bmp.getWidth(), bmp.getHeight());
						setImageBitmap(bmp);
					}
				}
			});
		}
	}
	
	public Point getBitmapSize() {
		return size;
	}
	
	// 缩放图片。某一维度为0时按另一维度等比缩放。
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// Example: 800x600 with newWidth 400 and newHeight 0 gives newHeight = 600 * 400 / 800 =
		// 300, so both scale factors are 0.5.
		if (newHeight == 0) {
			newHeight = height * newWidth / width;
		}
		if (newWidth == 0) {
			newWidth = width * newHeight / height;
		}
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);
		// The source is recycled (unless it is returned itself, unscaled), so callers must not use bm afterwards.
		if (newbm != bm && !bm.isRecycled()) {
			bm.recycle();
		}

		return newbm;
	}

}
