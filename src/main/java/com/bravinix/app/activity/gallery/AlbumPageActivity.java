/*
 * Shows the images passed in the intent as a three-column grid and lets the user mark up to nine
 * of them in the shared static collection Bimp.drr. A menu button ends the page with RESULT_OK.
 * onCreate builds that button first, then initView decodes the shared check-mark bitmaps, builds
 * one AlbumPageTexture per image plus a parallel list of paths, and attaches the adapter. Each
 * cell's check mark adds or removes its path in Bimp.drr and refreshes the button's count. Tapping
 * elsewhere on a cell opens ViewPhotosDialog at that image.
 */
package com.bravinix.app.activity.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.app.activity.R;
import com.bravinix.app.activity.mateGroups.multiplePics.Bimp;
import com.bravinix.app.activity.mateGroups.multiplePics.ImageItem;
import com.bravinix.app.activity.other.ButtonMenuItem;
import com.bravinix.app.activity.other.ReturnActivity;
import com.bravinix.app.activity.other.ViewPhotosDialog;
import com.bravinix.app.adapter.ImageLoaderAdapter;
import com.bravinix.app.cache.volley.mediacache.MediaCacheUtil;
import com.bravinix.app.listener.ImageLoaderOnScrollListener;
import com.bravinix.app.utils.setting.DefaultBitmap;
import com.bravinix.app.view.LocalImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AlbumPageActivity extends ReturnActivity implements
		AdapterView.OnItemClickListener {

	private GridView gridView;
	private AlbumPageAdapter adapter;

	/**
	 * Shared by every instance of the page; initView decodes each only when it is null or
	 * recycled, and clearBitmap frees both.
	 */
	private static Bitmap selected, unselected;

	private AlbumPageSurfaceView surfaceView;
	private LocalRequest localRequest;
	private MediaCacheUtil.Cache cache;

	/**
	 * One texture per entry of the intent's image list, in the same order; the adapter indexes it
	 * by grid position.
	 */
	private List<AlbumPageTexture> dataList;

	private List<ImageItem> imageItems;

	/**
	 * Holds the paths in the same order as dataList, so a grid position picks the same image in
	 * the photo dialog.
	 */
	private List<String> imgList;

	private ButtonMenuItem menuItem;

	/**
	 * Side length in pixels of a square cell, set in initView and reused for cell size, check-mark
	 * size and image load size.
	 */
	private int width;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_albumpage);

		// initVar must run before addMenuItem, because it is what creates menuItem.
		initVar();
		addMenuItem(menuItem);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Frees the shared check-mark bitmaps once a post has been sent; the next page decodes them
	 * again.
	 */
	public static void clearBitmap() {
		if (selected != null && !selected.isRecycled())
			selected.recycle();
		if (unselected != null && !unselected.isRecycled())
			unselected.recycle();
		selected = null;
		unselected = null;
	}

	public void initVar() {
		setTitle("选择照片");
		// The title shows the selected count against the cap of nine; the check-mark listener
		// rebuilds the same text after every toggle.
		menuItem = new ButtonMenuItem(this)
			.setTitle(Bimp.drr.size() + "/" + 9 + "完成")
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// No data goes into the result; the selection itself stays in Bimp.drr.
					setResult(RESULT_OK);
					finish();
				}
			});
	}

	public void initView() {
		if(selected == null || selected.isRecycled()) {
			selected = BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.selected);
		}

		if(unselected == null || unselected.isRecycled()) {
			unselected = BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.notselected);
		}

		gridView = (GridView) findViewById(R.id.gallery);
		localRequest = LocalRequest.getInstance();
		cache = MediaCacheUtil.Cache.getInstance();

		// The caller must put a serializable list of ImageItem under "imagelist"; the loop below
		// iterates it directly.
		imageItems = (List<ImageItem>) getIntent().getSerializableExtra(
				"imagelist");

		imgList = new ArrayList<String>();
		dataList = new ArrayList<AlbumPageTexture>();
		Iterator<ImageItem> iterator = imageItems.iterator();
		int index = 0;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeigh = dm.heightPixels;

		// three columns with 5px gaps
		width = (screenWidth-20)/3;

		// x moves right by width + 5 after each image and wraps when another cell would not fit.
		// With 353 px cells x goes 5, 363, 721, 1079; since 353 + 1079 >= 1080 it resets to 5 and
		// y becomes 363.
		int x = 5, y = 5;
		while (iterator.hasNext()) {
			ImageItem imageBucket = iterator.next();
			AlbumPageTexture texture = new AlbumPageTexture(x, y, width,
					width, screenWidth, screenHeigh, -1, null, true,
					imageBucket.imagePath, null, this);
			texture.defaultBitmap = 12;
			texture.errorBitmap = 13;

			// Images already in the selection start out marked.
			if(texture.url != null && Bimp.drr.contains(texture.url)) {
				texture.isSelected = true;
			}

			dataList.add(texture);
			index++;
			x += width + 5;
			if (width + x >= screenWidth) {
				x = 5;
				y += width + 5;
			}

			imgList.add(texture.url);
		}

		adapter = new AlbumPageAdapter(this, cache);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(new ImageLoaderOnScrollListener(adapter));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinding the visible cells makes their check marks re-read Bimp.drr when the page comes
		// back to the front.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes the whole path list and the tapped position so the dialog opens on that image.
		new ViewPhotosDialog(this, imgList, position,
				localRequest, cache, false).show();
	}

	/**
	 * Serves the cells from dataList; isLoadImages from ImageLoaderAdapter decides whether a cell
	 * loads its image or shows a placeholder.
	 */
	public class AlbumPageAdapter extends ImageLoaderAdapter {
		private MediaCacheUtil.Cache cache;
		private Context context;

		public AlbumPageAdapter(Context context, MediaCacheUtil.Cache cache) {
			this.cache = cache;
			this.context = context;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			long start = System.currentTimeMillis();
			Holder holder;
			// A new cell is sized once. The check mark is a fifth of the cell side, pinned
			// top-right (width * 2 / 10, so 353 gives 70). The cell is width × width, and the name
			// label is hidden. The holder is kept in the tag so recycled views skip the lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
                    R.layout.activity_gallery_albumpage_item, null);
				holder = new Holder();
				holder.frameLayout = (FrameLayout) convertView
                    .findViewById(R.id.tag);
				holder.imageView = (LocalImageView) convertView
                    .findViewById(R.id.img);
				holder.name = (TextView) convertView
                    .findViewById(R.id.name);

				holder.select = (ImageView) convertView.findViewById(R.id.select);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width * 2 / 10, width * 2 / 10);
				params.gravity = Gravity.TOP | Gravity.RIGHT;
				holder.select.setLayoutParams(params);

				holder.background = convertView.findViewById(R.id.view);

				AbsListView.LayoutParams params2 = new AbsListView.LayoutParams(width, width);
				convertView.setLayoutParams(params2);

				RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
				holder.frameLayout.setLayoutParams(params3);
				holder.name.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// State comes from Bimp.drr rather than texture.isSelected, so a reused view shows the
			// current selection. A selected cell gets an overlay at alpha 128 of 255.
			final AlbumPageTexture texture = dataList.get(position);
			final Holder holder2 = holder;
			if(Bimp.drr.contains(texture.url)) {
				holder2.background.getBackground().setAlpha(128);
				holder2.select.setImageBitmap(selected);
			} else {
				holder2.background.getBackground().setAlpha(0);
				holder2.select.setImageBitmap(unselected);
			}

			// The listener is set again on every bind so it captures this position's texture
			// rather than the one a recycled view last showed.
			holder.select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Bimp.drr.contains(texture.url)) {
						Bimp.drr.remove(texture.url);
						holder2.background.getBackground().setAlpha(0);
						holder2.select.setImageBitmap(unselected);
					} else {
						// Removal is always allowed. Adding past nine only shows a toast and
						// leaves the selection unchanged.
						if(Bimp.drr.size() < 9) {
							Bimp.drr.add(texture.url);
							holder2.background.getBackground().setAlpha(128);
							holder2.select.setImageBitmap(selected);
						} else {
							Toast.makeText(AlbumPageActivity.this, "最多选择9张图片", Toast.LENGTH_SHORT).show();
						}
					}

					menuItem.setTitle(Bimp.drr.size() + "/" + 9 + "完成");
				}
			});

			// A default bitmap is shown while loading is off. Otherwise LocalImageView fetches the
			// path through cache and localRequest at cell size.
			if (!isLoadImages()) {
				holder.imageView
                    .setImageBitmap(DefaultBitmap.getBitmap(12));
			} else {
				holder.imageView
                    .setImageUrl(texture.url, cache, localRequest,
                    width, width);
			}
			Log.e("tag", "getView" + position + " w-->" + width + " "
                + (System.currentTimeMillis() - start));
			return convertView;
		}
	}

	/**
	 * Holds the views found once per inflated cell and stored in its tag.
	 */
	public static class Holder {
		public FrameLayout frameLayout;
		public LocalImageView imageView;
		public TextView name;
		public View background;
		public ImageView select;
	}

}
