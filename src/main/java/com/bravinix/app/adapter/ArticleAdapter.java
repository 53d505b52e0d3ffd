/*
 * Binds a list of article maps to rows. An optional header view stands in for row 0, and an
 * optional footer view is appended after the last article. Each map is read by the keys
 * titleImage, title, wtime and indexImage. Row 0 becomes the header only when both titleImage and
 * indexImage are non-empty. Its zoomable image reports back through a callback that calls
 * notifyDataSetChanged, so the list rebinds once the bitmap is ready. Other rows inflate
 * details_item, show title and time, and load the title image through the shared Universal Image
 * Loader using the static options.
 */
package com.bravinix.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravinix.app.activity.R;
import com.bravinix.app.view.ImageViewWithZoom;

import java.util.List;
import java.util.Map;

public class ArticleAdapter extends BaseAdapter {

	private static final String TAG = ArticleAdapter.class.getName();
	
	private Context context;
	private LayoutInflater mInflater;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	private List<Map<String, Object>> mList;
	
	private View headerView;
	private View footerView;
	private ImageViewWithZoom.Callback callback;

	/**
	 * Shared by all instances: a stub image while loading, one image for an empty URI and for
	 * failure, plus memory and disc caching.
	 */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.photo_loading_bg).showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty).cacheInMemory().cacheOnDisc().build();

	public ArticleAdapter(Context context, List<Map<String, Object>> list, View header, View footer) {
		// Rebinding on imageReady lets the header take its layout size again from the now-loaded
		// bitmap through getBitmapSize.
		callback = new ImageViewWithZoom.Callback() {
			@Override
			public void imageReady() {
				notifyDataSetChanged();
			}
		};
		this.context = context;
		mInflater = LayoutInflater.from(context);
		
		mList = list;
		headerView = header;
		footerView = footer;
	}
	
	/**
	 * A header or footer counts only when it was given and is not GONE; an INVISIBLE one still
	 * counts.
	 */
	private boolean isShowHeaderView(){
		return headerView != null && headerView.getVisibility() != View.GONE;
	}
	
	private boolean isShowFooterView(){
		return footerView != null && footerView.getVisibility() != View.GONE;
	}

	@Override
	public int getCount() {
		// Example: 5 articles with a visible footer give 6 rows, and index 5 is the footer. The
		// header adds no row because it replaces row 0.
		return isShowFooterView() ? mList.size() + 1 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the article map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View itemView = null;
		ViewHolder holder = null;
		// The footer row comes after the last article and has no data of its own.
		if (isShowFooterView() && position == mList.size()) {
			footerView.setVisibility(View.VISIBLE);
			return footerView;
		}
		// The context must be an Activity, or this cast throws ClassCastException.
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();

		// titleImage must be a String and title and wtime must be non-null, or these reads throw.
		String titleImageStr = (String) mList.get(position).get("titleImage");
		String titleStr = mList.get(position).get("title").toString();
		String timeStr = mList.get(position).get("wtime").toString();
		Object indexImage = mList.get(position).get("indexImage");
		
		// A null titleImage throws on equals here, so every map needs at least an empty string
		// under that key.
		if ((position == 0) && !titleImageStr.equals("") && (indexImage != null) && !indexImage.toString().equals("")) {

			itemView = headerView;
			itemView.setVisibility(View.VISIBLE);
			((TextView) itemView.findViewById(R.id.txt_name)).setText(titleStr);

			ImageViewWithZoom imageView = (ImageViewWithZoom) itemView.findViewById(R.id.img_home_page_head);
			
			// The image is sized against the screen width, and the resulting bitmap size then
			// becomes the view's layout params.
			imageView.setUrl(indexImage.toString(), screenWidth, 0);
			ImageView img_home_page_head = (ImageView) itemView.findViewById(R.id.img_home_page_head);
			Point point = imageView.getBitmapSize();

			imageView.setLayoutParams(new RelativeLayout.LayoutParams(point.x, point.y));
			imageView.setCallback(callback);
		} else if (isShowFooterView() && position == getCount()) {
			itemView = footerView;
			itemView.setVisibility(View.VISIBLE);
		} else {
			// A view whose tag is not a ViewHolder, such as a recycled header, is not reused; a
			// fresh details_item is inflated instead.
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				itemView = mInflater.inflate(R.layout.details_item, null);
				holder = new ViewHolder(itemView);
				itemView.setTag(holder);
			} else {
				itemView = convertView;
			}

			holder = (ViewHolder) itemView.getTag();
			// An empty title image hides the image view, so a recycled row does not show an
			// earlier article's picture. Otherwise the image loads asynchronously with the shared
			// options.
			if(!titleImageStr.equalsIgnoreCase("")){
				holder.getImg_title_image().setVisibility(View.VISIBLE);
			

				imageLoader.displayImage(titleImageStr, holder.getImg_title_image(), options);
				
			}else{
				holder.getImg_title_image().setVisibility(View.GONE);
			}
			itemView.invalidate();

			holder.getTxt_name().setText(titleStr);
			holder.getTxt_time().setText(timeStr);
		}

		return itemView;
	}

	/**
	 * Wraps one row view. Each child view is found on its first getter call and cached for later
	 * binds.
	 */
	public static class ViewHolder {
		private View parent;
		private View viewLine;

		public ViewHolder(View parent) {
			this.parent = parent;
		}

		public View getViewLine() {
			if (viewLine == null) {
				viewLine = parent.findViewById(R.id.view_line);
			}

			return viewLine;
		}

		private ImageView img_title_image;

		public ImageView getImg_title_image() {
			if (img_title_image == null) {
				img_title_image = (ImageView) parent.findViewById(R.id.img_title_image);
			}

			return img_title_image;
		}

		private LinearLayout item_id;

		public LinearLayout getItem_id() {
			if (item_id == null) {
				item_id = (LinearLayout) parent.findViewById(R.id.item_id);
			}

			return item_id;
		}

		private LinearLayout item;

		public LinearLayout getItem() {
			if (item == null) {
				item = (LinearLayout) parent.findViewById(R.id.item);
			}

			return item;
		}

		private TextView txt_name;

		public TextView getTxt_name() {
			if (txt_name == null) {
				txt_name = (TextView) parent.findViewById(R.id.txt_name);
			}

			return txt_name;
		}

		private TextView txt_time;

		public TextView getTxt_time() {
			if (txt_time == null) {
				txt_time = (TextView) parent.findViewById(R.id.txt_time);
			}

			return txt_time;
		}
	}

}
