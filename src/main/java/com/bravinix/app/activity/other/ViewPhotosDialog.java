/*
 * Builds a full-screen pager in code over the caller's list of image addresses. position holds the
 * current page and is shared by the page listener, the index label and deleteCurrent.
 * PhotosAdapter creates a page per index that shows a loading bitmap and then calls load. load
 * sends http addresses to a Volley ImageLoader backed by the given cache and all others to
 * localRequest. getItemPosition returns POSITION_NONE, so a delete rebuilds every page;
 * destroyItem recycles any locally loaded bitmap kept in the page's tag.
 */
package com.bravinix.app.activity.other;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bravinix.app.activity.gallery.LocalRequest;
import com.bravinix.app.activity.gallery.Request;
import com.bravinix.app.cache.volley.mediacache.MediaCacheUtil;
import com.bravinix.app.net.RequestManager;
import com.bravinix.app.utils.setting.DefaultBitmap;

import java.util.List;

/**
 * 全屏查看一组图片：左右滑动翻页，轻触关闭，顶部显示 “第几张/共几张”。以 http 开头的地址从网络加载
 * （Volley，经 cache 缓存），其余当作本地路径加载。editable 为 true 时可以 “删除” 当前图片，删除直接
 * 作用于传入的列表（如已选图片 Bimp.drr），删完即关闭。
 */
public class ViewPhotosDialog extends Dialog {

	/**
	 * Keys passed to DefaultBitmap.getBitmap for the placeholder shown while loading and the one
	 * shown on failure.
	 */
	private static final int LOADING_BITMAP = 12;
	private static final int ERROR_BITMAP = 13;

	/**
	 * The caller's list is kept without copying, so deletes here change it for the caller too.
	 */
	private final List<String> urls;
	private final LocalRequest localRequest;
	private final MediaCacheUtil.Cache cache;
	private final boolean editable;
	private int position;

	private ImageLoader imageLoader;
	private ViewPager pager;
	private TextView indexTV;
	private PhotosAdapter adapter;

	public ViewPhotosDialog(Context context, List<String> urls, int position, LocalRequest localRequest,
			MediaCacheUtil.Cache cache, boolean editable) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.urls = urls;
		this.position = position;
		this.localRequest = localRequest;
		this.cache = cache;
		this.editable = editable;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		// Each dialog gets its own loader over the shared request queue and the caller's cache.
		imageLoader = new ImageLoader(RequestManager.getRequestQueue(), cache);

		FrameLayout root = new FrameLayout(context);
		root.setBackgroundColor(Color.BLACK);

		pager = new ViewPager(context);
		adapter = new PhotosAdapter();
		pager.setAdapter(adapter);
		root.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		indexTV = new TextView(context);
		indexTV.setTextColor(Color.WHITE);
		indexTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources()
				.getDisplayMetrics());
		indexTV.setPadding(pad, pad, pad, pad);
		root.addView(indexTV, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

		if (editable) {
			Button delete = new Button(context);
			delete.setText("删除");
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteCurrent();
				}
			});
			root.addView(delete, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		}

		setContentView(root);

		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				position = index;
				updateIndex();
			}
		});
		// A start index out of range falls back to 0; for example, 5 with three images shows the
		// first. setCurrentItem on the page already showing fires no onPageSelected, so
		// updateIndex is also called directly.
		if (position < 0 || position >= urls.size())
			position = 0;
		pager.setCurrentItem(position);
		updateIndex();
	}

	private void updateIndex() {
		// The 0-based position is shown 1-based: position 1 of three gives "2/3". An empty list
		// gives a blank label.
		indexTV.setText(urls.isEmpty() ? "" : (position + 1) + "/" + urls.size());
	}

	private void deleteCurrent() {
		// For example, with three images and the last one showing (position 2), deleting leaves
		// two and position is clamped to 1, giving "2/2". Deleting a middle image keeps position,
		// so the next image moves into view. Deleting the only image closes the dialog.
		if (position >= 0 && position < urls.size())
			urls.remove(position);
		if (urls.isEmpty()) {
			dismiss();
			return;
		}
		if (position >= urls.size())
			position = urls.size() - 1;
		// The adapter must learn the new count before the pager is moved to position.
		adapter.notifyDataSetChanged();
		pager.setCurrentItem(position, false);
		updateIndex();
	}

	private class PhotosAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// 删除后全部页面重建
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int index) {
			final ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageBitmap(DefaultBitmap.getBitmap(LOADING_BITMAP));
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// Loading starts after the view is added to the container, so the local callback's
			// getParent check sees the page as attached.
			load(urls.get(index), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int index, Object object) {
			ImageView imageView = (ImageView) object;
			container.removeView(imageView);
			// 本地加载得到的是拷贝，页面销毁时回收
			Object owned = imageView.getTag();
			// The drawable is cleared before recycling, so the view never draws a recycled bitmap.
			imageView.setImageDrawable(null);
			// Only local successes are stored in the tag; network bitmaps belong to the loader's
			// cache and are never recycled here.
			if (owned instanceof Bitmap && !((Bitmap) owned).isRecycled())
				((Bitmap) owned).recycle();
		}
	}

	private void load(String url, final ImageView imageView) {
		if (url == null) {
			imageView.setImageBitmap(DefaultBitmap.getBitmap(ERROR_BITMAP));
		} else if (url.startsWith("http")) {
			imageLoader.get(url, new ImageLoader.ImageListener() {
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					// Volley may call this right away with a null bitmap when the cache misses;
					// that call is ignored and the placeholder stays.
					if (response.getBitmap() != null)
						imageView.setImageBitmap(response.getBitmap());
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					imageView.setImageBitmap(DefaultBitmap.getBitmap(ERROR_BITMAP));
				}
			});
		} else {
			localRequest.addRequest(new Request(cache, url, new Request.Response() {
				@Override
				public void success() {
				}

				@Override
				public void fail() {
				}

				@Override
				public void success(Bitmap bitmap) {
					// The page was destroyed before the bitmap arrived, so no view owns it and it
					// is recycled at once.
					if (imageView.getParent() == null) {
						bitmap.recycle();
						return;
					}
					// The tag marks this bitmap as owned by the page, for destroyItem.
					imageView.setTag(bitmap);
					imageView.setImageBitmap(bitmap);
				}

				@Override
				public void fail(Bitmap bitmap) {
					// The failure bitmap is shown but not tagged, so destroyItem leaves it alone.
					imageView.setImageBitmap(bitmap);
				}
			}));
		}
	}
}
