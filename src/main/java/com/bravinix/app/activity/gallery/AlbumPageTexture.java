/*
 * Models one gallery cell that draws either as a grid thumbnail or as a full-screen photo. It
 * starts in album mode, where drawAlbumPage paints a square thumbnail at x, y shifted vertically,
 * plus a selection badge driven by isSelected. resetPhoto switches to photo mode and fits the
 * bitmap to the canvas, storing a scale and a centred rectangle that drawPhotoPage reads. draw
 * dispatches on mode, so resetPhoto must run before any photo drawing.
 */
package com.bravinix.app.activity.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class AlbumPageTexture extends BaseTexture {

    public static final int ORIGINAL=0;

    public static final int ZOOM_IN=1;

    public static final int ZOOM_OUT=2;

    public static final int ALBUM_PAGE_MODE=0;

    public static final int PHOTO_PAGE_MODE=1;

    /**
     * The no-argument constructor leaves this 0, which is album mode.
     */
    private int mode;

    public float fullScreenW;

    public float fullScreenH;

    public int status;

    /**
     * Fitted photo rectangle on screen, set by resetPhoto.
     */
    public float x1,x2,y1,y2;

    private float maxRatio,minRatio;

    public float rawRatio,ratio;

    private Context context;

    public boolean isSelected=false;

    public AlbumPageTexture(int x, int y, int width, int height, int sw, int sh, int background, Bitmap bitmap, boolean isLocal, String url, String thumUrl,Context context) {
        super(x, y, width, height, sw, sh, background, bitmap, isLocal, url, thumUrl);
        this.context=context;
        mode=ALBUM_PAGE_MODE;
    }

    public AlbumPageTexture() {
    }

    /**
     * Needs the inherited bitmap set. There are four cases: the bitmap fits and is drawn 1:1; only
     * the width overflows, so it is scaled to the width; only the height overflows, so it is
     * scaled to the height; or both overflow and the relatively larger side limits the scale. The
     * other two ratio bounds are twice and half the fit scale.
     */
    public void resetPhoto(Canvas canvas){
        mode=PHOTO_PAGE_MODE;

        int localBitmapW=bitmap.getWidth();
        int localBitmapH=bitmap.getHeight();


        fullScreenW=canvas.getWidth();
        fullScreenH=canvas.getHeight();

        if(localBitmapW<=fullScreenW&&localBitmapH<=fullScreenH){
            rawRatio=1;

            ratio=rawRatio;

            maxRatio=rawRatio*2;
            minRatio=rawRatio*0.5f;

            x1=(fullScreenW-localBitmapW*ratio)/2;
            x2=x1+localBitmapW*ratio;
            y1=(fullScreenH-localBitmapH*ratio)/2;
            y2=y1+localBitmapH*ratio;
        }else if (localBitmapW>fullScreenW&&localBitmapH<=fullScreenH){
            // Example: 2000x1000 on a 1080x1920 canvas gives rawRatio 0.54 and height 540, so y1
            // is 690 and y2 is 1230.
            rawRatio=fullScreenW/localBitmapW;

            ratio=rawRatio;

            maxRatio=rawRatio*2;
            minRatio=rawRatio*0.5f;

            x1=0;
            x2=fullScreenW;
            y1=(fullScreenH-localBitmapH*ratio)/2;
            y2=y1+localBitmapH*ratio;
        }else if(localBitmapW<=fullScreenW&&localBitmapH>fullScreenH){
            rawRatio=fullScreenH/localBitmapH;

            ratio=rawRatio;

            maxRatio=rawRatio*2;
            minRatio=rawRatio*0.5f;

            y1=0;
            y2=fullScreenH;
            x1=(fullScreenW-localBitmapW*ratio)/2;
            x2=x1+localBitmapW*ratio;
        }else {


            // Example: 3000x4000 on 1080x1920 has bitmapRatio 1.33, under screenRatio 1.78, so
            // width limits: rawRatio 0.36, height 1440, y1 240.
            float screenRatio=fullScreenH/fullScreenW;
            float bitmapRatio=(float)localBitmapH/localBitmapW;
            if(bitmapRatio>screenRatio){
                rawRatio=fullScreenH/localBitmapH;

                ratio=rawRatio;

                maxRatio=rawRatio*2;
                minRatio=rawRatio*0.5f;

                y1=0;
                y2=fullScreenH;
                x1=(fullScreenW-localBitmapW*ratio)/2;
                x2=x1+localBitmapW*ratio;
            }else {
                rawRatio=fullScreenW/localBitmapW;
                ratio=rawRatio;

                maxRatio=rawRatio*2;
                minRatio=rawRatio*0.5f;

                x1=0;
                x2=fullScreenW;
                y1=(fullScreenH-localBitmapH*ratio)/2;
                y2=y1+localBitmapH*ratio;
        }}



    }





    /**
     * draw passes its yOffset here, so in photo mode that argument shifts the picture
     * horizontally.
     */
    public Canvas drawPhotoPage(Bitmap bitmap,int offsetX,Canvas canvas,Paint paint){
        paint.setAlpha(255);
        paint.setColor(Color.WHITE);
        canvas.drawBitmap(bitmap,new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()),new RectF(x1+offsetX,y1,x2+offsetX,y2),paint);
        return canvas;
    }


    public Canvas drawAlbumPage(Bitmap bitmap, int offset, Canvas canvas, Paint paint){
        // Nothing is drawn for a cell outside the canvas.
        if(isVisible(offset,canvas.getHeight())){
            paint.setColor(Color.GRAY);
            RectF rectF=new RectF(x,y+offset,x+width,y+height+offset);
            canvas.drawRect(rectF,paint);

            paint.setColor(Color.WHITE);
            // setAlpha follows setColor because setColor also replaces the alpha.
            paint.setAlpha(255);
            canvas.drawBitmap(bitmap,new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()),new RectF(x,y+offset,x+width,y+height+offset),paint);

            if(isSelected){
                //选中时灰色阴影
                paint.setColor(Color.LTGRAY);
                // The half-opaque overlay keeps the thumbnail visible under the selection tint.
                paint.setAlpha(128);
                RectF frame=new RectF(x,y+offset,x+width,y+height+offset);
                canvas.drawRect(frame,paint);

                paint.setColor(Color.parseColor("#24aafe"));
                paint.setAlpha(255);
                // The badge is centred 90 percent across and 10 percent down: a blue disc of
                // radius width*0.1 under a white dot of width*0.05.
                canvas.drawCircle(x+width*0.9f,y+offset+height*0.1f,width*0.1f,paint);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(x+width*0.9f,y+offset+height*0.1f,width*0.05f,paint);

            }else{
                paint.setColor(Color.parseColor("#9c9c9c"));
                paint.setAlpha(255);
                // When unselected, the white disc is width*0.075, leaving a thinner gray ring.
                canvas.drawCircle(x+width*0.9f,y+offset+height*0.1f,width*0.1f,paint);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(x+width*0.9f,y+offset+height*0.1f,width*0.075f,paint);
            }


        }
        return canvas;
    }


    /**
     * True when the top or bottom edge, shifted by offsetY, lies within [0, bound]. Example: y
     * 1800, height 353, offsetY -200 and bound 1920 put the top at 1600, so the cell counts as
     * visible.
     */
    public boolean isVisible(int offsetY,int bound){
        if(y+offsetY>=0&&y+offsetY<=bound||y+height+offsetY>=0&&y+height+offsetY<=bound){
            return true;
        }else {
            return false;
        }
    }

    @Override
    public Canvas draw(Bitmap bitmap, int yOffset, Canvas canvas, Paint paint) {
        // Other mode values draw nothing and return the canvas unchanged.
        if(mode==ALBUM_PAGE_MODE){
            canvas=drawAlbumPage(bitmap,yOffset,canvas,paint);
        }else if(mode==PHOTO_PAGE_MODE){
            canvas=drawPhotoPage(bitmap,yOffset,canvas,paint);
        }
        return canvas;
    }
}
