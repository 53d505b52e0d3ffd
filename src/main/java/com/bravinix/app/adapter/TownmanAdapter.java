/*
 * List adapter over the users in a TownmanParser, binding avatar, nickname, a description line and
 * a gender icon per row. An image-loading switch comes from ImageLoaderAdapter: when
 * isLoadImages() is false the avatar URL is set to an empty string. Rows are recycled through a
 * Holder kept in the view tag. Every field is rebound on each call, so a reused row shows the
 * current user.
 */
package com.bravinix.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravinix.app.activity.R;
import com.bravinix.app.parser.TownmanParser;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.view.MyNetworkImageView;

/**
 * 周围同城列表adapter<br/>
 * 增加对是否加载图片的控制
 */
public class TownmanAdapter extends ImageLoaderAdapter
{
	static class Holder
	{
		public MyNetworkImageView imageView;

		public TextView tv1, tv2, tv3;

		public ImageView sex;
	}

	/**
	 * Values of userSex that getView maps to icons; any other value hides the icon.
	 */
	public static final int MALE = 1;
	public static final int FEMALE = 2;

	private TownmanParser data;
	private Context context;

	public TownmanAdapter(Context context, TownmanParser data)
	{
		super();
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return data.users.size();
	}

	@Override
	public Object getItem(int position)
	{
		return data.users.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder = null;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_nearby_townman, null);
			holder = new Holder();
			holder.imageView = (MyNetworkImageView) convertView
					.findViewById(R.id.usr_img);
			holder.tv1 = (TextView) convertView.findViewById(R.id.usr_name);
			holder.tv2 = (TextView) convertView.findViewById(R.id.usr_des);
			holder.tv3 = (TextView) convertView.findViewById(R.id.distance);
			holder.sex = (ImageView) convertView.findViewById(R.id.sex);
			// The distance field is hidden once at inflation, and this adapter never shows it
			// again.
			holder.tv3.setVisibility(View.INVISIBLE);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}
		TownmanParser.Info info = data.users.get(position);
		holder.imageView.setIsAvatar(true);
		holder.imageView.setShape(2);
		holder.imageView.setDefaultImageResId(R.drawable.im_avatar_default);
		holder.imageView.setErrorImageResId(R.drawable.im_avatar_default);
		holder.imageView.setIsAvatar(true);

		holder.imageView.setQuality(58);
		// With loading on, the avatar path is passed through NetImg.addDomain, and a null avatar
		// passes null through without that call; with loading off, the URL is set to an empty
		// string.
		if (isLoadImages())
		{
			holder.imageView
					.setImageUrl(info.userAvatar == null ? null : NetImg
							.addDomain(info.userAvatar));
		}
		else
			holder.imageView.setImageUrl("");
		holder.tv1.setText(info.userNickname);
		holder.tv2.setText(info.userTheSame);
		// The null check has to come first, since comparing userSex with the int constants below
		// unboxes it and a null would throw.
		if (info.userSex == null)
		{
			holder.sex.setVisibility(View.GONE);
			Log.v("TAG", "Unknown gender");
		}
		else
		{
			// Visibility is set in every branch because a recycled row may still have the icon
			// hidden from a previous user.
			if (info.userSex == FEMALE)
			{
				holder.sex.setVisibility(View.VISIBLE);
				holder.sex.setImageResource(R.drawable.gender_female);
			}
			else if (info.userSex == MALE)
			{
				holder.sex.setVisibility(View.VISIBLE);
				holder.sex.setImageResource(R.drawable.gender_male);
			}
			else
			{
				holder.sex.setVisibility(View.GONE);
				Log.v("TAG", "Unknown gender");
			}
		}
		return convertView;
	}
}
