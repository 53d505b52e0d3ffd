/*
 * Draws one bitmap on a transparent SurfaceView and can spin it about the view centre, one turn
 * per duration milliseconds. startAround launches an AsyncTask whose background loop steps the
 * angle every 20 ms and publishes it. Each published angle is drawn on the UI thread by
 * drawBitmap, which locks the surface, clears it and draws the scaled, rotated bitmap. While
 * aroundFlag is false, onDraw and setBitmap draw the image at 0 degrees instead.
 */
package com.bravinix.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 *-----------------------
 * 圆周运动SurfaceView
 *
 *-----------------------
 */

public class AroundView extends SurfaceView {

    public static final int SCALE_DIAGONAL = 1;
    public static final int SCALE_EDGE = 2;

    SurfaceHolder holder;
    Bitmap bitmap;
    long duration;
    int scaleMode;
    AroundTask task;
    /**
     * Shared by the UI thread and the task's loop; while it is true, onDraw and setBitmap leave
     * drawing to the task.
     */
    AtomicBoolean aroundFlag;

    public AroundView(Context context) {
        super(context);
        init(context);
    }

    public AroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AroundView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init(context);
    }

    private void init(Context context) {
        holder = getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);

        this.setZOrderOnTop(true);

        aroundFlag = new AtomicBoolean();
        aroundFlag.set(false);
        // SurfaceView skips onDraw by default; this lets onDraw draw the unrotated image.
        setWillNotDraw(false);

        scaleMode = SCALE_DIAGONAL;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!aroundFlag.get())
            drawBitmap(0);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (!aroundFlag.get())
            drawBitmap(0);
    }

    public void setDrawable(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        setBitmap(bitmap);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setScaleMode(int mode) {
        scaleMode = mode;
    }

    private void drawBitmap(float degree) {
        if (bitmap != null && !bitmap.isRecycled()) {
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {

                // The surface buffer still holds the earlier frame, so it is wiped to transparent
                // before the new angle is drawn.
                Paint paint = new Paint();
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)); // clear the canvas
                canvas.drawPaint(paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

                Matrix matrix = new Matrix();

                switch (scaleMode) {
                case SCALE_DIAGONAL:
                    // Example: a 400x300 canvas and a 200x100 bitmap give s = 300 / (1.414 * 200)
                    // ≈ 1.06, so the image becomes about 212x106 and is moved by (93.9, 97.0) to
                    // centre it; its diagonal of about 237 stays under 300 at any angle.
                    float s = (float) (Math.min(canvas.getWidth(), canvas.getHeight()) /
                            (Math.sqrt(2) * Math.max(bitmap.getWidth(), bitmap.getHeight())));
                    matrix.postScale(s, s);
                    matrix.postTranslate((canvas.getWidth() / 2f) - ((bitmap.getWidth() / 2f) * s),
                            (canvas.getHeight() / 2f) - ((bitmap.getHeight() / 2f) * s));
                    break;

                case SCALE_EDGE:
                    // Separate factors per axis fill the canvas exactly, so the translation below
                    // works out to (0, 0) and the corners leave the canvas while turning.
                    float sw = (float) canvas.getWidth() / bitmap.getWidth();
                    float sh = (float) canvas.getHeight() / bitmap.getHeight();
                    matrix.postScale(sw, sh);
                    matrix.postTranslate((canvas.getWidth() / 2f) - ((bitmap.getWidth() / 2f) * sw),
                            (canvas.getHeight() / 2f) - ((bitmap.getHeight() / 2f) * sh));
                    break;
                }
                matrix.postRotate(degree, canvas.getWidth() / 2, canvas.getHeight() / 2);

                canvas.drawBitmap(bitmap, matrix, null);
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    public void startAround() {
        // A zero duration makes this a no-op; otherwise a running task is cancelled and a fresh
        // one starts from angle 0.
        if (duration != 0) {
            if (task != null && !task.isCancelled()) {
                task.cancel(true);
            }
            task = new AroundTask();
            aroundFlag.set(true);
            task.executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    public void stopAround(boolean immediately) {
        // With immediately true the task is cancelled; otherwise only the flag drops, and the loop
        // keeps turning until the angle wraps past 360, so the current turn completes.
        if (immediately && task != null)
            task.cancel(true);
        aroundFlag.set(false);
    }

    public boolean isArounding() {
        return aroundFlag.get();
    }

    private class AroundTask extends AsyncTask<Void, Float, Void> {
        long space;
        float perDegree;

        public AroundTask() {
            space = 20;
            // duration / space is long division: a duration of 2000 gives 100 frames of 3.6
            // degrees, about 2 s per turn, and 2010 also gives 100 frames.
            perDegree = 360f / (duration / space);
        }

        @Override
        protected Void doInBackground(Void... params) {
            float degree = 0;
            while (!isCancelled()) {
                degree = degree + perDegree;
                // aroundFlag is checked only at this wrap, which is what lets a non-immediate stop
                // finish the turn; the frame for 0 is published only if spinning continues.
                if (degree >= 360) {
                    degree = 0; // reset the degree
                    if (!(aroundFlag.get()))
                        break;
                }
                publishProgress(degree);

                try {
                    Thread.sleep(space);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            drawBitmap(values[0]);
        }
    }
}
