/*
 * ImageView that shows a placeholder, queues a Request for the URL on a LocalRequest, and swaps in
 * the result resized by ImageViewWithZoom.zoomImg, or an error image on failure. Placeholder and
 * error bitmaps come from DefaultBitmap by the two resource ids, which the setters may change
 * before setImageUrl. Every bitmap set on this view goes through the overridden setImageBitmap,
 * which animates alpha toward 1.
 */
package com.bravinix.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bravinix.app.activity.gallery.LocalRequest;
import com.bravinix.app.activity.gallery.Request;
import com.bravinix.app.cache.volley.mediacache.MediaCacheUtil;
import com.bravinix.app.utils.setting.DefaultBitmap;

public class LocalImageView extends ImageView {
    
    private int defaultImageResourceId = 12;

    private int errorImageResourceId = 13;

    public LocalImageView(Context context) {
        super(context);
    }

    public LocalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocalImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setErrorImageResourceId(int errorImageResourceId) {
        this.errorImageResourceId = errorImageResourceId;
    }

    public void setDefaultImageResourceId(int defaultImageResourceId) {
        this.defaultImageResourceId = defaultImageResourceId;
    }

    public void setImageUrl(String url, MediaCacheUtil.Cache cache, LocalRequest localRequest, final int w, final int h) {
        // Both are required; the check throws before the view changes.
        if (cache == null || localRequest == null) {
            throw new NullPointerException();
        }
        if (url == null) {
            // A null URL skips the request entirely and shows the error image at once.
            setImageBitmap(DefaultBitmap.getBitmap(errorImageResourceId));
        } else {
            setImageBitmap(DefaultBitmap.getBitmap(defaultImageResourceId));
            localRequest.addRequest(new Request(cache, url, new Request.Response() {
                @Override
                public void success(Bitmap bitmap) {
                    // w and h follow zoomImg's rules, so zero in one dimension keeps the aspect
                    // ratio.
                    final Bitmap bitmap1 =  ImageViewWithZoom.zoomImg(bitmap, w, h);
                    if (bitmap1 != bitmap) bitmap.recycle();
                    // post hands the bitmap to the view's UI-thread queue, so it is set there
                    // whichever thread delivered success or fail.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setImageBitmap(bitmap1);
                        }
                    });
                }

                @Override
                public void fail(Bitmap bitmap) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setImageBitmap(DefaultBitmap.getBitmap(errorImageResourceId));
                        }
                    });
                }

                @Override
                public void success() {

                }

                @Override
                public void fail() {

                }

            }));
        }
    }

    /**
     * 默认为带进入动画的设置ImageBitmap;
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // The fade starts from the view's current alpha, so at the default alpha of 1 it shows no
        // change.
        this.animate().alpha(1.0f).setDuration(300);
    }
}
