/*
 * NetworkImageView that consults MediaCacheUtil before going to the network and post-processes
 * every bitmap it shows. setImageUrl shows a cached bitmap at once and skips the request when its
 * quality is high enough; otherwise Volley fetches the URL rewritten by NetImg.setQuality.
 * setImageBitmap runs the optional IPreDraw hook, shapes the bitmap by shape, and fades in only
 * the first bitmap after an uncached load, tracked through defaultFlag and animFlag.
 */
package com.bravinix.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.bravinix.app.activity.R;
import com.bravinix.app.cache.volley.mediacache.ImuBitmap;
import com.bravinix.app.cache.volley.mediacache.MediaCacheUtil;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.bravinix.app.net.RequestManager;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.utils.setting.CircleBitmap;
import com.bravinix.app.utils.setting.DefaultBitmap;
import com.bravinix.app.utils.setting.RoundBitmap;

public class MyNetworkImageView extends NetworkImageView {

	private int shape = SHAPE_DEFAULT;
	/**
	 * Sent both to the cache lookup and to NetImg.setQuality; QUALITY_ORIGINAL is satisfied only
	 * by a cached entry whose quality is also Integer.MAX_VALUE.
	 */
	private int quality = QUALITY_THUMBNAIL;
	/**
	 * Once true, default and error ids are held in mDefaultImageResId and mErrorImageResId and applied
	 * on the next uncached load.
	 */
	private boolean defaultFlag = false;
	private int mDefaultImageResId = 0;
	private int mErrorImageResId = 0;
	/**
	 * Set only by an uncached setImageUrl; together with a false defaultFlag it makes the next
	 * setImageBitmap fade in.
	 */
	private boolean animFlag = false;
	private boolean isAvatar = false;
	
	public Bitmap mBitmap;
	public IPreDraw iPreDraw;
	
	
	public final static int SHAPE_DEFAULT = 0;
	public final static int SHAPE_RECTANGLE = 1;
	public final static int SHAPE_CIRCLE = 2;

	public final static int QUALITY_THUMBNAIL = 58;
	public final static int QUALITY_320 = 320;
	public final static int QUALITY_ORIGINAL = Integer.MAX_VALUE;
	
	public interface IPreDraw{
		public Bitmap preDraw(Bitmap bitmap);
	}

	public MyNetworkImageView(Context context) {
		super(context);
	}

	public MyNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setShape(int arg) {
		shape = arg;
	}

	public void setQuality(int arg) {
		quality = arg;
	}

	public boolean isAvatar() {
		return isAvatar;
	}

	public void setIsAvatar(boolean isAvatar) {
		this.isAvatar = isAvatar;
	}

	@Override
	@TargetApi(11)
	public void setImageBitmap(Bitmap bmp){
		if(bmp != mBitmap){
			if(bmp == null){
				setImageDrawable(null);
				mBitmap = bmp;
			} else {
				if(iPreDraw != null)
					bmp = iPreDraw.preDraw(bmp);
				Drawable drawable = null;
				try {
					switch (shape) {
					case SHAPE_RECTANGLE:
						Bitmap tempR = RoundBitmap.getRoundBitmap(bmp);
						drawable = new BitmapDrawable(getResources(), tempR);
						break;
					case SHAPE_CIRCLE:
						Bitmap tempC = CircleBitmap.getcircleBitmap(bmp);
						drawable = new BitmapDrawable(getResources(), tempC);
						break;
					default:
						drawable = new BitmapDrawable(getResources(), bmp);
					}
				} catch (OutOfMemoryError e) { // 内存不足时显示空图片
					Bitmap temp = null;
					drawable = new BitmapDrawable(getResources(), temp);
				}
				// 处理进入动画
				if(!this.defaultFlag && animFlag){
					setAlpha(0f);
					setImageDrawable(drawable);
					animate().alpha(1.0f).setDuration(300);
				} else {
					setAlpha(1f);
					setImageDrawable(drawable);
				}
				this.defaultFlag = true;
			} 
		}
	}
	
	public void setImageUrl(String url) {
		// Builds a new ImageLoader on the shared request queue on each call, with the
		// MediaCacheUtil instance as its cache.
		setImageUrl(url, new ImageLoader(RequestManager.getRequestQueue(), MediaCacheUtil.getInstance(this.getContext().getApplicationContext())));
	}
	
	public void setImageUrl(String url, IPreDraw callbak) {
		// The hook stays in the field, so it also applies to later loads on this view.
		this.iPreDraw = callbak;
		setImageUrl(url);
	}
	
	public void setImageUrl(String url, ImageLoader imageLoader, IPreDraw callbak) {
		this.iPreDraw = callbak;
		setImageUrl(url, imageLoader);
	}

	@Override
	public void setImageUrl(String url, ImageLoader imageLoader) {
		// Null, empty or uncached URL: return to the fade-in state and apply any placeholder ids
		// held while an image was showing.
		if (url == null || url.equals("") || !MediaCacheUtil.Cache.getInstance().hasBitmap(url)) {
			defaultFlag = false;
			animFlag = true;
			if (mDefaultImageResId != 0) {
				super.setDefaultImageResId(mDefaultImageResId);
				mDefaultImageResId = 0;
			}
			if (mErrorImageResId != 0) {
				super.setErrorImageResId(mErrorImageResId);
				mErrorImageResId = 0;
			}
		} else {
			// Runs before defaultFlag is set, so 0 reaches NetworkImageView when no image has been
			// shown yet; otherwise 0 is only stored as pending.
			setDefaultImageResId(0);
			defaultFlag = true;
			animFlag = false;
			ImuBitmap imuBitmap = MediaCacheUtil.Cache.getInstance().getNetBitmap(url, isAvatar, quality);
			if(imuBitmap != null){
				setImageBitmap(imuBitmap.bitmap);
				// Example: quality 320 with a cached entry at 58 shows the 58 bitmap now but still
				// requests 320; a cached entry at 320 or higher ends here.
				if(quality <= imuBitmap.quality)
				{
					onCacheResponse();
					return;
				}
			}
		}
		
		// Uncached URLs, and cached ones below the wanted quality, reach Volley here with the URL
		// rewritten for quality.
		super.setImageUrl(NetImg.setQuality(url, quality), imageLoader);
	}
	
	/**
	 * Hook for subclasses, called when a cached bitmap made the network request unnecessary.
	 */
	protected void onCacheResponse() {
		
	}

	@Override
	public void setDefaultImageResId(int id) {
		if(!defaultFlag){
			super.setDefaultImageResId(id);
		} else {
			mDefaultImageResId = id;
		}
	}

	@Override
	public void setErrorImageResId(int id) {
		if(!defaultFlag){
			super.setErrorImageResId(id);
		} else {
			mErrorImageResId = id;
		}
	}

	@Override
	public void setImageResource(int resourceId) {
		 
			// In each of the three shapes, four known drawables become DefaultBitmap bitmaps set
			// through ImageView.setImageBitmap, bypassing preDraw, shaping and defaultFlag, so a
			// placeholder never uses up the fade-in; any other id is decoded and goes through this
			// class's setImageBitmap.
			switch (shape) {
			case SHAPE_DEFAULT:
				switch (resourceId) {
				case R.drawable.im_chat_image_loading:
					super.setImageBitmap(DefaultBitmap.getBitmap(12));
					break;
				case R.drawable.im_chat_image_error:
					super.setImageBitmap(DefaultBitmap.getBitmap(13));
					break;
				case R.drawable.im_avatar_default: 
					super.setImageBitmap(DefaultBitmap.getBitmap(1));
					break;
				case R.drawable.group_avatar_default: 
					super.setImageBitmap(DefaultBitmap.getBitmap(7));
					break;
				default:
					setImageBitmap(BitmapFactory.decodeResource(getResources(), resourceId));
				}
				break;
			case SHAPE_RECTANGLE:
				switch (resourceId) {
				case R.drawable.im_chat_image_loading:
					super.setImageBitmap(DefaultBitmap.getBitmap(12));
					break;
				case R.drawable.im_chat_image_error:
					super.setImageBitmap(DefaultBitmap.getBitmap(13));
					break;
				case R.drawable.im_avatar_default: 
					super.setImageBitmap(DefaultBitmap.getBitmap(2));
					break;
				case R.drawable.group_avatar_default: 
					super.setImageBitmap(DefaultBitmap.getBitmap(8));
					break;
				default:
					setImageBitmap(BitmapFactory.decodeResource(getResources(), resourceId));
				}
				break;
			case SHAPE_CIRCLE:
				switch (resourceId) {
				case R.drawable.im_chat_image_loading:
					super.setImageBitmap(DefaultBitmap.getBitmap(12));
					break;
				case R.drawable.im_chat_image_error:
					super.setImageBitmap(DefaultBitmap.getBitmap(13));
					break;
				case R.drawable.im_avatar_default: 
					super.setImageBitmap(DefaultBitmap.getBitmap(0));
					break;
				case R.drawable.group_avatar_default: 
					super.setImageBitmap(DefaultBitmap.getBitmap(6));
					break;
				default:
					setImageBitmap(BitmapFactory.decodeResource(getResources(), resourceId));
				}
				break;
			default:
				setImageBitmap(BitmapFactory.decodeResource(getResources(), resourceId));
			}
	}

}
