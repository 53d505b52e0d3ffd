/*
 * Draws the album grid directly on a SurfaceView and scrolls it by hand, leaving what a tap opens
 * to a subclass through startForResult. Each draw locks the canvas and narrows the textures to the
 * visible range head..tail. It paints each one with a cached thumbnail, a cached full image or its
 * default bitmap, queues a load for anything missing, and then posts the canvas. Scrolls and
 * flings move the inherited vertical offset between 0 at the top and the value that brings the
 * last cell's bottom plus colGap to the canvas bottom, then redraw. A tap is hit-tested against
 * the visible range, and the tapped bucket's image list goes to startForResult.
 */
package com.bravinix.app.activity.gallery;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.bravinix.app.activity.mateGroups.multiplePics.ImageBucket;
import com.bravinix.app.activity.mateGroups.multiplePics.ImageItem;
import com.bravinix.app.cache.volley.mediacache.MediaCacheUtil;
import com.android.volley.toolbox.ImageLoader;
import com.bravinix.app.utils.setting.DefaultBitmap;

import java.util.List;

public abstract class AlbumSetSurfaceView extends BaseSurfaceView implements GestureDetector.OnGestureListener{

    /**
     * Textures in grid order; index i here and in dataList must be the same album, since a tapped
     * index selects the bucket.
     */
    private List<AlbumSetTexture> data;

    /**
     * Taken from the canvas on each draw. The scroll and fling bounds read canvasH, so they use
     * the last drawn height, which is 0 before the first frame.
     */
    private int canvasH,canvasW;

    /**
     * Inclusive range of visible texture indices; both draw and hit-testing walk it.
     */
    private int head,tail;

    public MediaCacheUtil.Cache cache;

    private List<ImageBucket> dataList;

    /**
     * data must be non-null because its size is read at once, and an empty list gives tail -1, so
     * nothing is drawn. Each constructor sets the same fields and installs the gesture detector.
     */
    public AlbumSetSurfaceView(Context context,List<AlbumSetTexture> data, ImageLoader imageLoader, LocalRequest localRequest,
                               MediaCacheUtil.Cache cache, List<ImageBucket> dataList) {
        super(context, imageLoader, localRequest, cache);
        this.data = data;

        head=0;
        tail=data.size()-1;

        this.cache=cache;

        this.dataList=dataList;

        initDetector(context);
    }


    public AlbumSetSurfaceView(Context context, AttributeSet attrs, List<AlbumSetTexture> data, ImageLoader imageLoader, LocalRequest localRequest, MediaCacheUtil.Cache cache, List<ImageBucket> dataList) {
        super(context, attrs, imageLoader, localRequest, cache);
        this.data = data;

        head=0;
        tail=data.size()-1;

        this.cache=cache;

        this.dataList=dataList;

        initDetector(context);
    }

    public AlbumSetSurfaceView(Context context, AttributeSet attrs, int defStyle, List<AlbumSetTexture> data, ImageLoader imageLoader, LocalRequest localRequest, MediaCacheUtil.Cache cache, List<ImageBucket> dataList) {
        super(context, attrs, defStyle, imageLoader, localRequest, cache);
        this.data = data;

        head=0;
        tail=data.size()-1;

        this.cache=cache;

        this.dataList=dataList;

        initDetector(context);
    }

    /**
     * Only tail is reset here; head is recomputed on the next draw.
     */
    public void setData(List<AlbumSetTexture> data){
        this.data=data;
        tail=data.size()-1;

    }

    @Override
    public void initDetector(Context context) {
        detector=new GestureDetector(context,this);
    }

    @Override
    public void draw() {

        // The canvas comes back locked and is posted at the end only when non-null.
        Canvas canvas=setFirstAndLastItem();

        if(canvas!=null){


            canvasW=canvas.getWidth();
            canvasH=canvas.getHeight();

            canvas.drawColor(Color.WHITE);

            for(int i=head;i<=tail;i++){
                AlbumSetTexture albumSetTexture=data.get(i);

                Bitmap bitmap=null;
                // The thumbnail is preferred; the full url is tried only when the thumbnail url is
                // null or absent from the cache.
                if(albumSetTexture.thumUrl!=null&&cache.hasBitmap(albumSetTexture.thumUrl)){
                    bitmap=cache.getLocalBitmap(albumSetTexture.thumUrl);
                    if(bitmap==null||bitmap.isRecycled()){
                        //如果位图已经被回收或者获取不到，则请求加载
                        //首先显示默认位图
                        if(albumSetTexture.defaultBitmap!=0) {
                            albumSetTexture.draw(DefaultBitmap.getBitmap(albumSetTexture.defaultBitmap), getYOffset(), canvas, paint);
                        }
                        //然后发起请求
                        if(albumSetTexture.isLocal){
                            //如果是本地图片
                            addLocalRequest(albumSetTexture);
                        }else{
                            addNetRequest(albumSetTexture);
                        }
                        if(albumSetTexture.defaultBitmap!=0) {
                            //再绘制一次默认位图
                            albumSetTexture.draw(DefaultBitmap.getBitmap(albumSetTexture.defaultBitmap), getYOffset(), canvas, paint);
                        }
                    }else{
                        albumSetTexture.draw(bitmap,getYOffset(),canvas,paint);
                    }

                }else if (albumSetTexture.url!=null&&cache.hasBitmap(albumSetTexture.url)){
                    bitmap=cache.getLocalBitmap(albumSetTexture.url);
                    if(bitmap==null||bitmap.isRecycled()){
                        //如果位图已经被回收或者获取不到，则请求加载
                        //首先显示默认位图
                        if(albumSetTexture.defaultBitmap!=0) {
                            albumSetTexture.draw(DefaultBitmap.getBitmap(albumSetTexture.defaultBitmap), getYOffset(), canvas, paint);
                        }
                        //然后发起请求
                        if(albumSetTexture.isLocal){
                            //如果是本地图片
                            addLocalRequest(albumSetTexture);
                        }else{
                            addNetRequest(albumSetTexture);
                        }
                        if(albumSetTexture.defaultBitmap!=0) {
                            //再绘制一次默认位图
                            albumSetTexture.draw(DefaultBitmap.getBitmap(albumSetTexture.defaultBitmap), getYOffset(), canvas, paint);
                        }
                    }else{
                        albumSetTexture.draw(bitmap,getYOffset(),canvas,paint);
                    }

                }else{
                    // Nothing is cached under either path: a load is queued, local or network
                    // depending on isLocal, and the default image is drawn. A defaultBitmap of 0
                    // means no placeholder.
                    if(albumSetTexture.isLocal){
                        //如果是本地图片
                        addLocalRequest(albumSetTexture);
                    }else{
                        addNetRequest(albumSetTexture);
                    }
                        if(albumSetTexture.defaultBitmap!=0) {
                            albumSetTexture.draw(DefaultBitmap.getBitmap(albumSetTexture.defaultBitmap), getYOffset(), canvas, paint);
                        }


                }
                // Only a cached bitmap that was drawn reaches this: placeholder paths leave bitmap
                // null, and an already recycled one is skipped.
                if(bitmap!=null&&!bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }

            // Releases the surface locked in setFirstAndLastItem and shows the frame.
            getHolder().unlockCanvasAndPost(canvas);
        }
    }


    @Override
    public void loadComplete() {

    }

    /**
     * Locks the canvas, and when it is non-null the caller must post it. head becomes the first
     * visible texture scanning forward and tail the last scanning backward. If none is visible,
     * head ends at the last index and tail at 0, so nothing is drawn. An empty data list leaves
     * head and tail as they are.
     */
    private Canvas setFirstAndLastItem(){
        Canvas canvas= getHolder().lockCanvas();

        if(canvas!=null&&!data.isEmpty()){
            head=0;
            AlbumSetTexture texture = data.get(head);
            while (!texture.isVisible(getYOffset(),canvas.getHeight())){
                if(head<data.size()-1) {
                    head++;
                    texture=data.get(head);
                }else{
                    break;
                }
            }
            tail=data.size()-1;
            texture=data.get(tail);
            while (!texture.isVisible(getYOffset(),canvas.getHeight())){
                if(tail>0) {
                    tail--;
                    texture=data.get(tail);
                }else{
                    break;
                }
            }

        }
        return canvas;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        // The first frame is drawn as soon as the surface exists.
        draw();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true on down lets the detector keep receiving this gesture, so scroll, fling
        // and tap get reported.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        int x=(int)e.getX();
        int y=(int)e.getY();
        // -1 means the tap missed every visible cell, so nothing opens.
        int index=getClickedIndex(x,y);
        if(index!=(-1)){
            //跳转到另一个界面
            startForResult(dataList.get(index).imageList);
        }
        return false;
    }

    /**
     * Walks only head..tail with inclusive bounds. The vertical test reuses width because cells
     * are square, and it adds the scroll offset to each texture's y.
     */
    private int getClickedIndex(int x,int y){
        for(int i=head;i<=tail;i++){
            AlbumSetTexture texture = data.get(i);
            if(x>=texture.x&&x<=texture.x+texture.width){
                if(y>=texture.y+getYOffset()&&y<=texture.y+texture.width+getYOffset()){
                    return i;
                }
            }
        }
        return -1;
    }

    public abstract void startForResult(List<ImageItem> imageItemList);

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // GestureDetector gives distanceY as the previous minus the current position, so a value
        // at or below 0 is a downward drag that raises the offset toward 0.
        if(distanceY<=0){
            if(getYOffset()>=0){
                //如果滑动到上边界，则不再进行draw操作
                return false;
            }

            // Clamps at the top: adding -offset sets it to exactly 0. Example: offset -30 and
            // distanceY -50 would reach +20, so only 30 is added.
            if(getYOffset()-distanceY>=0){
                updateYOffset(-getYOffset());
            }else{
                updateYOffset((int)-distanceY);
            }

        }else{
            //解决滑动到底部后的跳动
            if(data!=null&&!data.isEmpty()){
                // On an upward drag, scrolling stops once the last cell's bottom plus colGap sits
                // at or above the canvas bottom.
                if(data.get(data.size()-1).y+colGap+data.get(data.size()-1).width+getYOffset()<=canvasH){
                    //如果滑动到底部了,则不再进行draw操作
                    return false;
                }
            }

            // A step that would carry the last cell past the bottom is replaced by the exact
            // bottom-aligned offset.
            if(data.get(data.size()-1).y+colGap+data.get(data.size()-1).width+getYOffset()-distanceY<=canvasH){
                // Cancels the current offset, then applies the bottom-aligned value. Last texture
                // y=2000, width=353 and canvasH=1800 give -553 minus colGap.
                updateYOffset((-getYOffset()));
                updateYOffset(canvasH-data.get(data.size()-1).y-data.get(data.size()-1).width-colGap);
            }else{
                updateYOffset((int)-distanceY);
            }

        }
        // Only reached when the offset moved; the early returns above skip the redraw.
        draw();
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, final float velocityY) {
        // A running fling is ended first, so only one animator moves the offset at a time.
        if(animator!=null&&animator.isRunning()){
            animator.end();
        }
        final double distance=getSplineFlingDistance(velocityY);
        // cof fixes the starting offset, so each frame sets an absolute offset rather than adding
        // to the previous frame's.
        final float cof =getYOffset();

        // The animated value ends at 1.0, where the whole spline distance has been applied.
        animator=ValueAnimator.ofFloat(1.0f);
        animator.setDuration(getSplineFlingDuration(velocityY));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int os=getYOffset();
                // Skips the frame when flinging down while already at the top, or flinging up with
                // the last cell already at or above the bottom.
                if(velocityY>0&&os>=0||velocityY<0&&data.get(data.size()-1).y+data.get(data.size()-1).width+os-canvasH+colGap<=0){
                    //解决滑动到底部后的跳动
                    //顶部停止
                }else {
                    // Resets the offset to 0 so the following updateYOffset acts as an absolute
                    // set.
                    updateYOffset(-os);
                    if (velocityY > 0) {
                        // Example: cof -500, distance 800 and animated value 0.5 give -100. A
                        // result at or above 0 is not applied, which leaves the offset at 0, the
                        // top.
                        int currentOffset= (int) (cof+((Float)animation.getAnimatedValue()).floatValue()*distance);
                        if(currentOffset<0){
                            updateYOffset(currentOffset);
                        }
                    } else {
                        int currentOffset= (int) (cof-((Float)animation.getAnimatedValue()).floatValue()*distance);
                        // If this position would lift the last cell above the canvas bottom, the
                        // bottom-aligned offset is used instead.
                        if(data.get(data.size()-1).y+data.get(data.size()-1).width+colGap+currentOffset<=canvasH){
                            updateYOffset(-(data.get(data.size()-1).y+data.get(data.size()-1).width+colGap-canvasH));
                        }else{
                            updateYOffset(currentOffset);
                        }

                    }
                    draw();
                }



            }
        });
        animator.start();


        return false;
    }
}
