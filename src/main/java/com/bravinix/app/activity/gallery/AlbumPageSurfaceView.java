/*
 * Draws one album's photos as a scrollable grid on a SurfaceView and toggles a photo's selection
 * on tap; the selected paths live in the shared Bimp.drr list. Each draw pass paints only the
 * visible textures and marks each one selected when its url is in Bimp.drr. A texture uses its
 * cached bitmap, or a placeholder while a local or network load starts; BaseSurfaceView redraws
 * when that load finishes. Vertical drags move the y offset, clamped so the content stays on
 * screen.
 */
package com.bravinix.app.activity.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.bravinix.app.activity.mateGroups.multiplePics.Bimp;
import com.bravinix.app.cache.volley.mediacache.MediaCacheUtil;
import com.bravinix.app.utils.setting.DefaultBitmap;

import java.util.List;

/**
 * 一个相册内的照片网格，直接画在 Surface 上：上下拖动滚动，轻触一张照片选中或取消（选中的路径在
 * Bimp.drr，最多 9 张）。
 */
public class AlbumPageSurfaceView extends BaseSurfaceView implements GestureDetector.OnGestureListener {

	private static final int MAX_SELECTED = 9;

	private List<AlbumPageTexture> data;
	private int canvasH;

	public AlbumPageSurfaceView(Context context, List<AlbumPageTexture> data, ImageLoader imageLoader,
			LocalRequest localRequest, MediaCacheUtil.Cache cache) {
		super(context, imageLoader, localRequest, cache);
		this.data = data;
		initDetector(context);
	}

	@Override
	public void initDetector(Context context) {
		detector = new GestureDetector(context, this);
	}

	@Override
	public void draw() {
		// lockCanvas returns null while the surface is not ready, and the pass is then skipped.
		Canvas canvas = getHolder().lockCanvas();
		if (canvas == null)
			return;
		// Kept for the clamp in onScroll, which learns the height only after a draw.
		canvasH = canvas.getHeight();
		canvas.drawColor(Color.WHITE);
		for (AlbumPageTexture texture : data) {
			if (!texture.isVisible(getYOffset(), canvasH))
				continue;
			// Recomputed on every pass, so changes to Bimp.drr made elsewhere show up.
			texture.isSelected = texture.url != null && Bimp.drr.contains(texture.url);
			Bitmap bitmap = texture.url != null && cache.hasBitmap(texture.url) ? cache.getLocalBitmap(texture.url) : null;
			// A recycled cached bitmap counts as missing. BaseSurfaceView deduplicates load
			// requests, so later passes don't start the same load again.
			if (bitmap == null || bitmap.isRecycled()) {
				if (texture.defaultBitmap != 0)
					texture.draw(DefaultBitmap.getBitmap(texture.defaultBitmap), getYOffset(), canvas, paint);
				if (texture.isLocal)
					addLocalRequest(texture);
				else
					addNetRequest(texture);
			} else {
				texture.draw(bitmap, getYOffset(), canvas, paint);
			}
		}
		getHolder().unlockCanvasAndPost(canvas);
	}

	@Override
	public void loadComplete() {
	}

	@Override
	public void surfaceCreated(android.view.SurfaceHolder holder) {
		super.surfaceCreated(holder);
		draw();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		for (AlbumPageTexture texture : data) {
			// Hit testing uses the same offset as drawing, so a tap lands on the photo the user
			// sees.
			int top = texture.y + getYOffset();
			if (e.getX() >= texture.x && e.getX() <= texture.x + texture.width && e.getY() >= top
					&& e.getY() <= top + texture.height) {
				if (Bimp.drr.contains(texture.url)) {
					Bimp.drr.remove(texture.url);
				} else if (Bimp.drr.size() < MAX_SELECTED) {
					Bimp.drr.add(texture.url);
				} else {
					Toast.makeText(getContext(), "最多选择9张图片", Toast.LENGTH_SHORT).show();
				}
				draw();
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (data.isEmpty())
			return false;
		// The last texture is taken as the lowest one, so data must be in layout order.
		AlbumPageTexture last = data.get(data.size() - 1);
		int contentBottom = last.y + last.height + colGap;
		// 偏移在 [min(0, canvasH - 内容高度), 0] 之间
		int minOffset = Math.min(0, canvasH - contentBottom);
		// Example: canvas 800 high and content bottom 1200 give a minOffset of -400. Dragging up
		// 50 px from -380 gives -430, which is clamped to -400.
		int target = getYOffset() - (int) distanceY;
		if (target > 0)
			target = 0;
		if (target < minOffset)
			target = minOffset;
		updateYOffset(target - getYOffset());
		draw();
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Flings are not handled, so scrolling stops when the finger lifts.
		return false;
	}
}
