/*
 * Shows a grid of image cells from a list of strings. Entries starting with "http" load through a
 * Volley ImageLoader backed by MediaCacheUtil. Other entries are read from the local bitmap cache
 * or queued on the LocalRequest singleton. When a queued load calls back with a bitmap, the
 * adapter rebinds so the cached result is used. Tapping any cell opens ViewPhotosDialog on the
 * whole list at that cell's index, and with loadImages false every cell gets a null URL instead.
 */
package com.bravinix.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravinix.app.activity.R;
import com.bravinix.app.activity.gallery.LocalRequest;
import com.bravinix.app.activity.gallery.Request;
import com.bravinix.app.activity.other.ViewPhotosDialog;
import com.bravinix.app.cache.volley.mediacache.MediaCacheUtil;
import com.android.volley.toolbox.ImageLoader;
import com.bravinix.app.net.RequestManager;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.view.MyNetworkImageView;

import java.util.List;

public class GroupMsgGridViewAdapter extends BaseAdapter {

	public List<String> urls;
	/**
	 * Reassigned on every getView call; it only carries the holder of the row being bound.
	 */
	private GridHolder holder;
	private Context context;
	private ImageLoader imageLoader;

	private boolean loadImages;



	private LocalRequest localRequest;
	public GroupMsgGridViewAdapter(Context context, List<String> urllist, boolean loadImages) {
		this.urls = urllist;
		this.holder = null;
		this.context = context;
		
		// One loader per adapter, using the global request queue and the application-wide media
		// cache.
		imageLoader = new ImageLoader(RequestManager.getRequestQueue(), 
				MediaCacheUtil.getInstance(context.getApplicationContext()));
		
		this.loadImages = loadImages;
		
		localRequest = LocalRequest.getInstance();
	}

	public int getCount() {
		return urls.size();
	}

	public Object getItem(int position) {
		return urls.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_group_msg_imgs_grid, null);
			holder = new GridHolder();
			holder.networkImageView = (MyNetworkImageView) convertView.findViewById(R.id.group_msg_img);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}

		if (loadImages) {
			// Only the prefix is tested, so "https" entries take this remote path too.
			if(urls.get(position).startsWith("http")) {
				holder.networkImageView.setDefaultImageResId((R.drawable.im_chat_image_loading));
				holder.networkImageView.setErrorImageResId(R.drawable.im_chat_image_error);
				holder.networkImageView.setQuality(58);
				holder.networkImageView.setImageUrl(NetImg.addDomain(urls.get(position)), imageLoader);
			}
			else {
				// A cache hit is shown at once. A miss queues a load and leaves the cell's image
				// as it is for this bind.
				if(MediaCacheUtil.Cache.getInstance().hasBitmap(urls.get(position)))
					holder.networkImageView.setImageBitmap(MediaCacheUtil.Cache.getInstance().getLocalBitmap(urls.get(position)));
				else
					localRequest.addRequest(new Request(MediaCacheUtil.Cache.getInstance(), urls.get(position), new Request.Response() {
						@Override
						public void success() {
						}
						@Override
						public void fail() {
						}
						@Override
						public void success(Bitmap bmp) {
							notifyDataSetChanged();
						}
						@Override
						public void fail(Bitmap bmp) {
							// On this callback the supplied bitmap is still stored under the
							// entry's key before rebinding, so the next bind takes the cache-hit
							// branch.
							MediaCacheUtil.Cache.getInstance().putMediaCache(urls.get(position), bmp, false);
							notifyDataSetChanged();
						}
					}));
			}
		} else {
			holder.networkImageView.setImageUrl(null, imageLoader);
		}
		// position is final, so the listener opens the viewer at the index this cell was bound to.
		holder.networkImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new ViewPhotosDialog(context, urls, position, localRequest, MediaCacheUtil.Cache.getInstance(), false).show();
			}
		});

		return convertView;
	}
	

	public static class GridHolder {
		public MyNetworkImageView networkImageView;
	}

}
